package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

/**
 * The outcome of a BLE or soft-AP bind: the bound device on success, the error code and text (and
 * the device id the SDK names) on failure.
 */
public class BindResult {

    private String retCode;
    private String retInfo;
    private String deviceId;
    private String typeId;
    private String deviceName;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
