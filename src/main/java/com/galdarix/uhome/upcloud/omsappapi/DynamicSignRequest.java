/*
 * Describes one HTTP request as URL, method, headers, content type and body text, together with
 * the signKey; a Builder collects the values and build() copies them into final fields.
 */
package com.galdarix.uhome.upcloud.omsappapi;

import java.util.Map;

import okhttp3.MediaType;

/**
 * A request sent through {@link DynamicSignRequestExecutor}: signed with the salt that the OMS
 * server gives for signKey.
 */
public class DynamicSignRequest {
    private final String url;
    private final String method;
    /**
     * The map is stored by reference, not copied, so changes the caller makes to it after build
     * show through getHeaders.
     */
    private final Map<String, String> headers;
    private final MediaType contentType;
    private final String content;
    private final String signKey;

    private DynamicSignRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.signKey = builder.signKey;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public MediaType getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public String getSignKey() {
        return signKey;
    }

    /**
     * signKey is left out of this text.
     */
    @Override
    public String toString() {
        return "DynamicSignRequest{url='" + url + "', method='" + method + "', headers=" + headers
                + ", contentType=" + contentType + ", content='" + content + "'}";
    }

    /**
     * Every field starts as null and nothing is checked, so build() accepts a request with no URL
     * or method; one Builder can build several requests, each taking the values set so far.
     */
    public static class Builder {
        private String url;
        private String method;
        private Map<String, String> headers;
        private MediaType contentType;
        private String content;
        private String signKey;

        /**
         * Shortcuts for setMethod; whichever method setter runs last wins.
         */
        public Builder methodGet() {
            return setMethod("GET");
        }

        public Builder methodPost() {
            return setMethod("POST");
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setContentType(MediaType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSignKey(String signKey) {
            this.signKey = signKey;
            return this;
        }

        /**
         * Later setter calls on this Builder do not change a request already built, since the
         * constructor reads each field once.
         */
        public DynamicSignRequest build() {
            return new DynamicSignRequest(this);
        }
    }
}
