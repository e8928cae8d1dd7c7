/*
 * Fetches the user's address list, stores it locally and announces the outcome. On a successful
 * result onSuccess saves the returned list in the store before sending the success event, so the
 * store is already updated when the event goes out. An unsuccessful result and the token error
 * hook both send the failure event and leave the stored list as it was.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;

import io.reactivex.Observable;

import java.util.List;

/**
 * 查看收货地址列表
 */
public class SearchAddressListOp extends UserCenterOp<List<UserAddr>> {

    public static final String OP_KEY = "op-search_address_list";

    public SearchAddressListOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<UserAddr>>> createOperation(OperatorArgs args) {
        // Takes no arguments; any args given are ignored.
        return userDomainProvider.provideUserDataSource().searchAddressList();
    }

    @Override
    protected boolean onSuccess(UpBaseResult<List<UserAddr>> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideUpUserDomainStore().updateAddressList(result.getExtraData());//保存列表
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_ADDRESS_LIST_SUCCESS);
        } else {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_ADDRESS_LIST_FAILED);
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
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_ADDRESS_LIST_FAILED);
    }

    @Override
    protected boolean supportMultiCallback() {
        // Returns true, as SearchTerminalListOp does, while the other operators here return false.
        return true;
    }
}
