/*
 * Holds a cloud reply whose "data" field is parsed into T, beside the retCode and retInfo it
 * inherits; toString prints all three.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A reply whose data is parsed into T.
 */
public class TypedResponse<T> extends CommonResponse {

    @JSONField(name = "data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TypedResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", data=" + data + '}';
    }
}
