/*
 * Reads the device's network type through the device layer. UpDeviceCallAction resolves "deviceId"
 * and checks the result. toJsonValue answers the value by its name if it is an enum, and otherwise
 * as JSON of its fields.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "getNetTypeForDevice": the device's network type, by name.
 */
public class GetDeviceNetType extends UpDeviceCallAction<UpDeviceNetType> {
    public static final String ACTION = "getNetTypeForDevice";

    public GetDeviceNetType(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<UpDeviceNetType>> call(UpDevice device) {
        return device.getNetType();
    }
}
