/*
 * Keeps a process-wide on/off flag and one LogSink in volatile static fields, so a value set on
 * one thread is visible to readers on others; UpLogSettings.setUserId and UpLoggerManager's
 * exception and file queries read both.
 */
package com.galdarix.uhome.uplog.core;

public final class LogRouter {
    private static volatile boolean enabled = false;
    private static volatile LogSink sink = null;

    private LogRouter() {}

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setSink(LogSink s) {
        sink = s;
    }

    public static LogSink getSink() {
        return sink;
    }
}
