package com.galdarix.uhome.usdk.base.exception;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * A failed SDK or cloud call, carrying its error.
 */
public class ApiException extends RuntimeException {

    private final uSDKError error;

    public ApiException(uSDKError error) {
        super(String.valueOf(error));
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
