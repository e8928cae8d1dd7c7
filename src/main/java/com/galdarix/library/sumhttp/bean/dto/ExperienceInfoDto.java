/*
 * Holds a session key with its factor and two RSSI thresholds, one for the device and one for the
 * phone, each read and written through its own getter and setter. The two thresholds differ in
 * type.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Quick-connect data of a device: session key, its factor and the RSSI thresholds.
 */
public class ExperienceInfoDto {

    @JSONField(name = "sessionKey")
    private String sessionKey;
    @JSONField(name = "factor")
    private String factor;
    /**
     * A String, unlike phoneRssiThreshold, so numeric use needs parsing, and a missing value stays
     * null.
     */
    @JSONField(name = "deviceRssiThreshold")
    private String deviceRssiThreshold;
    /**
     * A primitive int that stays 0 when unset, which cannot be told apart from a real threshold of
     * 0.
     */
    @JSONField(name = "phoneRssiThreshold")
    private int phoneRssiThreshold;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getDeviceRssiThreshold() {
        return deviceRssiThreshold;
    }

    public void setDeviceRssiThreshold(String deviceRssiThreshold) {
        this.deviceRssiThreshold = deviceRssiThreshold;
    }

    public int getPhoneRssiThreshold() {
        return phoneRssiThreshold;
    }

    public void setPhoneRssiThreshold(int phoneRssiThreshold) {
        this.phoneRssiThreshold = phoneRssiThreshold;
    }

    @Override
    public String toString() {
        return "ExperienceInfoDto{sessionKey=" + sessionKey + ", factor=" + factor + ", deviceRssiThreshold=" + deviceRssiThreshold + ", phoneRssiThreshold=" + phoneRssiThreshold + '}';
    }
}
