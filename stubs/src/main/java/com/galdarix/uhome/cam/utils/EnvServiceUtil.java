package com.galdarix.uhome.cam.utils;

/**
 * Stand-in for the camera SDK's account holder (the camera SDK is not served): the user id the
 * camera SDK is initialized for, "" until one is set.
 */
public class EnvServiceUtil {
    private static final EnvServiceUtil INSTANCE = new EnvServiceUtil();
    private volatile String userId = "";

    public static EnvServiceUtil getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }
}
