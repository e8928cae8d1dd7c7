/*
 * Looks up one device by id and returns its DeviceInfoModel through the callback. The id is
 * checked first. The protocol is then read from the device center's broker toolkit, with a fixed
 * fallback when the toolkit reports none, and the device center is searched with both values. Each
 * path calls the callback once: failure code 900003 for a bad id, 120000 for an unknown device,
 * otherwise success.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

/**
 * 根据设备id获取设备信息
 **/
public class GetDeviceInfoById extends AbsAction<DeviceInfoModel> {
    private final String deviceId;
    /**
     * Used only when the toolkit's supported protocol is null or empty.
     */
    private final String PROTOCOL = "haier-usdk";

    public GetDeviceInfoById(UpDeviceCenter deviceCenter, String deviceId) {
        super(deviceCenter);
        this.deviceId = deviceId;
    }

    @Override
    public void execute(UpDeviceResultCallback<DeviceInfoModel> callback) {
        UpDeviceLog.logger().info("GetDeviceInfoById deviceId = {}", deviceId);
        UpDevicePluginResult<DeviceInfoModel> resultCallback;
        // An empty id is rejected the same way as null, before the broker or device center is
        // touched.
        if(deviceId == null || deviceId.isEmpty()) {
            resultCallback = ResultUtil.createFailureResult("900003", "非法参数错误",
                                        "非法参数错误: deviceId is null or empty");
            callback.onResult(resultCallback);
            return;
        }
        String protocol = getDeviceCenter().getBroker().getToolkit().getSupportProtocol();
        if (protocol == null || protocol.isEmpty()) {
            protocol = PROTOCOL;
        }

        UpDeviceLog.logger().info("GetDeviceInfoById deviceId = {}, protocol={}", deviceId, protocol);

        // The lookup needs both values, so the protocol must already be settled here. With the
        // fallback in place, it is never null or empty at this point.
        UpDevice upDevice = getDeviceCenter().getDevice(protocol, deviceId);

        if (upDevice == null) {
            resultCallback = ResultUtil.createFailureResult("120000", "设备不存在",
                                                                "设备不存在: UpDevice not found");
        } else {
            // The empty second argument matches what the other info actions pass when they have no
            // family id.
            resultCallback = ResultUtil.createSuccessResult(DeviceInfoModel.create(upDevice, ""));
        }

        callback.onResult(resultCallback);
    }
}
