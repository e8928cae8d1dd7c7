/*
 * Holds one shared SLF4J logger for this package, tagged "[SeasiaInit]", created when the class
 * loads.
 */
package com.galdarix.uhome.uplus.seasia.baseinit;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {
    private static final Logger logger = UpLoggerManager.getInstance().createLogger("[SeasiaInit]");

    public static Logger logger() {
        return logger;
    }
}
