/*
 * Shared page helpers: one lays the activity out edge to edge under a transparent status bar with
 * dark status icons, the other looks up localized text in the voice_native namespace, falling back
 * to the given default.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.galdarix.uhome.uplanguage.UpLanguageInjection;

/**
 * 通用公共类
 */
public class CommonUtil {

    /**
     * 适配状态栏和导航栏
     *
     * @param activity 当前页面
     */
    public static void handleSystemBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The navigation bar contrast scrim is turned off only when both the app's target SDK and
        // the running OS are at API 35 or above; otherwise the system default stays.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            (activity.getWindow()).setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * 通用多语言获取
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 多语言结果
     */
    public static String localization(String key, String defaultValue) {
        return UpLanguageInjection.INSTANCE.localization("voice_native", key, defaultValue);
    }
}
