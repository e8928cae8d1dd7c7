/*
 * Names one shared device by id, name and role. UnbindDeviceFromFamilyReqBody carries a list of
 * these beside the device to unbind.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * A shared device to give back.
 */
public class ShareDeviceIdBean {
    private String deviceId;
    private String deviceName;
    /**
     * A plain string with no check in this class, so any role text passes through as given.
     */
    private String deviceRole;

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

    public String getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }
}
