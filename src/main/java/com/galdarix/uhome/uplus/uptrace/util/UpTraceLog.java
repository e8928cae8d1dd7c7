/*
 * Holds the module logger: until initialize runs, logger() returns the default logger instead of
 * the tagged one.
 */
package com.galdarix.uhome.uplus.uptrace.util;

import android.app.Application;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * uptrace 模块的 logger；initialize 之前使用默认 logger。
 */
public class UpTraceLog {
    private static volatile Logger logger;

    public static void initialize(Application application) {
        logger = UpLoggerManager.getInstance().createLogger("[UpTrace]");
    }

    public static Logger logger() {
        // A single volatile read keeps the check and the returned value consistent.
        Logger current = logger;
        return current != null ? current : UpLoggerManager.getDefaultLogger();
    }
}
