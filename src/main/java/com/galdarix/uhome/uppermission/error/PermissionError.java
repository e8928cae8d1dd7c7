/*
 * Immutable error value with an integer code and a message, passed to the permission callbacks.
 */
package com.galdarix.uhome.uppermission.error;

/**
 * 权限请求错误：错误码与说明。
 */
public class PermissionError {
    private final int errorCode;
    private final String errorInfo;

    public PermissionError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        // This text is what appears when an error is logged, as in the proxy's debug line.
        return "PermissionError{errorCode=" + errorCode + ", errorInfo='" + errorInfo + "'}";
    }
}
