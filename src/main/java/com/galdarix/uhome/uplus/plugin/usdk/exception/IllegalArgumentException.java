package com.galdarix.uhome.uplus.plugin.usdk.exception;

import org.json.JSONObject;

/**
 * The arguments of a uSDK device action are missing or wrong; answered as 900003.
 */
public class IllegalArgumentException extends RuntimeException {
    private final JSONObject arguments;

    public IllegalArgumentException(JSONObject arguments) {
        super("illegal arguments: " + arguments);
        this.arguments = arguments;
    }

    public JSONObject getArguments() {
        return arguments;
    }
}
