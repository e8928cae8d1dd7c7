package com.galdarix.uhome.uplus.lite.hainer.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window

object StatusBarUtils {

    /** The content view keeps clear of the system bars. */
    @JvmStatic
    fun setSystemBarPadding(activity: Activity) {
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        content.fitsSystemWindows = true
    }

    /** No contrast scrim behind a transparent navigation bar (API 29+). */
    @JvmStatic
    fun setNavigationBarContrastEnforced(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.window.isNavigationBarContrastEnforced = false
        }
    }

    /**
     * The status bar's colour, with dark icons when dark is false (light bar) and light icons when
     * it is true.
     */
    @JvmStatic
    fun darkModeForM(activity: Activity, window: Window, dark: Boolean, statusBarColor: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.isFinishing) {
            return
        }
        window.statusBarColor = statusBarColor
        val decor = window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
