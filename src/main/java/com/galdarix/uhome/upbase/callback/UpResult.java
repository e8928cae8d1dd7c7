/*
 * Mutable holder of a result's error code, data, extra code and message; each subclass decides
 * through isSuccessful which error codes mean success. Every field can be replaced after
 * construction through its setter, so any code holding the result can change what later readers
 * see.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 结果基类：错误码、附带数据，以及附加的结果码与说明。
 */
public abstract class UpResult<ErrorCode, ExtraData> {
    private ErrorCode errorCode;
    private ExtraData extraData;
    private String extraCode;
    private String extraInfo;

    protected UpResult(ErrorCode errorCode, ExtraData extraData, String extraCode, String extraInfo) {
        this.errorCode = errorCode;
        this.extraData = extraData;
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    /**
     * Each subclass maps its own error code type to success; UpBaseResult, for example, tests for
     * SUCCESS.
     */
    public abstract boolean isSuccessful();

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // extraData prints through its own toString, and null fields print as null, inside quotes
        // for the two strings.
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", extraData=" + extraData
                + ", extraCode='" + extraCode + "', extraInfo='" + extraInfo + "'}";
    }
}
