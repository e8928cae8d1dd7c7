package com.galdarix.uhome.uplus.plugin.usdk.error;

/**
 * Failures of the uSDK device actions, with the code and text the caller gets.
 */
public enum PluginError {
    DEVICE_NOT_FOUND("900005", "no usdk device"),
    COMMAND_NAME_NULL("900003", "command name is null"),
    COMMAND_VALUE_NULL("900003", "command value is null"),
    COMMAND_USDKARGUMENTS_NULL("900003", "command arguments are null"),
    MAP_BEAUTIFYDATA_NULL("900000", "map beautify data is null");

    private final String code;
    private final String info;

    PluginError(String code, String info) {
        this.code = code;
        this.info = info;
    }

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
