package com.galdarix.uhome.packusdk.util;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the uSDK adapters. Before initialize this is a plain SLF4J logger; initialize swaps in
 * the UpLoggerManager logger.
 */
public final class PackUsdkLogger {

    private static final String LOGGER_NAME = "PackUsdk#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize() {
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
