/*
 * Carries a request's url and whether its answer may be cached, plus the status, body text, header
 * JSON text and timestamp that the cache stores for it.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.database;

/**
 * One cached response, keyed by its request url.
 */
public class HttpCacheInfo {
    private String url;
    /**
     * Fixed at construction; HttpRequestAction passes its shouldCache() result here.
     */
    private boolean shouldCache;
    private int status;
    private String respond;
    private String respheaders;
    /**
     * Milliseconds, filled in from the row when read back and zero on a freshly built info.
     */
    private long time;

    public HttpCacheInfo(String url, boolean shouldCache) {
        this.url = url;
        this.shouldCache = shouldCache;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRespond() {
        return respond;
    }

    public void setRespond(String respond) {
        this.respond = respond;
    }

    public String getRespheaders() {
        return respheaders;
    }

    public void setRespheaders(String respheaders) {
        this.respheaders = respheaders;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
