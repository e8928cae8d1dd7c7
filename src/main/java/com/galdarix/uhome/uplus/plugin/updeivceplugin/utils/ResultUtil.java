/*
 * Factory of UpDevicePluginResult values. A success carries "000000", a fixed text and the data. A
 * failure carries a code and a short text with null data, and writes the longer detail to the log.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;

public class ResultUtil {
    public static final String SUCCESS_CODE = "000000";
    public static final String SUCCESS_INFO = "操作成功";
    public static final String FAILURE_CODE = "900000";
    public static final String FAILURE_INFO = "操作失败";

    public static <T> UpDevicePluginResult<T> createResult(String retCode, String retInfo, T retData) {
        return new UpDevicePluginResult<>(retCode, retInfo, retData);
    }

    public static <T> UpDevicePluginResult<T> createSuccessResult(T retData) {
        return createResult(SUCCESS_CODE, SUCCESS_INFO, retData);
    }

    public static <T> UpDevicePluginResult<T> defaultSuccessResult() {
        // Success with null data, for actions that have nothing to answer beyond the code.
        return createSuccessResult(null);
    }

    /**
     * The detail goes to the log; the caller gets the code and its short text.
     */
    public static <T> UpDevicePluginResult<T> createFailureResult(String retCode, String retInfo, String detail) {
        Log.logger().warn("failure {} {}: {}", retCode, retInfo, detail);
        return createResult(retCode, retInfo, null);
    }

    /**
     * Failure with the generic 900000 code and text, for callers that have only a detail message.
     */
    public static <T> UpDevicePluginResult<T> createFailureResult(String detail) {
        return createFailureResult(FAILURE_CODE, FAILURE_INFO, detail);
    }
}
