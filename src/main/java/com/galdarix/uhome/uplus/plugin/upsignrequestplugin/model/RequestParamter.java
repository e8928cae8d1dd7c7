/*
 * Describes what UpHttpPlugin sends. URL, body, method and headers are fixed at construction. The
 * three cache switches can be changed afterwards and all start false. With the defaults,
 * UpHttpPlugin neither reads nor writes the cache.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

import java.util.Map;

/**
 * What is sent: the original url, body, method and headers, and the cache switches.
 */
public class RequestParamter {
    /**
     * Both the request address and the cache key.
     */
    private final String url;
    /**
     * A null body means none is sent, except for methods that need one, which get an empty body.
     */
    private final String body;
    /**
     * A blank method is sent as GET. Any other method is upper-cased before sending.
     */
    private final String method;
    /**
     * Entries with a null key or value are skipped when sending.
     */
    private final Map<String, String> headers;
    /**
     * Checked before sending: a cached answer for the URL is returned without a request.
     */
    private boolean useCache;
    private boolean updateCache;
    /**
     * Must be set for any answer to be stored, and useCache or updateCache must also be set.
     */
    private boolean shouldCache;

    public RequestParamter(String url, String body, String method, Map<String, String> headers) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUpdateCache() {
        return updateCache;
    }

    public void setUpdateCache(boolean updateCache) {
        this.updateCache = updateCache;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }
}
