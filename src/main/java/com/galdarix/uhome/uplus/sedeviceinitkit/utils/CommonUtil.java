/*
 * Helpers for the device kit's pages: a transparent status bar with dark icons, one scheduler
 * shared by every caller, and texts looked up in the "common_native" language namespace.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galdarix.uhome.upbase.rx.UpAndroidScheduler;
import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.uplanguage.UpLanguageInjection;

/**
 * Helpers of the device kit's pages: a see-through status bar, the schedulers its presenters run
 * on, and the shared localised texts.
 */
public class CommonUtil {

    /**
     * A single instance is created when the class loads and returned to every caller.
     */
    private static final UpScheduler SCHEDULER = new UpAndroidScheduler();

    public static void setStatusBarHide(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These are the same three layout flags and the same steps as
        // StatusBarUtils.setStatusBarHide, so both kinds of page get the same bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static UpScheduler getScheduler() {
        return SCHEDULER;
    }

    /**
     * defText is passed to the language module as the default for a key in the "common_native"
     * namespace.
     */
    public static String localizationCommon(String key, String defText) {
        return UpLanguageInjection.INSTANCE.localization("common_native", key, defText);
    }
}
