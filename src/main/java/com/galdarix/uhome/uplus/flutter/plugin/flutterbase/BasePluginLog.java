/*
 * Holds one logger, created once when the class loads, which the plugin classes write to through
 * logger().
 */
package com.galdarix.uhome.uplus.flutter.plugin.flutterbase;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class BasePluginLog {

    private static final String LOGGER_NAME = "BasePlugin()#";
    private static Logger logger;

    static {
        logger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);
    }

    public static Logger logger() {
        return logger;
    }

    /**
     * Has no body; calling it only makes sure the class is loaded and its static block has run.
     */
    public static void initialize() {
    }
}
