package com.galdarix.uhome.updevicesettingplugin.model;

/**
 * Why a device setting request failed: the code and message the plugin answers with.
 */
public class UpDeviceSettingFailure {

    private String retCode;

    private String retInfo;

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
}
