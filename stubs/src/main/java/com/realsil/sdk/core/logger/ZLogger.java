/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): ZLogger, the SDK's
 * logger; it writes to android.util.Log under its tag when printing is on.
 */
package com.realsil.sdk.core.logger;

import android.util.Log;

public final class ZLogger {
    public static int GLOBAL_LOG_LEVEL = 1;
    private static String tag = "Realsil";
    private static boolean enabled = true;

    private ZLogger() {
    }

    public static void initialize(String logTag, boolean debugEnabled) {
        if (logTag != null) {
            tag = logTag;
        }
        enabled = debugEnabled;
    }

    public static void v(String msg) {
        if (enabled && GLOBAL_LOG_LEVEL <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String msg) {
        if (enabled && GLOBAL_LOG_LEVEL <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String msg) {
        if (enabled && GLOBAL_LOG_LEVEL <= Log.INFO) Log.i(tag, msg);
    }

    public static void w(String msg) {
        if (enabled && GLOBAL_LOG_LEVEL <= Log.WARN) Log.w(tag, msg);
    }

    public static void e(String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
