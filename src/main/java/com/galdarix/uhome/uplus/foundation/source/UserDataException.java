package com.galdarix.uhome.uplus.foundation.source;

/**
 * An error answer of the user centre: HTTP code, error and its description.
 */
public class UserDataException extends RuntimeException {
    private final int code;
    private final String error;
    private final String errorDescription;

    public UserDataException(int code, String error, String errorDescription) {
        super(code + " " + error + ": " + errorDescription);
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * The access token is no longer valid.
     */
    public static class AccessTokenException extends UserDataException {
        public AccessTokenException(int code, String error, String errorDescription) {
            super(code, error, errorDescription);
        }
    }

    /**
     * The refresh token is no longer valid.
     */
    public static class RefreshTokenException extends UserDataException {
        public RefreshTokenException(int code, String error, String errorDescription) {
            super(code, error, errorDescription);
        }
    }
}
