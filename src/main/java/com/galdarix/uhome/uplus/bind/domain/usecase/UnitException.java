/*
 * A checked exception for bind use cases that carries an Error category plus the SDK's raw code
 * and description as strings. The one-argument constructor leaves both strings null until the
 * setters fill them.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

public class UnitException extends Exception {

    private Error error;
    private String retCode;
    private String retInfo;

    public UnitException(Error error) {
        this.error = error;
    }

    public UnitException(Error error, String retCode, String retInfo) {
        this.error = error;
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public Error getError() {
        return this.error;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }


    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    /**
     * Categories a caller can switch on; the bind flows shown produce FAILURE, SOFTAP_13016_ERROR
     * and BIND_16018_ERROR.
     */
    public enum Error {
        FAILURE, GETCONFIGINFO_ERROR, BIND_ERROR, GET_ONINE_DEVICE_ERROR,
        AP_PERMISSION_DENIED, AP_NOTHING, AP_UNUNITED, WIFI_UNUNITED,
        SOFTAP_13016_ERROR, BIND_16018_ERROR, QC_CONFIG_ERROR, QC_BIND_ERROR, QC_CONNECT_ERROR, DEVICE_NOT_EXIST
    }
}
