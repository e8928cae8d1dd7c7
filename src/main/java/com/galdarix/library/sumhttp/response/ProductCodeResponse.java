package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The product code of a device MAC.
 */
public class ProductCodeResponse extends CommonResponse {

    @JSONField(name = "payload")
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
