/*
 * Holds one set of authorization tokens and the identifiers that came with them, plus the
 * wall-clock time the object was created. The constructor fills every token field, and each setter
 * can later replace a single value. Instances are therefore mutable, and every holder of a
 * reference sees the changes. toString prints every field, token values included, under the prefix
 * CacheAuthData.
 */
package com.galdarix.uhome.uplus.foundation.user.impl;

import com.galdarix.uhome.uplus.foundation.user.AuthData;

public class AuthDataImpl implements AuthData {


    /**
     * The initializer runs before the constructor body, so each new instance records
     * System.currentTimeMillis in epoch milliseconds. setCreateTime can overwrite this value.
     */
    private long             createTime = System.currentTimeMillis(); // 创建时间
    private String           accessToken; // 认证Token
    /**
     * Kept as a String rather than a number, so callers must parse it before doing any arithmetic.
     */
    private String           expirationInSeconds; // 有效过期时间
    private String           refreshToken; // 刷新token
    private String           scope; // 服务范围Scope
    private String           tokenType; // 授权Token类型
    private String           uHomeToken; // UHome平台Token
    private String           uHomeUserId; // UHome平台UserId
    private String           ucUserId; // UC平台UserId
    private String identify;
    private String           zoneInfo;

    /**
     * The constructor takes ten String parameters in a row, and swapping two arguments still
     * compiles, so call sites must follow this exact order. createTime is not a parameter and
     * keeps the construction time.
     */
    public AuthDataImpl(String accessToken, String expirationInSeconds, String refreshToken, String scope, String tokenType, String uHomeToken, String uHomeUserId,
            String ucUserId, String identify, String zoneInfo) {
        this.accessToken = accessToken;
        this.expirationInSeconds = expirationInSeconds;
        this.refreshToken = refreshToken;
        this.scope = scope;
        this.tokenType = tokenType;
        this.uHomeToken = uHomeToken;
        this.uHomeUserId = uHomeUserId;
        this.ucUserId = ucUserId;
        this.identify = identify;
        this.zoneInfo = zoneInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpirationInSeconds() {
        return expirationInSeconds;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUHomeToken() {
        return uHomeToken;
    }

    public String getUHomeUserId() {
        return uHomeUserId;
    }

    public String getUcUserId() {
        return ucUserId;
    }

    public String getIdentify() {
        return identify;
    }

    public String getZoneInfo() {
        return zoneInfo;
    }


    /**
     * Accepts any long with no range check, so zero or negative values are stored as given.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpirationInSeconds(String expirationInSeconds) {
        this.expirationInSeconds = expirationInSeconds;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setuHomeToken(String uHomeToken) {
        this.uHomeToken = uHomeToken;
    }

    public void setuHomeUserId(String uHomeUserId) {
        this.uHomeUserId = uHomeUserId;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setZoneInfo(String zoneInfo) {
        this.zoneInfo = zoneInfo;
    }

    @Override
    public String toString() {
        // The output contains the access, refresh and UHome tokens verbatim. Null string fields
        // print as 'null' inside quotes: a null scope gives scope='null', which reads the same as
        // the literal text null.
        return "CacheAuthData{" +
                "createTime=" + createTime +
                ", accessToken='" + accessToken + '\'' +
                ", expirationInSeconds='" + expirationInSeconds + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", scope='" + scope + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", uHomeToken='" + uHomeToken + '\'' +
                ", uHomeUserId='" + uHomeUserId + '\'' +
                ", ucUserId='" + ucUserId + '\'' +
                ", identify='" + identify + '\'' +
                ", zoneInfo='" + zoneInfo + '\'' +
                '}';
    }
}
