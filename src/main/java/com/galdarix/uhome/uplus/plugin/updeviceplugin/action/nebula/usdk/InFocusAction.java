/*
 * Tells the device that the page shows it, through the device layer. UpDeviceCallAction handles
 * the lookup of "deviceId", the threading and the failure codes. The Boolean result is answered
 * unchanged.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "inFocusForDevice": tells the device's connection the page shows the device (it keeps it connected).
 */
public class InFocusAction extends UpDeviceCallAction<Boolean> {
    public static final String ACTION = "inFocusForDevice";

    public InFocusAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<Boolean>> call(UpDevice device) {
        return device.inFocus();
    }
}
