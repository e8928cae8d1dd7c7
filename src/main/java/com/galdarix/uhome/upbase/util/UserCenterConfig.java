/*
 * Reads three user-center settings from manifest meta-data through AppInfo, each null when its key
 * is absent. Nothing is cached, so every call asks the PackageManager again.
 */
package com.galdarix.uhome.upbase.util;

/**
 * 用户中心的地址与客户端凭据，取自清单 meta-data。
 */
public final class UserCenterConfig {
    private UserCenterConfig() {
    }

    public static String getUrl() {
        return AppInfo.getInstance().getMetaDataByKey("USER_CENTER_URL", null);
    }

    public static String getClientId() {
        return AppInfo.getInstance().getMetaDataByKey("USER_CENTER_CLIENT_ID", null);
    }

    public static String getSecret() {
        return AppInfo.getInstance().getMetaDataByKey("USER_CENTER_SECRET", null);
    }
}
