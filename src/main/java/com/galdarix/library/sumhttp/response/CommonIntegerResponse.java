/*
 * Adds an int payload, read from the "payload" key, to the CommonResponse envelope.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A reply whose payload is a number.
 */
public class CommonIntegerResponse extends CommonResponse {

    /**
     * A primitive int reads 0 when never set, so a 0 here cannot be told apart from a missing
     * payload without checking isSuccess.
     */
    @JSONField(name = "payload")
    private int payload;

    public int getPayload() {
        return payload;
    }

    public void setPayload(int payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "CommonIntegerResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
