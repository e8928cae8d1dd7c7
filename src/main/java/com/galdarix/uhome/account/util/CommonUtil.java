/*
 * Static helpers that read package facts and manifest meta-data through PackageManager and format
 * the current time. Lookup failures return fixed defaults (0, null, an empty string or "0.0.0")
 * instead of throwing, so callers check the value rather than catch.
 */
package com.galdarix.uhome.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * A null or empty pkgName means the caller's own package. A null context or an unknown package
     * returns 0, which cannot be told apart from a real 0.
     */
    public static int getAppVersionCode(Context mContext, String pkgName) {
        if (mContext == null) {
            return 0;
        } else {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi;

            try {
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = mContext.getPackageName();
                }
                pi = pm.getPackageInfo(pkgName, 0);
                return pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
    }
    /**
     * Context must not be null. The result is null when the package is not found or declares no
     * meta-data.
     */
    public static Bundle getManifestBundle(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    /**
     * Returns an empty string when the bundle or the key is absent; a present value is cast to
     * String.
     */
    public static String getMeteData(Context mContext, String metedata) {
        String info = "";
        Bundle metaData = CommonUtil.getManifestBundle(mContext);
        if (metaData != null) {
            Object obj = metaData.get(metedata);
            if(obj!=null){
                info=(String)obj;
            }
        }
        return info;
    }
    public static String getTime() {
        Date now = new Date();
        // Uses the device time zone and a US locale so digits stay ASCII, giving 23 characters
        // with milliseconds for a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return dateFormat.format(now);
    }
    public static String getTimeString() {
        Date now = new Date();
        // Same instant as 17 digits with no separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return dateFormat.format(now);
    }
    public static String getAppVersionName(Context context, String pkgName){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        // Returned when the package is not found.
        String appVersionName = "0.0.0";
        try {
            pi = pm.getPackageInfo(pkgName, 0);
            appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return appVersionName;
    }
}
