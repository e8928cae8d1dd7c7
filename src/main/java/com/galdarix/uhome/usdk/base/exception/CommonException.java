package com.galdarix.uhome.usdk.base.exception;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * A service that could not be set up, with the error that stopped it.
 */
public class CommonException extends Exception {

    private final uSDKError error;

    public CommonException(uSDKError error) {
        super(String.valueOf(error));
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
