/*
 * Sends a rename for the device described by DeviceInfoArgs to the device data source and passes
 * its String result through unchanged. On success it sends OPERATE_REFRESH_DEVICE_LIST instead of
 * editing the stored device list itself.
 */
package com.galdarix.uhome.uplus.foundation.operator.device;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceInfoArgs;
import io.reactivex.Observable;

/**
 * Renames a device.
 */
public class ModifyDeviceNameOp extends Operator<String> {

    public static final String OP_KEY = "op-modify_device_name";

    public ModifyDeviceNameOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a ModifyDeviceNameOp.Args.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideDeviceDataSource().modifyDeviceName(args.deviceInfoArgs, args.newName);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // An unsuccessful result sends no event, so the device list is not refreshed after a
        // rejected rename.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final DeviceInfoArgs deviceInfoArgs;
        /**
         * Passed to the data source as given; nothing here checks it for null or empty.
         */
        public final String newName;

        public Args(DeviceInfoArgs deviceInfoArgs, String newName) {
            this.deviceInfoArgs = deviceInfoArgs;
            this.newName = newName;
        }
    }
}
