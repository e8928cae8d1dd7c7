package com.galdarix.uhome.uppush;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * Logger of the push module, one "[UpPush]" logger shared by its classes.
 */
public class Log {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("[UpPush]");

    public static Logger logger() {
        return logger;
    }
}
