/*
 * Mutable bean holding the user id, access token and an integer identity value used for remote
 * connection. Each field is null or 0 until set.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 远程连接用的用户信息。
 */
public class UpuSDKUserInfo {

    private String userId;
    private String accessToken;
    /**
     * Defaults to 0 when setIdentify is never called.
     */
    private int identify;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }
}
