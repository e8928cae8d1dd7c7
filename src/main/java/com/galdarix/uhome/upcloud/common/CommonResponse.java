/*
 * Base reply shape holding a return code and message, filled by a deserializer or through the
 * setters.
 */
package com.galdarix.uhome.upcloud.common;

/**
 * The servers' common reply: retCode ("00000" on success) and retInfo.
 */
public class CommonResponse {
    public static final String SUCCESS_CODE = "00000";

    protected String retCode;
    protected String retInfo;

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

    public boolean isSuccess() {
        // Calling equals on the constant makes a null retCode read as failure instead of throwing;
        // any other code, "0" included, is also failure.
        return SUCCESS_CODE.equals(retCode);
    }

    @Override
    public String toString() {
        return "CommonResponse{retCode='" + retCode + "', retInfo='" + retInfo + "'}";
    }
}
