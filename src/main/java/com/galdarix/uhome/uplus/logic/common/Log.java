/*
 * Wraps one slf4j logger for the logic engine. The first initialize call creates it and sets the
 * flag; once the flag is set, later calls only log a notice and keep the existing logger. The
 * static error helpers call the stored logger directly, so initialize must have run before them.
 */
package com.galdarix.uhome.uplus.logic.common;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Обёртка над logger'ом
 */

public final class Log {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static final String LOGGER_NAME = "LogicEngine(2.1.14)#";

    private static Logger sLogger = null;

    public static void initialize() {
        initialize(true);
    }

    /**
     * @param ignored не используется
     */
    public static void initialize(boolean ignored) {
        if (initialized.get()) {
            logger().info("Already initialized !");
        } else {
            sLogger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);

            initialized.set(true);
        }
    }

    public static Logger logger() {
        return sLogger;
    }

    public static void error(Throwable throwable) {
        error(null, throwable);
    }

    public static void error(String msg, Throwable throwable) {
        // A blank message logs only the throwable's own message; otherwise the two are joined in
        // one line.
        if (CommonHelper.isBlank(msg)) {
            sLogger.error(throwable.getMessage(), throwable);
        } else {
            sLogger.error(msg + ", throwable = " + throwable.getMessage(), throwable);
        }
    }
}
