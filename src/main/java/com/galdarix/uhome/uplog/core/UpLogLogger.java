/*
 * Supplies the logging module's own slf4j logger. Before initialize runs it falls back to the
 * default logger, and afterwards it returns the logger tagged [UpLog].
 */
package com.galdarix.uhome.uplog.core;

import org.slf4j.Logger;

/**
 * 日志模块自身的 logger。初始化前使用默认 logger。
 */
public final class UpLogLogger {
    private static volatile Logger logger;

    private UpLogLogger() {
    }

    public static void initialize() {
        logger = UpLoggerManager.getInstance().createLogger("[UpLog]");
    }

    public static Logger logger() {
        // Copies the volatile field once so the null check and the return see the same value.
        Logger current = logger;
        return current != null ? current : UpLoggerManager.getDefaultLogger();
    }
}
