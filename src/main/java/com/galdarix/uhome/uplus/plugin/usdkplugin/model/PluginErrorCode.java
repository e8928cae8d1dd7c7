/*
 * Fixed table pairing each plugin result with a six-digit code string and an English description,
 * from SUCCESS "000000" to UNKNOWN_ERROR "999999".
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model;

public enum PluginErrorCode {

    SUCCESS("000000", "success"),
    USDK_ERROR("900000", "usdk operate error"),
    PARAM_ERROR("900003", "param error"),
    NO_DEVICE("900005", "no usdk device"),
    NO_SCANNER_DEVICE("900006", "no scanner device"),
    EXCEPTION("900007", "run exception"),
    UNKNOWN_ERROR("999999", "unknown error");

    String code;
    String name;

    PluginErrorCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
