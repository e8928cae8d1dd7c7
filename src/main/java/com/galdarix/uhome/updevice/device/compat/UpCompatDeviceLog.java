/*
 * Keeps the compatibility code's logger in one static field, LoggerFactory's until initialize
 * swaps in one from UpLoggerManager, once; logger() returns whichever is current.
 */
package com.galdarix.uhome.updevice.device.compat;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新旧设备兼容的日志
 */
public final class UpCompatDeviceLog {

    private static final String LOGGER_NAME = "UpCompatDevice#";

    /**
     * Set at class load, so logger() has a logger before initialize.
     */
    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * The context is the application's; the logger needs nothing from it.
     */
    public static void initialize(Context context) {
        // Only the first caller, even among concurrent ones, wins this flag and swaps the logger.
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
