/*
 * Decides whether the app should draw dark, using two stored preferences and the system night-mode
 * bits from the Context configuration. isDarkTheme checks isFollowSystem first: when following is
 * off, the stored manual flag decides; when it is on, the configuration's uiMode is read, but only
 * on Android 10 (Q) and later.
 */
package com.galdarix.uhome.pushui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.galdarix.uhome.uplus.storage.UpStorageInjection;

public class ThemeUtils {
    /**
     * 手动设置的深色模式状态的存储键
     */
    public static final String APP_MANUAL_DARK = "app_manual_dark";

    /**
     * 是否跟随系统深色模式的存储键
     */
    public static final String APP_FOLLOW_SYSTEM = "app_follow_system";

    /**
     * 判断是否是深色皮肤模式
     * @return
     */
    public static boolean isDarkTheme(Context context) {
        boolean result = false;
        try {
            if(context == null) {
                return false;
            }

            // The manual choice wins even on devices older than Q, because the SDK check is
            // reached only when following the system.
            if (!isFollowSystem()) {
                return UpStorageInjection.INSTANCE.getStorage().getBooleanValue(APP_MANUAL_DARK, false);
            }

            if (isSystemDarkModeSupported()) {
                // Masking keeps only the night bits of uiMode, so UNDEFINED or NO both give false.
                // A storage or resource exception also falls through to false.
                result = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 判断是否跟随系统深色模式
     * @return
     */
    public static boolean isFollowSystem() {
        boolean result = false;
        try {
            // A missing key or a storage exception both give false, which sends isDarkTheme to the
            // manual-flag path.
            return UpStorageInjection.INSTANCE.getStorage().getBooleanValue(APP_FOLLOW_SYSTEM, false);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 是否支持系统深色模式
     * @return
     */
    public static boolean isSystemDarkModeSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    /**
     * 获取当前系统深色皮肤模式值
     * @param context
     * @return 不支持或context为空时返回-1
     */
    public static int getCurrentNightModeValue(Context context) {
        // -1 is outside the masked night values, so a caller can tell "unknown" from
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_YES.
        if (context == null || !isSystemDarkModeSupported()) {
            return -1;
        }

        return context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
    }
}
