/*
 * Gives the network plugin one shared logger, created on first use and tagged with the plugin name
 * and version.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {
    private static Logger logger;

    public static Logger logger() {
        return LoggerHolder.INSTANCE;
    }


    /**
     * loggerHolder
     */
    private static class LoggerHolder {
        /**
         * Holder class: the logger is built when logger() is first called, and class
         * initialization makes that happen only once.
         */
        private static final Logger INSTANCE = UpLoggerManager.getInstance().createLogger("[UpNetworkPlugin]" + VERSION_NAME);
    }

    private static final String VERSION_NAME = "1.0.0";
}
