package com.galdarix.uhome.updevicesettingplugin;

import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;
import com.galdarix.uhome.updevicesettingplugin.protocol.TimeZoneSettings;

public class DeviceSettingManager {
    private static DeviceSettingManager sDefaultInstance;

    /**
     * Created lazily on first call. The constructor is public, so other instances can exist too.
     */
    public static DeviceSettingManager getInstance() {
        if (sDefaultInstance == null) {
            sDefaultInstance = new DeviceSettingManager();
        }
        return sDefaultInstance;
    }

    public DeviceSettingManager() {
    }

    /**
     * Must run before Log.logger() is used, since that returns null until initialization. Repeated
     * calls only emit a debug line.
     */
    public void init() {
        initDeviceSettingLog();
    }

    /**
     * 初始化日志控制
     */
    private void initDeviceSettingLog() {
        Log.initialize();
    }

    /**
     * get timezone from device
     *
     * @param deviceId device unique identity
     * @param callback return timezone from device
     */
    public void getDeviceTimeZone(String deviceId, TimeZoneSettingCallback<Integer> callback) {
        // A new TimeZoneSettings is made on every call. The timezone comes back through the
        // callback as an Integer.
        TimeZoneSettings timeZoneSettings = new TimeZoneSettings();
        timeZoneSettings.getDeviceTimeZone(deviceId, callback);
    }

    /**
     * set timezone to device
     *
     * @param deviceId device unique identity
     * @param timezone set to device
     * @param callback timezone to device callback
     */
    public void setUpDeviceTimeZone(String deviceId, int timezone,
                                    TimeZoneSettingCallback<Void> callback) {
        // The timezone value is passed through unchanged, and completion is reported through the
        // Void callback.
        TimeZoneSettings timeZoneSettings = new TimeZoneSettings();
        timeZoneSettings.setUpDeviceTimeZone(deviceId, timezone, callback);
    }

}
