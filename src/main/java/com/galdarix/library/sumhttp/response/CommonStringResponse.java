/*
 * Adds a String payload, read from the "payload" key, to the CommonResponse envelope;
 * ProductCodeResponse extends it without adding anything.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A reply whose payload is text (often JSON to parse further).
 */
public class CommonStringResponse extends CommonResponse {

    /**
     * Stored as raw text, and null when never set; any further parsing is up to the caller.
     */
    @JSONField(name = "payload")
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "CommonStringResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
