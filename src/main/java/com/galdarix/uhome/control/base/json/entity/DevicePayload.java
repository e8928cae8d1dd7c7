package com.galdarix.uhome.control.base.json.entity;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Payload of a cloud bind reply; on a duplicate bind it names the device already bound.
 */
public class DevicePayload {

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
        return "DevicePayload{" +
                "deviceId='" + deviceId + '\'' +
                '}';
    }
}
