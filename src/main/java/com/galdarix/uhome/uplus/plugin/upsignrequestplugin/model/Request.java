/*
 * Plain holder for a sign request as the action reads it: signer, headers, method, transform flag
 * and cache switches. Setters store values as given and nothing is checked. UpHttpPlugin imports
 * okhttp3.Request, so code there that needs this class must name it fully.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

import java.util.Map;

/**
 * A sign request as the action read it.
 */
public class Request {
    /**
     * Signer whose fields the sign is computed from.
     */
    private UpSigner upSigner;
    /**
     * Stored as given, with no default or copy. A null stays null.
     */
    private Map<String, String> headers;
    /**
     * Stored as given, with no default.
     */
    private boolean transform;
    private String method;
    /**
     * The same two switches exist on RequestParamter, which UpHttpPlugin reads. Both are false
     * until set.
     */
    private boolean useCache;
    private boolean updateCache;

    public UpSigner getUpSigner() {
        return upSigner;
    }

    public void setUpSigner(UpSigner upSigner) {
        this.upSigner = upSigner;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isTransform() {
        return transform;
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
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
}
