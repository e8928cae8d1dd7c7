/*
 * Reads the quality of the device's network connection. UpDeviceCallAction resolves "deviceId",
 * runs the call on the io scheduler and checks the result. toJsonValue answers the returned object
 * as a JSON object of its fields, serialized by Gson.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "getDeviceNetworkQualityForDevice": the quality of the device's network connection.
 */
public class GetDeviceNetworkQualityAction extends UpDeviceCallAction<DeviceNetWorkQualityInfo> {
    public static final String ACTION = "getDeviceNetworkQualityForDevice";

    public GetDeviceNetworkQualityAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> call(UpDevice device) {
        return device.getNetworkQuality();
    }
}
