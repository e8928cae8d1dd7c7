/*
 * Hands out a single shared slf4j logger named UPDeviceInitKitLog, created on first use through
 * the uplog manager.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.uplog.UpLoggerInjection;

import org.slf4j.Logger;

/**
 * @Description: <Log>: 日志模块
 */
public class Log {

    private static Logger sLogger;

    private static final String LOGGER_NAME = "UPDeviceInitKitLog";

    /**
     * Creates the logger under a lock on the constant name the first time, then returns the same
     * instance on every later call.
     */
    public static Logger logger() {
        synchronized (LOGGER_NAME) {
            if (null == sLogger) {
                sLogger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME);
            }
        }
        return sLogger;
    }

}
