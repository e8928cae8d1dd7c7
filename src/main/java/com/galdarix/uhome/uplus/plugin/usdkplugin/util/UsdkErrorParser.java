/*
 * Maps uSDK error values to the plugin's success flag, message, code string and extended device
 * ID. A null error is reported with the plugin's USDK_ERROR values.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UsdkErrorParser {

    public static boolean isSuccess(uSDKError error) {
        // A null error counts as a failure, not a success.
        return error != null && error == uSDKError.RET_USDK_OK;
    }

    public static String getErrorInfo(uSDKError error) {
        if(error == null)
            return PluginError.USDK_ERROR.getName();

        return error.getDescription();
    }

    /**
     * An error whose numeric code equals RET_USDK_OK's code is reported as "000000". Any other
     * error gives its own numeric code as a string.
     */
    public static String getErrorCode(uSDKError error) {
        if(error == null)
            return PluginError.USDK_ERROR.getErrorCode();
        else if(error.getCode() == uSDKError.RET_USDK_OK.getCode())
            return PluginError.SUCCESS.getErrorCode();

        return String.valueOf(error.getCode());
    }

    public static String getErrorDeviceId(uSDKError error) {
        // Reads the "DEVICE_ID" extended value and returns "" when it is absent, so callers never
        // get null.
        return error.getExtended("DEVICE_ID") == null ? "" : error.getExtended("DEVICE_ID");
    }
}
