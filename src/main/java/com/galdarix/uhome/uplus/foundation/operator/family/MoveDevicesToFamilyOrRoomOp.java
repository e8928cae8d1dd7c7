/*
 * Moves a set of devices from one family to another family or room on the server and reports the
 * result as a DeviceList, using toDeviceListObservable from the DeviceDataToDeviceListOp parent to
 * convert the data source reply. It edits no local cache itself; a successful reply only sends a
 * device list refresh event.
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

public class MoveDevicesToFamilyOrRoomOp extends DeviceDataToDeviceListOp {

    public static final String OP_KEY = "op-move_devices_to_family_or_room";

    public MoveDevicesToFamilyOrRoomOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<DeviceList>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // All five Args values are forwarded untouched, in the order old family, new family, room
        // id, room name, devices; nothing here checks for a null or empty device list.
        return toDeviceListObservable(
                userDomainProvider.provideFamilyDataSource().moveDevicesToFamilyOrRoom(
                        args.oldFamilyId, args.newFamilyId, args.newRoomId, args.newRoomName, args.deviceList));
    }

    @Override
    protected boolean onSuccess(UpBaseResult<DeviceList> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        // The refresh event is sent only for a successful reply, and before the base handler runs.
        userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);

        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final List<Device> deviceList;
        public final String oldFamilyId;
        public final String newFamilyId;
        public final String newRoomId;
        public final String newRoomName;

        public Args(String oldFamilyId, String newFamilyId, String newRoomId, String newRoomName,
                    List<Device> deviceList) {
            this.oldFamilyId = oldFamilyId;
            this.newFamilyId = newFamilyId;
            this.newRoomId = newRoomId;
            this.newRoomName = newRoomName;
            this.deviceList = deviceList;
        }
    }
}
