package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The outcome of a failed account request: the cloud's retCode and retInfo (or a local -400xx code) and the HTTP status when there was one.
 */
public class RespCommonModel {

    @JSONField(name = "retCode")
    private String retCode;
    @JSONField(name = "retInfo")
    private String retInfo;
    @JSONField(name = "responseCode")
    private String responseCode;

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

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return "RespCommonModel{retCode=" + retCode + ", retInfo=" + retInfo + ", responseCode=" + responseCode + '}';
    }
}
