/*
 * Pairs a device id and name with a ShareDevicePermAuthBean of control, set and view flags.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * A device shared into a new family.
 */
public class ShareDeviceInfoBean {
    private String deviceId;
    private String deviceName;
    /**
     * Null until setPermission runs; a new ShareDevicePermAuthBean starts with all three flags
     * false.
     */
    private ShareDevicePermAuthBean permission;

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

    public ShareDevicePermAuthBean getPermission() {
        return permission;
    }

    public void setPermission(ShareDevicePermAuthBean permission) {
        this.permission = permission;
    }
}
