/*
 * Fetches the current user's info from the user data source and reconciles the domain store and
 * event manager with the result. A successful result is cached, and a refresh-success event is
 * sent if none was notified yet or the user changed. Unsuccessful results and thrown errors send a
 * refresh-failed event. The store's refresh-completed flag is set from results while still false
 * and cleared on non-IO throwables.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.UpUserDomainStore;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;

import io.reactivex.Observable;

import java.io.IOException;

public class SearchUserInfoOp extends UserCenterOp<UserInfo> {

    public final static String OP_KEY = "op-search_user_info";

    @Override
    protected String getKey() {
        return OP_KEY;
    }

    public SearchUserInfoOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }

    @Override
    public Observable<UpBaseResult<UserInfo>> createOperation(OperatorArgs args) {
        return userDomainProvider.provideUserDataSource().searchUserInfo();
    }

    @Override
    protected void notUserCenterTokenError() {
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_USER_FAILED);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<UserInfo> result) {
        UpUserDomainStore store = userDomainProvider.provideUpUserDomainStore();
        // The flag is written only while false, so once a successful result sets it true, later
        // results leave it true; an unsuccessful result writes false and keeps it unset.
        if (!store.isRefreshUserCompleted()) {
            store.setRefreshUserCompleted(result.isSuccessful());
        }
        if (result.isSuccessful()) {
            // The comparison must run before updateUserInfo, since afterwards the store already
            // holds this info and the check would always match.
            boolean same = userDomainProvider.provideUpUserDomainStore().checkUserEqual(result.getExtraData());
            //缓存用户信息
            userDomainProvider.provideUpUserDomainStore().updateUserInfo(result.getExtraData());
            // If the success event was already notified and the info is unchanged, nothing is
            // sent; a changed user re-sends it.
            if (!userDomainProvider.provideEventManager().isNotified(Event.NOTIFY_REFRESH_USER_SUCCESS)
                    || !same) {
                //通知用户变化
                userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_USER_SUCCESS);
            }
        } else {
            //通知用户信息刷新失败
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_USER_FAILED);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean onFailure(Throwable throwable) {
        UpUserDomainLog.logger().warn("SearchUserInfoOp onFailure " + throwable);
        // An IOException leaves the completed flag as it was, while any other throwable resets it
        // to false.
        if (!(throwable instanceof IOException)) {
            userDomainProvider.provideUpUserDomainStore().setRefreshUserCompleted(false);
        }
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_USER_FAILED);
        return super.onFailure(throwable);
    }

}
