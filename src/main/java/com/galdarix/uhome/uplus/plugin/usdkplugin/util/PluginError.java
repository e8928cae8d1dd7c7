/*
 * Lists the plugin's own result codes, each a six-digit code string with a short English name.
 * SUCCESS uses "000000", and the error codes are in the 900000 and 999999 range.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

public enum PluginError {
    SUCCESS("000000", "success"),
    USDK_ERROR("900000", "usdk operate error"),
    PARAM_ERROR("900003", "param error"),
    NO_DEVICE("900005", "no usdk device"),
    NO_SCANNER_DEVICE("900006", "no scanner device"),
    EXCEPTION("900007", "run exception"),
    UNKNOWN_ERROR("999999", "unknown error");
    String name;
    String errorCode;

    /**
     * The constructor takes the code first and the name second, which is the reverse of the field
     * declaration order, so check the order when adding a constant.
     */
    private PluginError(String code, String name) {
        errorCode = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getErrorCode(){
        return errorCode;
    }
}
