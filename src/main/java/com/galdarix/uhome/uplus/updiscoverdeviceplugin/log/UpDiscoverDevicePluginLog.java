/*
 * Holds the discover plugin's static logger. logger() creates it on demand, so callers need not
 * call initialize first.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.log;

import com.galdarix.uhome.uplog.UpLoggerInjection;

import org.slf4j.Logger;

/**
 * 日志模块: the discover plugin's logger, made by initialize.
 */
public class UpDiscoverDevicePluginLog {

    private static Logger sLogger;

    private static final String LOGGER_NAME = "UpDiscoverDevicePlugin";

    public static void initialize() {
        // Locking on the constant name string makes concurrent first calls create just one logger.
        synchronized (LOGGER_NAME) {
            if (null == sLogger) {
                sLogger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME);
            }
        }
    }

    public static Logger logger() {
        initialize();
        return sLogger;
    }

}
