/*
 * Singleton that reads the app's own package info and manifest meta-data through AppContext's
 * Context, asking the PackageManager again on every call. Failed lookups return null from the two
 * raw getters, and the typed getters turn that into 0, null or the caller's default. getServerEnv
 * maps the SVR_ENVIRONMENT string onto a ServerEnv constant.
 */
package com.galdarix.uhome.upbase.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.config.ServerEnv;

/**
 * 应用的包信息与清单 meta-data：APP_ID、APP_KEY、APP_CHANNEL、SVR_ENVIRONMENT。
 */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo() {
        Context context = AppContext.getContext();
        try {
            // Flags 0 asks for basic package info only; any exception, including one from a null
            // Context, yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // versionCode is the 32-bit code, and a failed lookup reads as 0.
        return info == null ? 0 : info.versionCode;
    }

    public long getLongVersionCode() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return 0L;
        }
        // From Android P on, the full long code is returned, with the major part in its upper 32
        // bits; before P only the int versionCode exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public Bundle getAppMetaData() {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 数值型的 meta-data 也以字符串返回；没有该键时返回 defVal。
     */
    public String getMetaDataByKey(String key, String defVal) {
        Bundle metaData = getAppMetaData();
        if (metaData == null || !metaData.containsKey(key)) {
            return defVal;
        }
        // Bundle.get returns the stored object, so a boolean true becomes "true".
        Object value = metaData.get(key);
        // A key present with a null value also yields defVal.
        return value == null ? defVal : String.valueOf(value);
    }

    public String getAppId() {
        return getMetaDataByKey("APP_ID", null);
    }

    public String getAppKey() {
        return getMetaDataByKey("APP_KEY", null);
    }

    public String getAppChannel() {
        return getMetaDataByKey("APP_CHANNEL", null);
    }

    /**
     * SVR_ENVIRONMENT 与各环境的类型名逐一比较；没有或不匹配时为 EV_UNKNOWN。
     */
    public ServerEnv getServerEnv() {
        String type = getMetaDataByKey("SVR_ENVIRONMENT", null);
        // Constants are tried in declaration order, and the first whose type equals the string
        // wins.
        for (ServerEnv env : ServerEnv.values()) {
            if (TextUtils.equals(type, env.getType())) {
                return env;
            }
        }
        return ServerEnv.EV_UNKNOWN;
    }
}
