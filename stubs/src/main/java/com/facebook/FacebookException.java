/*
 * Stand-in for the Facebook SDK's login API (com.facebook.android:facebook-login; its POMs name their
 * Android dependencies as jars, which do not resolve). See LoginManager.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
