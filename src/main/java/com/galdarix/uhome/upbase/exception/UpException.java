/*
 * Checked exception carrying a result code and a description. The message joins them, so "E1" and
 * "timeout" give "E1: timeout", and a null part shows as "null".
 */
package com.galdarix.uhome.upbase.exception;

/**
 * 带结果码与说明的异常。
 */
public class UpException extends Exception {
    private final String extraCode;
    private final String extraInfo;

    public UpException(String extraCode, String extraInfo) {
        super(extraCode + ": " + extraInfo);
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
