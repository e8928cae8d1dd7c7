/*
 * Combines three refreshes into one operation. createOperation starts the user info search, the
 * family list refresh and the device list refresh by key through the OperatorManager. Each gets
 * its own callback from an UpUserUpdateCallback that wraps the Observable's emitter, and that
 * object decides what the emitter receives. onSuccess picks the completed or failed event from the
 * emitted result, and onFailure sends the failed event.
 */
package com.galdarix.uhome.uplus.foundation.operator.authdata;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;

import io.reactivex.Observable;

/**
 * Refreshes user info, family list and device list together; the result is SUCCESS when all
 * three succeeded (refresh-completed or refresh-failed event).
 */
public class RefreshUserOp extends Operator<User> {

    public static final String OP_KEY = "op-refresh_user";

    public RefreshUserOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<User>> createOperation(OperatorArgs args) {
        // The args are ignored, and this lambda emits nothing itself; the emitter goes to
        // UpUserUpdateCallback, which feeds it from the three callbacks.
        return Observable.create(emitter -> {
            UpUserUpdateCallback callback = new UpUserUpdateCallback(userDomainProvider.provideUpUseDomain(), emitter);
            OperatorManager manager = userDomainProvider.provideOperatorManager();
            // The keys are written as literals. "op-refresh_device_list" equals
            // RefreshDeviceListOp.OP_KEY, and the other two must equal the keys of their
            // operations, or those refreshes never report to the callback.
            OperatorManager.operate(manager, "op-search_user_info", null, callback.userCallback);
            OperatorManager.operate(manager, "op-refresh_family_list", null, callback.familyListCallback);
            OperatorManager.operate(manager, "op-refresh_device_list", null, callback.deviceListCallback);
        });
    }

    @Override
    protected boolean onSuccess(UpBaseResult<User> result) {
        // A result that arrives but is not successful also sends NOTIFY_REFRESH_FAILED, so
        // listeners see the same event as for a thrown error.
        userDomainProvider.provideEventManager().sendEvent(
                result.isSuccessful() ? Event.NOTIFY_REFRESH_COMPLETED : Event.NOTIFY_REFRESH_FAILED);
        return super.onSuccess(result);
    }

    @Override
    protected boolean onFailure(Throwable throwable) {
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAILED);
        return super.onFailure(throwable);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }
}
