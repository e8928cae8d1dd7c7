/*
 * Extends UpBaseResult with the HTTP status of the answer, so callers can read the status next to
 * the usual code, data and extra code and info.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;

/**
 * A sign request's result with the HTTP status of the answer.
 */
public class HttpCodeResult<ExtraData> extends UpBaseResult<ExtraData> {
    /**
     * Set once in the constructor and never changed.
     */
    private final int httpCode;

    /**
     * The four base fields go to UpBaseResult unchanged. Only the status is added here.
     */
    public HttpCodeResult(int httpCode, UpBaseCode errorCode, ExtraData extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
