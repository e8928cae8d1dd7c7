package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 用来封装接口调用结果。
 *
 * @param <RESULT> the result type
 */
public class CallResult<RESULT> {
    /**
     * Both fields are public and nothing ties them together, so a caller may find result and error
     * both set or neither set.
     */
    public RESULT result;
    public uSDKError error;

    /**
     * 设置错误信息。
     *
     * @param uSDKError the usdk error
     */
    public void setError(uSDKError uSDKError) {
        this.error = uSDKError;
    }

    /**
     * 获取结果。
     *
     * @return the result
     */
    public RESULT getResult() {
        return result;
    }

    /**
     * 获取错误信息。
     *
     * @return the error
     */
    public uSDKError getError() {
        return error;
    }

    /**
     * 设置结果。
     *
     * @param data the result
     */
    public void setResult(RESULT data) {
        this.result = data;
    }
}
