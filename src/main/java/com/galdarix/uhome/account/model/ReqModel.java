/*
 * The wire-ready form of an account request that IRequest implementations send. uAccount fills
 * url, the JSON body string, headers, timeout and notFixResult; bodysMap is left unset there.
 */
package com.galdarix.uhome.account.model;

import java.util.Map;

/**
 * One account request as it is sent: url, JSON body or form fields, headers and timeout in seconds; notFixResult hands the raw reply to onResponseSuccess whatever its retCode.
 */
public class ReqModel {

    private String url;
    /**
     * JSON text; uAccount sets "" when the caller gave no body.
     */
    private String bodys;
    private Map<String, String> bodysMap;
    /**
     * From uAccount, a HashMap with no null values.
     */
    private Map<String, String> headers;
    /**
     * Seconds, narrowed from CustomReqInfo's long timeout.
     */
    private int timeout;
    private boolean notFixResult;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBodys() {
        return bodys;
    }

    public void setBodys(String bodys) {
        this.bodys = bodys;
    }

    public Map<String, String> getBodysMap() {
        return bodysMap;
    }

    public void setBodysMap(Map<String, String> bodysMap) {
        this.bodysMap = bodysMap;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isNotFixResult() {
        return notFixResult;
    }

    public void setNotFixResult(boolean notFixResult) {
        this.notFixResult = notFixResult;
    }

    @Override
    public String toString() {
        return "ReqModel{url=" + url + ", bodys=" + bodys + ", bodysMap=" + bodysMap + ", headers=" + headers + ", timeout=" + timeout + ", notFixResult=" + notFixResult + '}';
    }
}
