/*
 * Answers the callback with the attribute model of the device that DeviceHelper finds for the
 * given id in the device center. Each path calls onResult once. A null or empty id gives failure
 * 900003 and a failed lookup gives 120000, both before any model is built. Otherwise the success
 * result carries DeviceAttributeModel.createByUpDevice of the device.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

/**
 * Attributes of one device (or sub-device) by its id.
 */
public class GetDeviceAttributeByDeviceIdAction extends AbsAction<DeviceAttributeModel> {
    private final String deviceId;

    public GetDeviceAttributeByDeviceIdAction(UpDeviceCenter deviceCenter, String deviceId) {
        super(deviceCenter);
        this.deviceId = deviceId;
    }

    @Override
    public void execute(UpDeviceResultCallback<DeviceAttributeModel> callback) {
        UpDeviceLog.logger().info("GetDeviceAttributeByDeviceIdAction deviceId = {}", deviceId);
        // The id check comes first, so the lookup is never reached with a null or empty id.
        // Through ResultUtil, the longer detail text goes only to the log, and the caller gets the
        // code and the short text.
        if (deviceId == null || deviceId.isEmpty()) {
            callback.onResult(ResultUtil.createFailureResult("900003", "非法参数错误",
                    "非法参数错误: deviceId is null or empty"));
            return;
        }
        UpDevice device = DeviceHelper.getDeviceOrSubDevWithoutProtocol(getDeviceCenter(), deviceId);
        if (device == null) {
            callback.onResult(ResultUtil.createFailureResult("120000", "设备不存在",
                    "设备不存在: UpDevice not found"));
            return;
        }
        callback.onResult(ResultUtil.createSuccessResult(DeviceAttributeModel.createByUpDevice(device)));
    }
}
