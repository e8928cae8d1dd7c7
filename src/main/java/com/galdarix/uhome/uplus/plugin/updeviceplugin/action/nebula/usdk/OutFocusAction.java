/*
 * Tells the device that the page no longer shows it, the counterpart of InFocusAction.
 * UpDeviceCallAction resolves "deviceId" and checks the result. The Boolean is answered unchanged.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "outFocusForDevice": the page no longer shows the device.
 */
public class OutFocusAction extends UpDeviceCallAction<Boolean> {
    public static final String ACTION = "outFocusForDevice";

    public OutFocusAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<Boolean>> call(UpDevice device) {
        return device.outFocus();
    }
}
