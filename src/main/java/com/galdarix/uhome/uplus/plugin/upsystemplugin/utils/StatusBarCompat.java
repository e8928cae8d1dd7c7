package com.galdarix.uhome.uplus.plugin.upsystemplugin.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Sets the colour of the status bar icons.
 */
public class StatusBarCompat {

    /**
     * type 0: dark icons on a light bar; type 1: light icons on a dark bar.
     */
    public static void setStatusBarStyle(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (type == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
