/*
 * Holds two static helpers used by Google-related screens. One makes an activity draw edge to edge
 * under a transparent, light-styled status bar. The other looks up a localized string in the
 * "voice_native" namespace.
 */
package com.galdarix.uhome.seasia.google.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.galdarix.uhome.uplanguage.UpLanguageInjection;

public class CommonUtil {

    /**
     * 配置状态栏
     */
    public static void handleSystemBar(Activity activity) {
        // The layout flags let content draw behind the status bar, and LIGHT_STATUS_BAR asks for
        // dark status icons.
        activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        // setNavigationBarContrastEnforced is applied only when both the app's target SDK and the
        // running device are at VANILLA_ICE_CREAM or later.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    public static String localization(String key, String value) {
        // The key and value are passed straight through, with "voice_native" fixed as the first
        // argument.
        return UpLanguageInjection.INSTANCE.localization("voice_native", key, value);
    }

}
