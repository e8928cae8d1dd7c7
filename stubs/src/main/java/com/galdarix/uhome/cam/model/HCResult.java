package com.galdarix.uhome.cam.model;

/**
 * Stand-in for the camera SDK's failure result (the camera SDK is not served): code and message.
 */
public class HCResult {
    private final int code;
    private final String message;

    public HCResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HCResult{code=" + code + ", message='" + message + "'}";
    }
}
