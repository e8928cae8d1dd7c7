/*
 * Loads the devices of one group in a family from the device data source. Each returned DeviceInfo
 * is wrapped in a new DeviceImpl bound to the provider. The result keeps the source's error code,
 * extra code and extra info, and only the payload type changes. Nothing is written to the store
 * and no event is sent.
 */
package com.galdarix.uhome.uplus.foundation.operator.device;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.impl.DeviceImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.List;

/**
 * The group devices of a family.
 */
public class GetGroupDevicesOp extends Operator<List<Device>> {

    public static final String OP_KEY = "get-group_device_list";

    public GetGroupDevicesOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<Device>>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a GetGroupDevicesOp.Args carrying the family and group ids.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideDeviceDataSource().getGroupDeviceList(args.familyId, args.groupId).map(result -> {
            // Null source data stays null, not an empty list, so "no data" and "no devices" remain
            // distinct; an empty source list gives an empty list.
            List<Device> devices = null;
            if (result.getExtraData() != null) {
                devices = new ArrayList<>();
                for (DeviceInfo info : result.getExtraData()) {
                    // A fresh DeviceImpl per entry and per call, so these objects are distinct
                    // from any devices held elsewhere.
                    DeviceImpl device = new DeviceImpl(userDomainProvider);
                    device.setInfo(info);
                    devices.add(device);
                }
            }
            // The conversion runs for failed results as well; for example, an error result with
            // data keeps its code and still carries the wrapped devices.
            return new UpBaseResult<>(result.getErrorCode(), devices, result.getExtraCode(), result.getExtraInfo());
        });
    }

    public static class Args implements OperatorArgs {
        public final String familyId;
        public final String groupId;

        public Args(String familyId, String groupId) {
            this.familyId = familyId;
            this.groupId = groupId;
        }
    }
}
