/*
 * Asks the device for its BLE history data. UpDeviceCallAction resolves the device, runs the call
 * on the io scheduler and checks the result. The String it returns is answered as it is, because
 * toJsonValue passes strings through.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "fetchBleHistoryDataForDevice": asks a BLE device for the data it recorded while unconnected.
 */
public class FetchBleHistoryDataAction extends UpDeviceCallAction<String> {
    public static final String ACTION = "fetchBleHistoryDataForDevice";

    public FetchBleHistoryDataAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<String>> call(UpDevice device) {
        return device.fetchBLEHistoryData();
    }
}
