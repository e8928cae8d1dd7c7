/*
 * Contract for reading app, device, display and configuration facts and for measuring and clearing
 * the app cache. UpAppInfoPluginManager builds a default implementation in init and lets callers
 * swap in another through setiProvider.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.galdarix.uhome.uplus.cachemanage.ICleanCacheCallBack;

public interface IProvider {

    String getModel();

    String getBrand();

    String getAppId();

    String getAppKey();

    String getClientId();

    String getDeviceIdentifier();

    String getUserCenterClientId();

    String getVersionName();

    String getUserCenterSecret();

    String getUserCenterUrl();

    boolean isGrayMode();

    boolean getTestMode();

    String getServerEnv();

    /**
     * The caller passes a DisplayMetrics buffer for the implementation to fill; in the default
     * implementation the size comes from the app context's window manager.
     */
    int getWidthPixels(DisplayMetrics buffer,Activity activity);

    int getHeightPixels(DisplayMetrics buffer,Activity activity);

    String getBuildVersion();

    /**
     * 获取缓存大小的方法
     *
     * @param context 上下文
     * @return 缓存大小
     */
    long getCacheSize(Activity context);

    /**
     * 清理缓存的方法
     *
     * @param activity  上下文
     * @param isRefresh 传给清理方法的开关
     * @param callBack  回调
     */
    void cleanApplicationCache(Activity activity,boolean isRefresh, ICleanCacheCallBack callBack);

    /**
     * Reads an integer from this app's manifest meta-data and throws NameNotFoundException if the
     * package lookup fails.
     */
    int getPreview(Context context) throws PackageManager.NameNotFoundException;

    long getLongVersionCode();

    long getVersionCode();

    boolean isGuestMode();

    int getStatusBarHeight(Activity activity);

    int getNavigationBarHeight(Activity activity);

    float getDensityDpi(Activity activity);

    boolean osVersionGreaterAndroidPie();

    /**
     * 获取配置功能开关。
     *
     * @param key 开关键。
     * @return 开关键值。
     */
    Object optFunctionToggle(String key);
}
