/*
 * Holds four values from a version query: the firmware type, the firmware version, a flag for
 * upgrade support and a Wi-Fi type. Only the flag is typed; the rest are strings kept as received.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A device's firmware version as the device center reports it.
 */
public class DeviceVersionInfoDto {

    @JSONField(name = "fwType")
    private String fwType;
    /**
     * The version stays a String, so comparing versions needs parsing outside this class.
     */
    @JSONField(name = "fwVer")
    private String fwVer;
    /**
     * A primitive boolean, so it is false unless set; its getter follows the isX naming form.
     */
    @JSONField(name = "supportUpgrade")
    private boolean supportUpgrade;
    @JSONField(name = "wifiType")
    private String wifiType;

    public String getFwType() {
        return fwType;
    }

    public void setFwType(String fwType) {
        this.fwType = fwType;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public boolean isSupportUpgrade() {
        return supportUpgrade;
    }

    public void setSupportUpgrade(boolean supportUpgrade) {
        this.supportUpgrade = supportUpgrade;
    }

    public String getWifiType() {
        return wifiType;
    }

    public void setWifiType(String wifiType) {
        this.wifiType = wifiType;
    }

    @Override
    public String toString() {
        return "DeviceVersionInfoDto{fwType=" + fwType + ", fwVer=" + fwVer + ", supportUpgrade=" + supportUpgrade + ", wifiType=" + wifiType + '}';
    }
}
