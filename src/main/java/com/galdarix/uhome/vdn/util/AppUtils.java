/*
 * Reads the app's own version name and code from PackageManager through one shared lookup that
 * turns any exception into null.
 */
package com.galdarix.uhome.vdn.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本信息；取不到时版本名为 null、版本号为 0。
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
