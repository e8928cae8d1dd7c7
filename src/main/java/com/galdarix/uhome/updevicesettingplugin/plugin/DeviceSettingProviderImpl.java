/*
 * Implements DeviceSettingProvider by forwarding each call, with its arguments and callback
 * unchanged, to the DeviceSettingManager singleton; it keeps no state, so results arrive only
 * through the callback that manager is given.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin;

import com.galdarix.uhome.updevicesettingplugin.DeviceSettingManager;
import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;

public class DeviceSettingProviderImpl  implements DeviceSettingProvider {

    @Override
    public void setUpDeviceTimeZone(String deviceId, int timeZone, TimeZoneSettingCallback<Void> callback) {
        DeviceSettingManager.getInstance().setUpDeviceTimeZone(deviceId, timeZone, callback);
    }

    @Override
    public void getDeviceTimeZone(String deviceId, TimeZoneSettingCallback<Integer> callback) {
        DeviceSettingManager.getInstance().getDeviceTimeZone(deviceId, callback);
    }
}
