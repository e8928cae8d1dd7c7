/*
 * Holds the two strings of an error reply, error and errorDescription. UserApi.RespBody carries
 * its own error and error_description fields instead of using this class.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * An error answer of the user centre.
 */
public class ErrorRespData {
    private String error;
    private String errorDescription;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
