package com.galdarix.uhome.uplus.seasia.utils;

import android.os.Build;

import com.galdarix.uhome.uplus.seasia.baseinit.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Work-arounds for faults of the system and of third-party modules, applied once at the start.
 */
public class SysAndThirdModuleBugFixUtil {

    public static void fixIssue() {
        hideHiddenApiWarning();
    }

    /**
     * Android 9 shows a "Detected problems with API compatibility" dialog to apps whose modules
     * reach hidden APIs; marking the warning as shown keeps it away.
     */
    private static void hideHiddenApiWarning() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (Throwable e) {
            Log.logger().warn("hideHiddenApiWarning failed: " + e);
        }
    }
}
