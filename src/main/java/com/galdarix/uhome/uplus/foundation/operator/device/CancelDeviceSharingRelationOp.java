/*
 * Cancels device sharing relations for a list of share UUIDs through the user data source. On
 * success it sends an event asking for the device list to be refreshed. It runs as a user-center
 * operator under OP_KEY and returns false from supportMultiCallback.
 */
package com.galdarix.uhome.uplus.foundation.operator.device;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.user.UserCenterOp;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;

import io.reactivex.Observable;

import java.util.List;

public class CancelDeviceSharingRelationOp extends UserCenterOp<CancelDeviceSharingResult> {

    public static final String OP_KEY = "op-cancel_device_sharing_relation";

    public static class Args implements OperatorArgs {
        public final List<String> shareUuidList;

        public Args(List<String> shareUuidList) {
            this.shareUuidList = shareUuidList;
        }
    }

    public CancelDeviceSharingRelationOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    protected String getKey() {
        return OP_KEY;
    }

    @Override
    public Observable<UpBaseResult<CancelDeviceSharingResult>> createOperation(OperatorArgs args) {
        // The args must be this class's Args; any other type throws ClassCastException here.
        Args opArgs = (Args) args;
        return this.userDomainProvider.provideUserDataSource().cancelDeviceSharingRelation(opArgs.shareUuidList);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<CancelDeviceSharingResult> result) {
        // onSuccess can receive an unsuccessful result, so the refresh event is sent only on real
        // success, while the base handling runs in both cases.
        if (result.isSuccessful()) {
            this.userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }
}
