package com.galdarix.uhome.uplus.plugin.usdk.exception;

import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;

/**
 * A uSDK device action that cannot run; BasePluginAction answers its error.
 */
public class ApiException extends RuntimeException {
    private final PluginError error;

    public ApiException(PluginError error) {
        super(error.getCode() + ": " + error.getInfo());
        this.error = error;
    }

    public PluginError getError() {
        return error;
    }
}
