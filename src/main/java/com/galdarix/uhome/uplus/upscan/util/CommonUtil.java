package com.galdarix.uhome.uplus.upscan.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galdarix.uhome.uplanguage.UpLanguageInjection;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the scanner: its localised texts, the screen size, the system bar insets and the
 * click events of the scan page.
 */
public class CommonUtil {

    private static final String MODULE_NAME = "scan_native";
    private static final String EVENT_DEVICE_BIND_CLICK = "DeviceBind_Click";

    /**
     * The localised text of key, or defText when there is none.
     */
    public static String localization(String key, String defText) {
        return UpLanguageInjection.INSTANCE.localization(MODULE_NAME, key, defText);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * On Android 15 and later (with a target of 15 or later) pages are drawn edge to edge: the
     * content gets the side and bottom insets as padding and extends under the status bar.
     */
    public static void setSystemBarPadding(Activity act) {
        if (act.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = act.findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(insets.left, 0, insets.right, insets.bottom);
                return windowInsets;
            });
        }
    }

    /**
     * Reports a click on the scan page: what was clicked and, where given, what it was about.
     */
    public static void traceDeviceBindClick(String contentType, String label) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("category", "scan");
        attrs.put("content_type", contentType);
        if (label != null && !label.isEmpty()) {
            attrs.put("label", label);
        }
        UpEventTrace.trace(EVENT_DEVICE_BIND_CLICK, attrs);
    }
}
