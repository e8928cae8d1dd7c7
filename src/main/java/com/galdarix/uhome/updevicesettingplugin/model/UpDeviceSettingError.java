/*
 * Fixed device-setting errors, each pairing a return-code string with a message; the one constant
 * is reported when no uSDKDevice is found for a device ID.
 */
package com.galdarix.uhome.updevicesettingplugin.model;

public enum UpDeviceSettingError {

    SETTING_ERROR_DEVICE_NOT_EXIST("900005","未获取到uSDKDevice对象"),
    ;
    private String retCode;

    private String retInfo;

    UpDeviceSettingError(String retCode, String retInfo) {
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public String getRetCode() {
        return retCode;
    }
}
