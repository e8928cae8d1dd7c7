/*
 * Lays an activity's content out under a transparent status bar whose icons are drawn dark.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a screen out under a transparent status bar with dark status icons.
 */
public class StatusBarUtils {

    public static void setStatusBarHide(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status flag would stop setStatusBarColor from taking effect, so it is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only applies while the window draws the system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE puts content under the bar with steady insets, and
        // LIGHT_STATUS_BAR turns the icons dark.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
