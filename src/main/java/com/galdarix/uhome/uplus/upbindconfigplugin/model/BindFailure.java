package com.galdarix.uhome.uplus.upbindconfigplugin.model;

/**
 * Why a bind failed: the error code and its text.
 */
public class BindFailure {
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
