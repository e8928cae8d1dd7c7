/*
 * Text-valued result with two shortcuts that put the same text in both the data and the info,
 * leaving extraCode null.
 */
package com.galdarix.uhome.updevice.common;

/**
 * 数据为文本的设备操作结果。
 */
public class UpStringResult extends UpDeviceResult<String> {

    public UpStringResult(ErrorCode errorCode, String extraData) {
        super(errorCode, extraData);
    }

    public UpStringResult(ErrorCode errorCode, String extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }

    /**
     * 成功结果，文本即说明。
     */
    public static class UpSuccessResult extends UpStringResult {
        public UpSuccessResult(String info) {
            super(ErrorCode.SUCCESS, info, null, info);
        }
    }

    /**
     * 失败结果，文本即说明。
     */
    public static class UpFailureResult extends UpStringResult {
        public UpFailureResult(String info) {
            // For example new UpFailureResult("busy") holds FAILURE, data "busy", extraCode null
            // and extraInfo "busy", so isSuccessful is false.
            super(ErrorCode.FAILURE, info, null, info);
        }
    }
}
