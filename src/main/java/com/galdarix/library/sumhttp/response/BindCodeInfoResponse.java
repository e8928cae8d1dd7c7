/*
 * Adds a BindCodeInfo read from the "payload" key to the retCode and retInfo of CommonResponse.
 * Nothing here ties payload to isSuccess, so it can be null.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.BindCodeInfo;

/**
 * Bind code of a device from the device center.
 */
public class BindCodeInfoResponse extends CommonResponse {

    @JSONField(name = "payload")
    private BindCodeInfo payload;

    public BindCodeInfo getPayload() {
        return payload;
    }

    public void setPayload(BindCodeInfo payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Reads retCode and retInfo through the inherited getters because those fields are private
        // to CommonResponse.
        return "BindCodeInfoResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
