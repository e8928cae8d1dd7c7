/*
 * Adds a typed payload to CommonResponse for replies that carry data beside retCode and retInfo;
 * success is still judged only by retCode.
 */
package com.galdarix.uhome.upcloud.common;

/**
 * A {@link CommonResponse} with its payload in "data".
 */
public class CommonDataResponse<T> extends CommonResponse {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonDataResponse{retCode='" + getRetCode() + "', retInfo='" + getRetInfo() + "', data=" + data + '}';
    }
}
