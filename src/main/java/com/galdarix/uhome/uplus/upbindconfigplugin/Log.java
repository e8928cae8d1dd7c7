package com.galdarix.uhome.uplus.upbindconfigplugin;

import com.galdarix.uhome.uplog.UpLoggerInjection;

import org.slf4j.Logger;

/**
 * 日志模块: the module's logger, made on first use.
 */
public class Log {

    private static Logger sLogger;

    private static final String LOGGER_NAME = "UPBindConfigPlugin";

    public static Logger logger() {
        synchronized (LOGGER_NAME) {
            if (null == sLogger) {
                sLogger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME);
            }
        }
        return sLogger;
    }

    /**
     * Makes the module's logger now.
     */
    public static void initialize() {
        logger();
    }

}
