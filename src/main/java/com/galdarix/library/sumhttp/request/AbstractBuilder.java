package com.galdarix.library.sumhttp.request;

import com.galdarix.library.okhttp.api.NetworkCallback;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;

/**
 * T is the concrete builder so setters chain without casts. The unchecked (T) casts hold only if
 * each subclass passes itself as T.
 */
public abstract class AbstractBuilder<T extends AbstractBuilder, E extends AbstractFactory> implements Builder<E> {

    protected String appId;
    protected String appKey;
    protected int requestType;
    /**
     * Handed to the factory as the same map, not a copy, so later changes through the builder show
     * in the factory.
     */
    protected final HashMap<String, String> headMap = new HashMap<>();
    protected String body;
    protected String url;
    protected NetworkCallback<?> networkCallback;
    /**
     * Stays 0 unless setTimeout is called. The 30-second default applies only through setTimeout.
     */
    protected int timeout;
    protected boolean httpDnsEnable = true;
    protected boolean isCallTimeout = false;
    protected boolean isMainThread = true;

    /**
     * Defaults come from the runtime. The setters override them before build() signs with them.
     */
    AbstractBuilder() {
        this.appId = SDKRuntime.getInstance().getAppId();
        this.appKey = SDKRuntime.getInstance().getAppKey();
    }

    /**
     * set appId
     *
     * @param appId appId
     * @return Builder
     */
    public T setAppId(String appId) {
        this.appId = appId;
        return (T) this;
    }

    /**
     * set appKey
     *
     * @param appKey appKey
     * @return Builder
     */
    public T setAppKey(String appKey) {
        this.appKey = appKey;
        return (T) this;
    }

    /**
     * set request type: 1 for GET, 2 for POST
     *
     * @param requestType request type
     * @return Builder
     */
    public T requestType(int requestType) {
        this.requestType = requestType;
        return (T) this;
    }

    /**
     * set header
     *
     * @param key   header key
     * @param value header value
     * @return Builder
     */
    public T setHeader(String key, String value) {
        // Null keys are ignored and null values become empty strings, so this setter never stores
        // nulls.
        if (key == null) return (T) this;
        if (value == null) value = "";
        headMap.put(key, value);
        return (T) this;
    }

    /**
     * set request body
     *
     * @param body request body
     * @return Builder
     */
    public T setBody(String body) {
        this.body = body;
        return (T) this;
    }

    /**
     * set request url
     *
     * @param url request url
     * @return Builder
     */
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * set callback
     *
     * @param callback callback
     * @return Builder
     */
    public T setCallback(NetworkCallback<?> callback) {
        this.networkCallback = callback;
        return (T) this;
    }

    /**
     * set timeout
     *
     * @param timeout request timeout
     * @return Builder
     */
    public T setTimeout(int timeout) {
        // 0 means the 30-second default, and the factory reads the value as seconds. Negative
        // values are kept as given.
        this.timeout = timeout == 0 ? 30 : timeout;
        return (T) this;
    }

    /**
     * enable httpDns set
     *
     * @param httpDnsEnable true / false
     * @return Builder
     */
    public T httpDnsEnable(boolean httpDnsEnable) {
        this.httpDnsEnable = httpDnsEnable;
        return (T) this;
    }

    /**
     * enable isCallTimeout set
     *
     * @param isCallTimeout true / false
     * @return Builder
     */
    public T isCallTimeout(boolean isCallTimeout) {
        this.isCallTimeout = isCallTimeout;
        return (T) this;
    }

    /**
     * enable isMainThread set
     *
     * @param isMainThread true / false
     * @return Builder
     */
    public T isMainThread(boolean isMainThread) {
        this.isMainThread = isMainThread;
        return (T) this;
    }
}
