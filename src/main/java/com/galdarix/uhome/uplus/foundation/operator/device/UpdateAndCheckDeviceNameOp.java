/*
 * Passes a device's DeviceInfoArgs, the new name, a check flag and a type to the data source's
 * updateAndCheckDeviceName, and returns its String result unchanged. A successful result sends
 * OPERATE_REFRESH_DEVICE_LIST so the device list is reloaded.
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
 * Renames a device after the server checked the name.
 */
public class UpdateAndCheckDeviceNameOp extends Operator<String> {

    public static final String OP_KEY = "op-update_and_check_device_name";

    public UpdateAndCheckDeviceNameOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be an UpdateAndCheckDeviceNameOp.Args; all four fields are forwarded
        // in the order the data source expects.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideDeviceDataSource().updateAndCheckDeviceName(args.deviceInfoArgs, args.name, args.check, args.type);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A name the server refuses gives an unsuccessful result, which sends no event, so nothing
        // is refreshed.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final DeviceInfoArgs deviceInfoArgs;
        public final String name;
        /**
         * check and type are not interpreted in this class; they only reach the data source.
         */
        public final boolean check;
        public final String type;

        public Args(DeviceInfoArgs deviceInfoArgs, String name, boolean check, String type) {
            this.deviceInfoArgs = deviceInfoArgs;
            this.name = name;
            this.check = check;
            this.type = type;
        }
    }
}
