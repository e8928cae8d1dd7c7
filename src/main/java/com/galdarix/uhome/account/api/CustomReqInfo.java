/*
 * Carries a caller's settings for one custom cloud request into uAccount.sendCustomRequest, which
 * turns them into a ReqModel with headers and a sign. There, a null body, timestamp, sign, token
 * or apiVersion gets a default, and null headers are skipped.
 */
package com.galdarix.uhome.account.api;

import java.util.Map;

/**
 * A cloud request to send through uAccount: url, body, method, the user token, and optionally its own headers, timestamp and sign; timeout in seconds.
 */
public class CustomReqInfo {

    private String url;
    /**
     * Serialized with JSON.toJSONString into both the sent body and the signed text; null sends
     * and signs an empty string.
     */
    private Map<String, Object> body;
    /**
     * GET goes through httpsGet; POST and also null go through httpsPost.
     */
    private HttpRequestType requestType;
    /**
     * Sent as the accessToken header; null uses the SDK runtime's token instead.
     */
    private String token;
    /**
     * Put after the default headers, so a key here replaces the default of the same name; entries
     * whose value is null are dropped before sending.
     */
    private Map<String, String> headers;
    /**
     * In seconds; narrowed to int when copied into ReqModel.
     */
    private long timeout;
    private boolean https;
    private boolean notUwsType;
    /**
     * Copied as is to ReqModel.
     */
    private boolean notFixResult;
    /**
     * Feeds the timestamp header, the sign and the sequenceId prefix; null uses
     * System.currentTimeMillis() as a string.
     */
    private String timestamp;
    /**
     * Sent unchanged; null has uAccount compute one with SignUtil over the body and url path.
     */
    private String sign;
    /**
     * Null sends "v1".
     */
    private String apiVersion;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    public HttpRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(HttpRequestType requestType) {
        this.requestType = requestType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public void setNotUwsType(boolean notUwsType) {
        this.notUwsType = notUwsType;
    }

    public boolean isNotFixResult() {
        return notFixResult;
    }

    public void setNotFixResult(boolean notFixResult) {
        this.notFixResult = notFixResult;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString() {
        return "CustomReqInfo{url=" + url + ", body=" + body + ", requestType=" + requestType + ", token=" + token + ", headers=" + headers + ", timeout=" + timeout + ", https=" + https + ", notUwsType=" + notUwsType + ", notFixResult=" + notFixResult + ", timestamp=" + timestamp + ", sign=" + sign + ", apiVersion=" + apiVersion + '}';
    }
}
