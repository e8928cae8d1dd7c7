/*
 * Turns authentication data into a keyed argument set. Each setter passes one value through
 * makeNoneNull, stores it in the inherited argMap under a fixed string key, and returns this so
 * calls can be chained. create(AuthData) copies all ten fields from an AuthData in one chain,
 * while create() gives an empty instance to fill by hand.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.user.AuthData;

public class AuthDataArgs extends BaseArgs {

    /**
     * Keys under which the setters store values in argMap; any code that reads the map back must
     * use these same strings.
     */
    public static final String ARG_ACCESS_TOKEN = "arg-access-token";
    public static final String ARG_EXPIRATION_IN_SECONDS = "arg-expiration-in-seconds";
    public static final String ARG_REFRESH_TOKEN = "arg-refresh-token";
    public static final String ARG_SCOPE = "arg-scope";
    public static final String ARG_TOKEN_TYPE = "arg-token-type";
    public static final String ARG_UHOME_TOKEN = "arg-uhome-token";
    public static final String ARG_UHOME_USER_ID = "arg-uhome-user-id";
    public static final String ARG_UC_USER_ID = "arg-uc-user-id";
    /**
     * The identify and zone-info key strings have the same text as the matching keys in
     * UserInfoArgs.
     */
    public static final String ARG_IDENTIFY = "arg-identify";
    public static final String ARG_ZONEINFO = "arg-zoneInfo";

    public static AuthDataArgs create() {
        return new AuthDataArgs();
    }

    /**
     * Returns null rather than an empty instance when authData is null, so callers must check the
     * result. Otherwise each getter's result goes through its setter in the order listed, and
     * every key is written even when the source value is null, because the setters are called
     * without conditions.
     */
    public static AuthDataArgs create(AuthData authData) {
        if (authData == null) {
            return null;
        }
        return new AuthDataArgs()
                .setAccessToken(authData.getAccessToken())
                .setExpirationInSeconds(authData.getExpirationInSeconds())
                .setRefreshToken(authData.getRefreshToken())
                .setScope(authData.getScope())
                .setTokenType(authData.getTokenType())
                .setUHomeToken(authData.getUHomeToken())
                .setUHomeUserId(authData.getUHomeUserId())
                .setUcUserId(authData.getUcUserId())
                .setIdentify(authData.getIdentify())
                .setZoneInfo(authData.getZoneInfo());
    }

    public AuthDataArgs setAccessToken(String accessToken) {
        argMap.put(ARG_ACCESS_TOKEN, makeNoneNull(accessToken));
        return this;
    }

    /**
     * Takes the expiration as a string, as AuthData supplies it; no numeric parsing or range check
     * happens here.
     */
    public AuthDataArgs setExpirationInSeconds(String expiration) {
        argMap.put(ARG_EXPIRATION_IN_SECONDS, makeNoneNull(expiration));
        return this;
    }

    public AuthDataArgs setRefreshToken(String refreshToken) {
        argMap.put(ARG_REFRESH_TOKEN, makeNoneNull(refreshToken));
        return this;
    }

    public AuthDataArgs setScope(String scope) {
        argMap.put(ARG_SCOPE, makeNoneNull(scope));
        return this;
    }

    public AuthDataArgs setTokenType(String tokenType) {
        argMap.put(ARG_TOKEN_TYPE, makeNoneNull(tokenType));
        return this;
    }

    public AuthDataArgs setUHomeToken(String token) {
        argMap.put(ARG_UHOME_TOKEN, makeNoneNull(token));
        return this;
    }

    public AuthDataArgs setUHomeUserId(String userId) {
        argMap.put(ARG_UHOME_USER_ID, makeNoneNull(userId));
        return this;
    }

    public AuthDataArgs setUcUserId(String userId) {
        argMap.put(ARG_UC_USER_ID, makeNoneNull(userId));
        return this;
    }

    public AuthDataArgs setIdentify(String identify) {
        argMap.put(ARG_IDENTIFY, makeNoneNull(identify));
        return this;
    }

    public AuthDataArgs setZoneInfo(String zoneInfo) {
        argMap.put(ARG_ZONEINFO, makeNoneNull(zoneInfo));
        return this;
    }
}
