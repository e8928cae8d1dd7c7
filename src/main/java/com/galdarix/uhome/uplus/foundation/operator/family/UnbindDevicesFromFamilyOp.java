/*
 * Unbinds a list of devices from a family through the family data source and converts the reply
 * into a DeviceList result via the inherited toDeviceListObservable. When that result is
 * successful, onSuccess sends OPERATE_REFRESH_DEVICE_LIST, then returns the base class's onSuccess
 * value; a failed result sends nothing here.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;
import java.util.List;

/**
 * Unbinds devices of a family (shared ones are given back).
 */
public class UnbindDevicesFromFamilyOp extends DeviceDataToDeviceListOp {

    public static final String OP_KEY = "op-unbind_devices_from_family";

    public UnbindDevicesFromFamilyOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<DeviceList>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // Takes the same inputs as removing devices, a family id and the devices, but calls the
        // data source's separate unbindDevicesFromFamily.
        return toDeviceListObservable(userDomainProvider.provideFamilyDataSource().unbindDevicesFromFamily(args.familyId, args.devices));
    }

    @Override
    protected boolean onSuccess(UpBaseResult<DeviceList> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String familyId;
        public final List<Device> devices;

        public Args(String familyId, List<Device> devices) {
            this.familyId = familyId;
            this.devices = devices;
        }
    }
}
