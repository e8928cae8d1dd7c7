package com.galdarix.uhome.usdk.api;

/**
 * uSDKStartInfo 启动信息．
 * 包括AppID, AppKey, UserID, UserToken, UserClientID等。
 *
 */
public class uSDKStartInfo {
    /**
     * 应用的AppID.
     */
    public String appID;
    /**
     * 应用的AppKey.
     */
    public String appKey;
    /**
     * 应用的SecretKey.
     */
    public String secretKey;
    /**
     * 当前登录用户的ID。
     */
    public String userID;
    /**
     * 当前用户对应的Token．
     */
    public String userToken;
    /**
     * 当前用户的Client ID。
     */
    public String userClientID;
    /**
     * 应用的GatewayKey.
     */
    public String gatewayKey;
    /**
     * 应用的GatewaySecret.
     */
    public String gatewaySecret;

    /**
     * 获取当前AppID
     *
     * @return String
     */
    public String getAppID() {
        // Returns the field as stored. An unset field reads as null.
        return this.appID;
    }

    /**
     * 获取当前AppKey
     *
     * @return String
     */
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * 获取当前GatewayKey
     *
     * @return String
     */
    public String getGatewayKey() {
        return this.gatewayKey;
    }

    /**
     * 获取当前GatewaySecret
     *
     * @return String
     */
    public String getGatewaySecret() {
        return this.gatewaySecret;
    }

    /**
     * 获取当前SecretKey
     *
     * @return String
     */
    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * 获取UserClientID
     *
     * @return String
     */
    public String getUserClientID() {
        return this.userClientID;
    }

    /**
     * 获取用户ID
     *
     * @return String
     */
    public String getUserID() {
        return this.userID;
    }

    /**
     * 获取用户Token
     *
     * @return String
     */
    public String getUserToken() {
        return this.userToken;
    }

    /**
     * 设置当前AppID
     *
     * @param appID AppID
     */
    public void setAppID(String appID) {
        // Stores the value unchanged without checks. The public field can also be written directly
        // with the same effect.
        this.appID = appID;
    }

    /**
     * 设置当前AppKey
     *
     * @param appKey AppKey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 设置当前GatewayKey
     *
     * @param gatewayKey gatewayKey
     */
    public void setGatewayKey(String gatewayKey) {
        this.gatewayKey = gatewayKey;
    }

    /**
     * 设置当前gatewaySecret
     *
     * @param gatewaySecret gatewaySecret
     */
    public void setGatewaySecret(String gatewaySecret) {
        this.gatewaySecret = gatewaySecret;
    }

    /**
     * 设置当前SecretKey
     *
     * @param secretKey SecretKey
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * 设置当前UserClientID
     *
     * @param userClientID UserClientID
     */
    public void setUserClientID(String userClientID) {
        this.userClientID = userClientID;
    }

    /**
     * 设置当前UserID
     *
     * @param userID UserID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 设置当前UserToken
     *
     * @param userToken UserToken
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "uSDKStartInfo{" +
                "appID='" + appID + '\'' +
                ", appKey='" + appKey + '\'' +
                ", secretKey='" + (secretKey == null ? null : "***") + '\'' +
                ", userID='" + userID + '\'' +
                ", userToken='" + (userToken == null ? null : "***") + '\'' +
                ", userClientID='" + userClientID + '\'' +
                ", gatewayKey='" + gatewayKey + '\'' +
                ", gatewaySecret='" + (gatewaySecret == null ? null : "***") + '\'' +
                '}';
    }
}
