/*
 * Base envelope for the typed replies in this package: each subclass adds a payload or data field
 * and reads retCode and retInfo through these getters.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The cloud's reply envelope: retCode "00000" means success, retInfo explains a failure.
 */
public class CommonResponse {

    @JSONField(name = "retCode")
    private String retCode;
    @JSONField(name = "retInfo")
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

    /**
     * Exact, case-sensitive match that handles null: a null retCode, "0" and "00000 " all give
     * false.
     */
    public boolean isSuccess() {
        return "00000".equals(retCode);
    }

    @Override
    public String toString() {
        return "CommonResponse{retCode=" + retCode + ", retInfo=" + retInfo + '}';
    }
}
