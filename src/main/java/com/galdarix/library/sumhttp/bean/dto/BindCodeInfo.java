/*
 * Holds a bind code and an access token parsed from JSON, each under the key named by its
 * annotation.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A bind code from the device center and the token that goes with it.
 */
public class BindCodeInfo {

    /**
     * A long, so a code parsed here can exceed the int range; it is 0 until set.
     */
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "accessToken")
    private String accessToken;

    public long getBindCode() {
        return bindCode;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "BindCodeInfo{bindCode=" + bindCode + ", accessToken=" + accessToken + '}';
    }
}
