/*
 * Fetches the user's devices from the device data source and writes them into the domain store
 * with updateDeviceList. It then returns the store's list from getDeviceList(null) rather than the
 * fetched data. A failed fetch leaves the store untouched and returns a null payload with the
 * source's codes. RefreshUserOp starts this operation by its key as one of its three refreshes.
 */
package com.galdarix.uhome.uplus.foundation.operator.device;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;
import java.util.List;

/**
 * Fetches the user's devices into the store.
 */
public class RefreshDeviceListOp extends Operator<List<Device>> {

    public static final String OP_KEY = "op-refresh_device_list";

    public RefreshDeviceListOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<Device>>> createOperation(OperatorArgs operatorArgs) {
        return userDomainProvider.provideDeviceDataSource().refreshDeviceList().map(result -> {
            if (!result.isSuccessful()) {
                // The explicit type argument is needed because a bare null payload gives the
                // compiler no element type.
                return new UpBaseResult<List<Device>>(result.getErrorCode(), null, result.getExtraCode(), result.getExtraInfo());
            }
            // The update comes before the read below, so the returned list reflects this fetch.
            userDomainProvider.provideUpUserDomainStore().updateDeviceList(result.getExtraData());
            return new UpBaseResult<>(result.getErrorCode(), userDomainProvider.provideUpUserDomainStore().getDeviceList(null),
                    result.getExtraCode(), result.getExtraInfo());
        });
    }

    @Override
    protected boolean onSuccess(UpBaseResult<List<Device>> result) {
        // Sent only after the store was updated in the map step, so listeners reading the store
        // see the new list.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_LIST_SUCCESS);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }
}
