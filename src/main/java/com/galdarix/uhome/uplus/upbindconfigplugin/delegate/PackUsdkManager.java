/*
 * Looks up devices in the SDK's singletons. Bound devices come from the device manager;
 * configurable ones come from a scan of the scanner's current list for a matching device id. An
 * empty or null id returns null without touching either singleton.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.delegate;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

/**
 * The SDK's device manager and device scanner.
 */
public class PackUsdkManager implements UsdkManagerDelegate {

    @Override
    public uSDKDevice getDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
    }

    @Override
    public ConfigurableDevice getConfigurableDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // A linear search in which null entries are skipped and the first match wins.
        for (ConfigurableDevice device : DeviceScanner.getSingleInstance().getConfigurableDevices()) {
            if (device != null && TextUtils.equals(device.getDevId(), deviceId)) {
                return device;
            }
        }
        return null;
    }
}
