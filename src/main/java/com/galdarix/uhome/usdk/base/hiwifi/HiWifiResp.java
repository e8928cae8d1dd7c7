/*
 * Maps the router's JSON reply onto three fields, turning the keys app_code and app_data into
 * appCode and appData through @JSONField. The class does no checks of its own.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The router's reply: code 0 is success; app_code and app_data are the result of the router application.
 */
public class HiWifiResp {

    @JSONField(name = "code")
    private int code;
    @JSONField(name = "app_code")
    private int appCode;
    /**
     * app_data stays a raw string; any structure inside it must be parsed by the caller.
     */
    @JSONField(name = "app_data")
    private String appData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    @Override
    public String toString() {
        return "HiWifiResp{code=" + code + ", appCode=" + appCode + ", appData=" + appData + '}';
    }
}
