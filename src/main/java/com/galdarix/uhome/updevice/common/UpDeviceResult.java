/*
 * Typed result for device operations in which success is decided by the error code alone, whatever
 * extraCode and extraInfo hold.
 */
package com.galdarix.uhome.updevice.common;

import com.galdarix.uhome.upbase.callback.UpResult;

/**
 * 设备操作结果：错误码、附带数据，以及附加的结果码与说明。
 */
public class UpDeviceResult<ExtraData> extends UpResult<UpDeviceResult.ErrorCode, ExtraData> {

    /**
     * 错误码，SUCCESS 即成功。
     */
    public enum ErrorCode {
        SUCCESS,
        FAILURE,
        INVALID,
        TIMEOUT
    }

    public UpDeviceResult(ErrorCode errorCode, ExtraData extraData) {
        // The two-argument form leaves extraCode and extraInfo null.
        this(errorCode, extraData, null, null);
    }

    public UpDeviceResult(ErrorCode errorCode, ExtraData extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }

    @Override
    public boolean isSuccessful() {
        // Only SUCCESS counts; FAILURE, INVALID and TIMEOUT all report false.
        return getErrorCode() == ErrorCode.SUCCESS;
    }
}
