/*
 * Holds one device id under the JSON name deviceId, as an entry that DeviceTokenInfoList keeps in
 * its tokenList array.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

/**
 * One entry of the cloud's device token list.
 */
public class DeviceTokenInfo {

    @JSONField(name = "deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Wraps the id in single quotes, so a null id prints as deviceId='null'.
        return "DeviceTokenInfo{" +
                "deviceId='" + deviceId + '\'' +
                '}';
    }
}
