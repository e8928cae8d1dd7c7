/*
 * Carries user login data: user ID, token, identify value and family ID. Builder.build creates a
 * fresh object and writes each field through the static set...2 helpers, each of which returns the
 * value it just stored.
 */
package com.galdarix.uhome.usdk.api;

/**
 * uhome平台的用户登录信息
 */
public class uSDKUserInfo {

    public String userID;

    public String getUserID() {
        return userID;
    }

    public String userToken;

    public String getUserToken() {
        return userToken;
    }

    public int identify;

    public int getIdentify() {
        return identify;
    }

    public String familyId;

    public String getFamilyId() {
        return familyId;
    }

    public static class Builder {

        /**
         * Each call makes a new object, so one builder can produce several independent instances.
         */
        public uSDKUserInfo build() {
            uSDKUserInfo userInfo = new uSDKUserInfo();
            uSDKUserInfo.setUserID2(userInfo, userID);
            uSDKUserInfo.setUserToken2(userInfo, userToken);
            uSDKUserInfo.setFamilyId2(userInfo, familyId);
            uSDKUserInfo.setIdentify2(userInfo, identify);
            return userInfo;
        }

        public String userID;

        public Builder setUserID(String val) {
            userID = val;
            return this;
        }

        public String userToken;

        public Builder setUserToken(String val) {
            userToken = val;
            return this;
        }

        /**
         * Defaults to -1, so a built object whose identify was never set holds -1. A uSDKUserInfo
         * created directly with new holds 0.
         */
        public int identify = -1;

        public Builder setIdentify(int val) {
            identify = val;
            return this;
        }

        public String familyId;

        public Builder setFamilyId(String val) {
            familyId = val;
            return this;
        }

    }

    public static String setUserID2(uSDKUserInfo userInfo, String val) {
        userInfo.userID = val;
        return userInfo.userID;
    }

    public static String setUserToken2(uSDKUserInfo userInfo, String val) {
        userInfo.userToken = val;
        return userInfo.userToken;
    }

    public static int setIdentify2(uSDKUserInfo userInfo, int val) {
        userInfo.identify = val;
        return userInfo.identify;
    }

    public static String setFamilyId2(uSDKUserInfo userInfo, String val) {
        userInfo.familyId = val;
        return userInfo.familyId;
    }
}
