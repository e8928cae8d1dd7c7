/*
 * Immutable result of a resource operation: an error code, an optional payload of the type
 * parameter and optional text, with the two-argument constructor leaving the text null.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 资源操作的结果：结果码、附带数据和描述。
 */
public class UpResourceResult<ExtraData> {

    public enum ErrorCode {
        SUCCESS, FAILURE, INVALID, TIMEOUT, CANCEL
    }

    private final ErrorCode errorCode;
    private final ExtraData extraData;
    private final String extraInfo;

    public UpResourceResult(ErrorCode errorCode, ExtraData extraData) {
        this(errorCode, extraData, null);
    }

    public UpResourceResult(ErrorCode errorCode, ExtraData extraData, String extraInfo) {
        this.errorCode = errorCode;
        this.extraData = extraData;
        this.extraInfo = extraInfo;
    }

    /**
     * Only SUCCESS counts; any other code, or a null code, gives false.
     */
    public boolean isSuccessful() {
        return errorCode == ErrorCode.SUCCESS;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "UpResourceResult{" +
                "errorCode=" + errorCode +
                ", extraData=" + extraData +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
