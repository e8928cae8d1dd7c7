package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

/**
 * A failed sign request that also carries the HTTP status.
 */
public class HttpCodeException extends UpNebulaException {
    private final int httpCode;

    public HttpCodeException(int httpCode, String retCode, String retInfo, Object retData) {
        super(retCode, retInfo, retData);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
