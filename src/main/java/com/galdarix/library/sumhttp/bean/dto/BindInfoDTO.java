/*
 * Holds four values for binding a device: a numeric bind code and three strings, the session key,
 * the factor and the token. The bean only stores them; it neither checks them nor derives one from
 * another.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Bind code, session key and its factor, and token of a device.
 */
public class BindInfoDTO {

    /**
     * A long here, as in BindCodeInfo, while ServiceBindResultDto holds its bind code as a String.
     */
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "sessionKey")
    private String sessionKey;
    /**
     * Kept beside sessionKey, as ExperienceInfoDto also does.
     */
    @JSONField(name = "factor")
    private String factor;
    @JSONField(name = "token")
    private String token;

    public long getBindCode() {
        return bindCode;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "BindInfoDTO{bindCode=" + bindCode + ", sessionKey=" + sessionKey + ", factor=" + factor + ", token=" + token + '}';
    }
}
