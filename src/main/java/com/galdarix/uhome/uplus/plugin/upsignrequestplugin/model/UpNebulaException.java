package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

/**
 * A failed sign request with the code, text and data the caller gets.
 */
public class UpNebulaException extends Exception {
    private final String retCode;
    private final String retInfo;
    private final Object retData;

    public UpNebulaException(String retCode, String retInfo, Object retData) {
        super(retCode + ": " + retInfo);
        this.retCode = retCode;
        this.retInfo = retInfo;
        this.retData = retData;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public Object getRetData() {
        return retData;
    }
}
