package com.galdarix.uhome.usdk.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * An error together with data and named extras, passed between the SDK's internal steps.
 */
public class CommonResult<T> {

    private uSDKError error;
    private T data;
    private final Map<String, Object> extras = new HashMap<>();

    public CommonResult() {
    }

    public CommonResult(uSDKError error) {
        this.error = error;
    }

    public CommonResult(uSDKError error, T data) {
        this.error = error;
        this.data = data;
    }

    public uSDKError getError() {
        return error;
    }

    public void setError(uSDKError error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * The extra stored under key, cast to the caller's type; null when absent.
     */
    @SuppressWarnings("unchecked")
    public <E> E getExtra(String key) {
        return (E) extras.get(key);
    }

    @Override
    public String toString() {
        return "CommonResult{error=" + error + ", data=" + data + ", extras=" + extras + '}';
    }
}
