/*
 * Builds a map from device id to attribute model for the devices that the device center lists
 * under a family, and hands it to the callback as a success. A null or empty family id is the only
 * failure, and it uses ResultUtil's generic code 900000. A null list from the center is treated
 * like an empty one, so the caller then gets an empty map as a success rather than a failure.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attributes of every device of a family, keyed by device id.
 */
public class GetDeviceAttributeMapAction extends AbsAction<Map<String, DeviceAttributeModel>> {
    private final String familyId;

    public GetDeviceAttributeMapAction(UpDeviceCenter deviceCenter, String familyId) {
        super(deviceCenter);
        this.familyId = familyId;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceAttributeModel>> callback) {
        if (familyId == null || familyId.isEmpty()) {
            callback.onResult(ResultUtil.createFailureResult("familyId is null or empty!"));
            return;
        }
        List<UpDevice> deviceList = getDeviceCenter().getDeviceListByFamilyId(familyId);
        UpDeviceLog.logger().info("GetDeviceAttributeMapAction[{}] deviceList size={}", familyId, (deviceList == null ? 0 : deviceList.size()));
        Map<String, DeviceAttributeModel> map = new HashMap<>();
        if (deviceList != null) {
            for (UpDevice device : deviceList) {
                // Null devices and devices without an id are skipped. If two devices share an id,
                // the later one in the list replaces the earlier one in the map.
                if (device != null && device.deviceId() != null) {
                    map.put(device.deviceId(), DeviceAttributeModel.createByUpDevice(device));
                }
            }
        }
        callback.onResult(ResultUtil.createSuccessResult(map));
    }
}
