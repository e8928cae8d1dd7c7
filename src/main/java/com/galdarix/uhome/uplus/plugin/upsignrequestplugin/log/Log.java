/*
 * Gives the sign-request plugin's code one slf4j logger named "UpSignRequestPlugin", made by
 * UpLoggerManager.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("UpSignRequestPlugin");

    public static Logger logger() {
        return logger;
    }

    /**
     * It has an empty body, so calling it only makes the class, and with it the logger,
     * initialize.
     */
    public static void initialize() {
    }
}
