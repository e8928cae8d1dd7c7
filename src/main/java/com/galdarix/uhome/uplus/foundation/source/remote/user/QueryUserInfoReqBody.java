/*
 * Wraps one access token string. The no-argument constructor leaves it null, and the one-argument
 * constructor stores the given token as is.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * Asks for the user of a token.
 */
public class QueryUserInfoReqBody {
    public QueryUserInfoReqBody() {
    }

    public QueryUserInfoReqBody(String accessToken) {
        this.accessToken = accessToken;
    }

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
