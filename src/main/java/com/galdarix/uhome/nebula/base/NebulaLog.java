package com.galdarix.uhome.nebula.base;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * Logger of the H5 modules, one "[Nebula]" logger shared by them.
 */
public class NebulaLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("[Nebula]");

    public static Logger logger() {
        return logger;
    }
}
