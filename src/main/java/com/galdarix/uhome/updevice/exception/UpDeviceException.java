/*
 * Runtime exception that carries the same fields as a failed UpDeviceResult: error code, extra
 * data, extra code and extra info. Its constructors either take those values directly, default the
 * error code to FAILURE, or copy every field from a result, and two nested subclasses fill them in
 * for invalid requests.
 */
package com.galdarix.uhome.updevice.exception;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import java.util.Arrays;

/**
 * 设备操作异常，携带与 UpDeviceResult 相同的错误码、附带数据、附加结果码与说明。
 */
public class UpDeviceException extends RuntimeException {

    private final UpDeviceResult.ErrorCode errorCode;
    private final Object extraData;
    private final String extraCode;
    private final String extraInfo;

    public UpDeviceException(UpDeviceResult.ErrorCode errorCode, Object extraData, String extraCode, String extraInfo) {
        // The message joins extraCode and extraInfo with a colon, e.g. code E01 and info busy give
        // 'E01:busy'; a null in either part prints as 'null'.
        super(extraCode + ":" + extraInfo);
        this.errorCode = errorCode;
        this.extraData = extraData;
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    public UpDeviceException(String extraCode, String extraInfo) {
        // Uses the FAILURE error code and no extra data.
        this(UpDeviceResult.ErrorCode.FAILURE, null, extraCode, extraInfo);
    }

    public UpDeviceException(UpDeviceResult<?> result) {
        // Every field is copied from the result, so the result must be non-null for its getters to
        // be called.
        this(result.getErrorCode(), result.getExtraData(), result.getExtraCode(), result.getExtraInfo());
    }

    public UpDeviceResult.ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object getExtraData() {
        return extraData;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 缺少必需的参数。
     */
    public static class MissingParamsException extends UpDeviceException {
        public MissingParamsException(String... keys) {
            // These subclasses pass no extra code, so MissingParamsException("a", "b") has the
            // message 'null:缺少参数: [a, b]' and the error code INVALID.
            super(UpDeviceResult.ErrorCode.INVALID, null, null, "缺少参数: " + Arrays.toString(keys));
        }
    }

    /**
     * 工具不支持的动作。
     */
    public static class UnknownActionException extends UpDeviceException {
        public UnknownActionException(String action) {
            // The action is quoted in the text, so an empty action shows as '' rather than
            // disappearing from the message.
            super(UpDeviceResult.ErrorCode.INVALID, null, null, "不支持的动作: '" + action + "'");
        }
    }
}
