/*
 * Stand-in for the Facebook SDK's login API (com.facebook.android:facebook-login; its POMs name their
 * Android dependencies as jars, which do not resolve). See LoginManager.
 */
package com.facebook;

/** A signed-in user's token: the user id and the token string. */
public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
