/*
 * Mutable holder for two strings, the service mode and the user-centre access token, both null
 * until set. UPlusKitUpCloudInit copies each into ApiServer's defaults.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upcloud;

/**
 * 云端请求模块的初始化参数。
 */
public class UPlusKitUpCloudParam {

    private String serviceMode;
    private String userCenterAccessToken;

    public String getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(String serviceMode) {
        this.serviceMode = serviceMode;
    }

    public String getUserCenterAccessToken() {
        return userCenterAccessToken;
    }

    public void setUserCenterAccessToken(String userCenterAccessToken) {
        this.userCenterAccessToken = userCenterAccessToken;
    }
}
