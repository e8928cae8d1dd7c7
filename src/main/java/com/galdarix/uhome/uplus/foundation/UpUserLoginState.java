package com.galdarix.uhome.uplus.foundation;

/**
 * Session state of the user domain.
 */
public enum UpUserLoginState {
    LOGGING_IN,
    LOGGED_IN,
    LOGGING_OUT,
    LOGGED_OUT
}
