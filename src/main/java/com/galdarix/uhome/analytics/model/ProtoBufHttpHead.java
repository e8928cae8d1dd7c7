package com.galdarix.uhome.analytics.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers of an event upload: command type, secret key, the app's id and key and extra headers, in
 * the order they were added.
 */
public class ProtoBufHttpHead {

    private String cmdType;

    private String secretKey;

    private String appId;

    private String appKey;

    private final Map<String, String> extendHeaders = new LinkedHashMap<>();

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, String> getExtendHeaders() {
        return extendHeaders;
    }

    public void addHeader(String key, String value) {
        extendHeaders.put(key, value);
    }
}
