/*
 * Immutable result of the plugin: a return code, its text and data of type T. Success depends only
 * on the code being equal to "000000", so a result with that code counts as successful even when
 * its data is null.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.callback;

/**
 * Result handed to the plugin's callers: a code ("000000" is success), its text and the data.
 */
public class UpDevicePluginResult<T> {
    public static final String SUCCESS_CODE = "000000";

    private final String retCode;
    private final String retInfo;
    private final T retData;

    public UpDevicePluginResult(String retCode, String retInfo, T retData) {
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

    public T getRetData() {
        return retData;
    }

    /**
     * Comparing from the constant side makes a null code unsuccessful without a
     * NullPointerException.
     */
    public boolean isSuccessful() {
        return SUCCESS_CODE.equals(retCode);
    }

    @Override
    public String toString() {
        return "UpDevicePluginResult{retCode='" + retCode + "', retInfo='" + retInfo + "', retData=" + retData + '}';
    }
}
