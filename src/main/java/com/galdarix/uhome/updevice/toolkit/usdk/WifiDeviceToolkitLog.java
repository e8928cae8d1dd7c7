/*
 * Hands out one shared toolkit logger: a plain SLF4J logger until the first initialize call, then
 * one from UpLoggerManager under the same name. logger() reads the current field, so a reference
 * kept from before initialize stays the old logger.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * uSDK 设备工具的日志。initialize 之前是普通的 SLF4J logger，之后换成 UpLoggerManager 的 logger。
 */
public final class WifiDeviceToolkitLog {

    private static final String LOGGER_NAME = "WifiDeviceToolkit#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize() {
        // compareAndSet lets only the first call, even across threads, set up UpLoggerManager;
        // later calls just log and return.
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
