/*
 * Asks the device to stop fetching its BLE history data. UpDeviceCallAction does the lookup of
 * "deviceId", the threading and the checking of the result. The String it returns is answered
 * unchanged, because toJsonValue passes strings through.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "cancelFetchBleHistoryDataForDevice": stops fetching a BLE device's recorded data.
 */
public class CancelFetchBleHistoryDataAction extends UpDeviceCallAction<String> {
    public static final String ACTION = "cancelFetchBleHistoryDataForDevice";

    public CancelFetchBleHistoryDataAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<UpDeviceResult<String>> call(UpDevice device) {
        return device.cancelFetchBLEHistoryData();
    }
}
