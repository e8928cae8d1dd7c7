/*
 * Holds the device id and uplusId of a bound device, filled in through setters after a successful
 * bind.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.model;

/**
 * A bound device: its id and type id (uplusId).
 */
public class BindSuccess {
    private String deviceId;
    private String uplusId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }
}
