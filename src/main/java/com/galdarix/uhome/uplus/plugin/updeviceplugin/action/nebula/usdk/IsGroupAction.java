/*
 * Asks the device layer whether the device is a device group. UpDeviceCallAction resolves
 * "deviceId", runs the call on the io scheduler and checks the result. The Boolean is answered
 * unchanged.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "isGroupForDevice": whether the device is a device group.
 */
public class IsGroupAction extends UpDeviceCallAction<Boolean> {
    public static final String ACTION = "isGroupForDevice";

    public IsGroupAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<Boolean>> call(UpDevice device) {
        return device.isGroup();
    }
}
