/*
 * Sends each log line to Android logcat after mapping the log level to a logcat priority.
 */
package com.galdarix.uhome.uplog;

import android.util.Log;

import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.UpLogPrinter;

/**
 * 输出到 logcat。
 */
class AndroidPrinter implements UpLogPrinter {

    @Override
    public void printLog(UpLogLevel level, String tag, String msg) {
        Log.println(toPriority(level), tag, msg);
    }

    /**
     * TRACE maps to VERBOSE, and DEBUG, INFO and WARN map to their logcat counterparts. Every
     * other level, ERROR and NONE included, falls to the default and prints at ERROR priority.
     */
    private static int toPriority(UpLogLevel level) {
        switch (level) {
            case TRACE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
