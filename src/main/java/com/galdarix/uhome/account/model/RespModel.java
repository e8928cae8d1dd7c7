/*
 * Maps the JSON keys retCode, retInfo and accessToken onto fields; only retCode has a getter, and
 * the other two are set and then read back only by toString.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A parsed account reply and the access token of its response header.
 */
public class RespModel {

    @JSONField(name = "retCode")
    private String retCode;
    @JSONField(name = "retInfo")
    private String retInfo;
    @JSONField(name = "accessToken")
    private String accessToken;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "RespModel{retCode=" + retCode + ", retInfo=" + retInfo + ", accessToken=" + accessToken + '}';
    }
}
