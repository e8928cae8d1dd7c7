/*
 * Immutable uSDK error carrying an integer code plus two text fields. All three are fixed at
 * construction and never validated.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 错误：错误码（0 为成功）、描述与失败原因。
 */
public class UsdkErrorDelegate {

    private final int code;
    private final String description;
    private final String failureReason;

    public UsdkErrorDelegate(int code, String description, String failureReason) {
        this.code = code;
        this.description = description;
        this.failureReason = failureReason;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getFailureReason() {
        return failureReason;
    }

    @Override
    public String toString() {
        // Prints the code, the description and the failure reason. Null text prints as null, which
        // keeps the output readable when a field is missing.
        return "UsdkErrorDelegate{code=" + code + ", description='" + description
                + "', failureReason='" + failureReason + "'}";
    }
}
