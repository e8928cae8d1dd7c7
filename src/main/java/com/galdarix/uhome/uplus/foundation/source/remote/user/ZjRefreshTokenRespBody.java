/*
 * Response bean wrapping a single nested TokenInfo, which holds the token strings, the user ids
 * and an expiresIn count. Callers read tokenInfo first and then its getters. The wrapper adds no
 * logic, so every check on the tokens falls to the caller.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * The tokens of a session.
 */
public class ZjRefreshTokenRespBody {
    /**
     * Stays null until setTokenInfo runs, so callers must check it before reading any token from
     * it.
     */
    private TokenInfo tokenInfo;

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Plain holder for one session's tokens and ids. Each field is independent and stored as
     * given; nothing links the access token to the refresh token or to either user id.
     */
    public static class TokenInfo {
        private String accountToken;
        /**
         * A primitive int, so it reads 0 when never set, which cannot be told apart from an
         * explicit zero. The unit is not fixed by this code.
         */
        private int expiresIn;
        private String refreshToken;
        private String scope;
        private String tokenType;
        private String uhomeAccessToken;
        private String uhomeUserId;
        private String uocUserId;

        public String getAccountToken() {
            return accountToken;
        }

        public void setAccountToken(String accountToken) {
            this.accountToken = accountToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getTokenType() {
            return tokenType;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public String getUhomeAccessToken() {
            return uhomeAccessToken;
        }

        public void setUhomeAccessToken(String uhomeAccessToken) {
            this.uhomeAccessToken = uhomeAccessToken;
        }

        public String getUhomeUserId() {
            return uhomeUserId;
        }

        public void setUhomeUserId(String uhomeUserId) {
            this.uhomeUserId = uhomeUserId;
        }

        public String getUocUserId() {
            return uocUserId;
        }

        public void setUocUserId(String uocUserId) {
            this.uocUserId = uocUserId;
        }
    }
}
