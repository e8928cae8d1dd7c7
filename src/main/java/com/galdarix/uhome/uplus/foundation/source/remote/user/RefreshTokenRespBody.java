/*
 * Holds the five string fields of a token refresh reply, named in snake case as access_token,
 * refresh_token, token_type, scope and expires_in, with matching getters and setters.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * The user centre's answer to a token refresh.
 */
public class RefreshTokenRespBody {
    private String access_token;
    private String refresh_token;
    private String token_type;
    private String scope;
    /**
     * Kept as a String, so a caller that needs a number must parse it and handle null or
     * non-numeric text; for example "3600" parses to 3600.
     */
    private String expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }
}
