/*
 * Mutable holder for the values a request's sign is computed from: app id and key, body, URL, sign
 * type text and timestamp. UpHttpPlugin.request overwrites the timestamp before signing, so the
 * sign and the sent header share one value.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

/**
 * What a request's sign is computed from.
 */
public class UpSigner {
    private String appId;
    private String appKey;
    private String body;
    private String url;
    /**
     * Held as text. UpSignType.fromText gives null unless it is exactly "MD5" or "SHA256".
     */
    private String signType;
    /**
     * Replaced by the helper's fixed value in UpHttpPlugin.request before the sign is computed.
     */
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
