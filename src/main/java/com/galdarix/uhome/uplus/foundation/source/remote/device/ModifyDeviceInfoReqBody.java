/*
 * Request body holding a device id and a device name, each read and written through a plain getter
 * and setter and null until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.device;

/**
 * Changes a device's name and icon.
 */
public class ModifyDeviceInfoReqBody {
    private String deviceId;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
