/*
 * Holds one shared slf4j logger. It starts as a plain LoggerFactory logger, and initialize swaps
 * in an UpLoggerManager logger of the same name.
 */
package com.galdarix.uhome.uplus.page.trace.util;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志管理器
 */
public final class PageTraceLog {

    private static final String LOGGER_NAME = "PageTrace#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize() {
        // compareAndSet lets only the first caller initialize; every later call, concurrent or
        // not, just logs and returns.
        if (!initialized.compareAndSet(false, true)) {
            logger().info("Already initialized !");
            return;
        }
        UpLoggerManager.initialize();
        logger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);
    }

    public static Logger logger() {
        return logger;
    }
}
