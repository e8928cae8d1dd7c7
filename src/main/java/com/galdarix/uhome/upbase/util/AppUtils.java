/*
 * Static facade over app-level info. Package, version and meta-data lookups delegate to the
 * AppInfo singleton, client id to ClientId, and device identifier to AndroidIdHelper with the
 * global AppContext. User-center settings come from UserCenterConfig, and debug and gray-mode
 * flags are kept in AppProperties. Each deprecated Context overload ignores its context and
 * forwards to the matching no-argument method. The current activity is fetched by reflection.
 */
package com.galdarix.uhome.upbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.config.ServerEnv;

/**
 * final with a private constructor, so the class is only a holder for static methods.
 */
public final class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    private AppUtils() {

    }

    /**
     * The context argument is never read here or in the other deprecated overloads. Passing null
     * behaves the same as passing a real context.
     */
    @Deprecated
    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo();
    }

    public static PackageInfo getPackageInfo() {
        return AppInfo.getInstance().getPackageInfo();
    }

    @Deprecated
    public static int getVersionCode(Context context) {
        return getVersionCode();
    }

    public static int getVersionCode() {
        return AppInfo.getInstance().getVersionCode();
    }

    @Deprecated
    public static long getLongVersionCode(Context context) {
        return getLongVersionCode();
    }

    public static long getLongVersionCode() {
        return AppInfo.getInstance().getLongVersionCode();
    }

    @Deprecated
    public static String getVersionName(Context context) {
        return getVersionName();
    }

    public static String getVersionName() {
        return AppInfo.getInstance().getVersionName();
    }

    @Deprecated
    public static Bundle getAppMetaData(Context context) {
        return getAppMetaData();
    }

    public static Bundle getAppMetaData() {
        return AppInfo.getInstance().getAppMetaData();
    }

    @Deprecated
    public static String getMetaDataByKey(Context context, String key) {
        return getMetaDataByKey(key);
    }

    /**
     * Missing keys come back as null through the two-argument overload.
     */
    public static String getMetaDataByKey(String key) {
        return getMetaDataByKey(key, null);
    }

    @Deprecated
    public static String getMetaDataByKey(Context context, String key, String defVal) {
        return getMetaDataByKey(key, defVal);
    }

    public static String getMetaDataByKey(String key, String defVal) {
        return AppInfo.getInstance().getMetaDataByKey(key, defVal);
    }

    @Deprecated
    public static String getAppId(Context context) {
        return getAppId();
    }

    public static String getAppId() {
        return AppInfo.getInstance().getAppId();
    }

    @Deprecated
    public static String getAppKey(Context context) {
        return getAppKey();
    }

    public static String getAppKey() {
        return AppInfo.getInstance().getAppKey();
    }

    @Deprecated
    public static String getAppChannel(Context context) {
        return getAppChannel();
    }

    public static String getAppChannel() {
        return AppInfo.getInstance().getAppChannel();
    }

    @Deprecated
    public static ServerEnv getServerEnv(Context context) {
        return getServerEnv();
    }

    public static ServerEnv getServerEnv() {
        return AppInfo.getInstance().getServerEnv();
    }

    @Deprecated
    public static String getClientId(Context context) {
        return getClientId();
    }

    public static String getClientId() {
        return ClientId.getInstance().get();
    }

    /**
     * Follows AndroidIdHelper's rules with the global context: "" in guest mode, otherwise a
     * stored or freshly computed hash, or the ClientId fallback.
     */
    public static String getDeviceIdentifier() {
        return AndroidIdHelper.getDeviceIdentifier(AppContext.getContext());
    }

    public static String getUserCenterUrl() {
        return UserCenterConfig.getUrl();
    }

    public static String getUserCenterClientId() {
        return UserCenterConfig.getClientId();
    }

    public static String getUserCenterSecret() {
        return UserCenterConfig.getSecret();
    }

    /**
     * Reads "is_app_debug", which defaults to false until setDebug stores a value. The gray-mode
     * pair below works the same way under "is_app_grey_mode", and readers and writers must use
     * that exact spelling.
     */
    public static boolean isDebug() {
        return AppProperties.getBoolean("is_app_debug", false);
    }

    public static void setDebug(boolean debug) {
        AppProperties.putBoolean("is_app_debug", debug);
    }

    public static boolean isGrayMode() {
        return AppProperties.getBoolean("is_app_grey_mode", false);
    }

    public static void setGrayMode(boolean grayMode) {
        AppProperties.putBoolean("is_app_grey_mode", grayMode);
    }

    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            // Looks up the lifecycle class by name, so this module has no compile-time dependency
            // on it. A missing class or method, or an exception from the target, is logged and
            // gives null.
            Class<?> aClass = Class.forName("com.galdarix.uhome.uplus.util.ActivityLifecycle");
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object instance = aClass.getMethod("getInstance").invoke(aClass);
            Object currentActivity = aClass.getMethod("getCurrentActivity").invoke(instance);
            // The instanceof check also rejects a null result, so activity stays null when nothing
            // is in the foreground.
            if (currentActivity instanceof Activity) {
                activity = (Activity) currentActivity;
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentActivityInstance: " + e.getMessage(), e);
        }
        return activity;
    }

}
