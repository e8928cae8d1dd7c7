/*
 * Moves a list of devices from one family to another through the family data source, converting
 * its reply into a DeviceList result with the inherited toDeviceListObservable. When the converted
 * result reports success, onSuccess sends OPERATE_REFRESH_DEVICE_LIST before returning what the
 * base class's onSuccess returns.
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
 * Moves devices to another family.
 */
public class MoveDevicesToFamilyOp extends DeviceDataToDeviceListOp {

    public static final String OP_KEY = "op-move_devices_to_family";

    public MoveDevicesToFamilyOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<DeviceList>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // The data source takes the new family id before the old one, the same order as the Args
        // constructor.
        return toDeviceListObservable(userDomainProvider.provideFamilyDataSource().moveDevicesToFamily(args.newFamilyId, args.oldFamilyId, args.devices));
    }

    @Override
    protected boolean onSuccess(UpBaseResult<DeviceList> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String oldFamilyId;
        public final String newFamilyId;
        public final List<Device> devices;

        /**
         * Parameter order differs from field order: the new family id comes first here, so
         * swapping the two strings still compiles but moves the devices from the target family
         * back to the source.
         */
        public Args(String newFamilyId, String oldFamilyId, List<Device> devices) {
            this.oldFamilyId = oldFamilyId;
            this.newFamilyId = newFamilyId;
            this.devices = devices;
        }
    }
}
