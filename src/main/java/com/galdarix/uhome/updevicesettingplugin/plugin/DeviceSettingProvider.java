package com.galdarix.uhome.updevicesettingplugin.plugin;

import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;

/**
 * Entry point used by the plugin actions. Results are reported only through the supplied callback,
 * never by return value.
 */
public interface DeviceSettingProvider {

    /**
     * 设置uSDK设备时区
     * @param timeZone 时区
     * @param callback 结果回调
     */
    void setUpDeviceTimeZone(String deviceId, int timeZone, TimeZoneSettingCallback<Void> callback);

    /**
     * 获取设备时区
     * @param deviceId 设备ID
     * @param callback 时区返回结果
     */
    void getDeviceTimeZone(String deviceId, TimeZoneSettingCallback<Integer> callback);
}
