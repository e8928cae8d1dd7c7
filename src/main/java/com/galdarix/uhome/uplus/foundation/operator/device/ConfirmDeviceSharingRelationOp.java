/*
 * Confirms one device sharing relation by its share UUID through the user data source, then on
 * success sends the event that asks for a device list refresh. It has the same shape as the cancel
 * operator but takes a single UUID and yields a String.
 */
package com.galdarix.uhome.uplus.foundation.operator.device;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.user.UserCenterOp;

import io.reactivex.Observable;

public class ConfirmDeviceSharingRelationOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-confirm_device_sharing_relation";

    public static class Args implements OperatorArgs {
        public final String shareUuid;

        public Args(String shareUuid) {
            this.shareUuid = shareUuid;
        }
    }

    public ConfirmDeviceSharingRelationOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    protected String getKey() {
        return OP_KEY;
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // The args must be this class's Args; any other type throws ClassCastException here.
        Args opArgs = (Args) args;
        return this.userDomainProvider.provideUserDataSource().confirmDeviceSharingRelation(opArgs.shareUuid);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // The refresh event is sent only for a successful result, and super.onSuccess runs either
        // way.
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
