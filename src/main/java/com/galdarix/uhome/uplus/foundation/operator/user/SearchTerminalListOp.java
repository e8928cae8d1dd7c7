/*
 * Fetches the user's terminal list, stores it locally and announces the outcome. On a successful
 * result onSuccess saves the list in the store before sending the success event, so the store is
 * updated first. An unsuccessful result and the token error hook both send the failure event and
 * leave the stored list as it was.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;

import io.reactivex.Observable;

import java.util.List;

/**
 * 会话列表查询
 */
public class SearchTerminalListOp extends UserCenterOp<List<UserTerm>> {

    public static final String OP_KEY = "op-search_terminal_list";

    public SearchTerminalListOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<UserTerm>>> createOperation(OperatorArgs args) {
        // Takes no arguments; any args given are ignored.
        return userDomainProvider.provideUserDataSource().searchTerminalList();
    }

    @Override
    protected boolean onSuccess(UpBaseResult<List<UserTerm>> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideUpUserDomainStore().updateUserTermList(result.getExtraData());//保存列表
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TERMINAL_LIST_SUCCESS);
        } else {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TERMINAL_LIST_FAILED);
        }
        return super.onSuccess(result);
    }

    @Override
    protected String getKey() {
        return OP_KEY;
    }

    @Override
    protected void notUserCenterTokenError() {
        // Sends the same failure event as an unsuccessful result does.
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TERMINAL_LIST_FAILED);
    }

    @Override
    protected boolean supportMultiCallback() {
        // Returns true, as SearchAddressListOp does, while the other operators here return false.
        return true;
    }
}
