/*
 * Error value pairing an integer id with text. Only the success value is predefined, and any other
 * result is created through the public constructor.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 错误常量：错误 id（0 为成功）与说明。
 */
public class UpuSDKErrorConst {

    /**
     * A shared success instance. The class does not override equals, so other code building an
     * instance with id 0 would not be equal to this one; check getErrorId instead of comparing
     * references.
     */
    public static final UpuSDKErrorConst RET_USDK_OK = new UpuSDKErrorConst(0, "成功");

    private final int errorId;
    private final String errorInfo;

    public UpuSDKErrorConst(int errorId, String errorInfo) {
        this.errorId = errorId;
        this.errorInfo = errorInfo;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "UpuSDKErrorConst{errorId=" + errorId + ", errorInfo='" + errorInfo + "'}";
    }
}
