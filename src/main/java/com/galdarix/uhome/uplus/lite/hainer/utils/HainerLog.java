/*
 * Gives one shared logger tagged "[Hainer]", created once when the class loads.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class HainerLog {
    private static Logger logger = UpLoggerManager.getInstance().createLogger("[Hainer]");

    public static Logger logger() {
        return logger;
    }
}
