/*
 * Keeps one "TracePlugin" logger from UpLoggerManager, made when the class loads; calling the
 * empty initialize only triggers that loading.
 */
package com.galdarix.uhome.uplus.flutter.plugin.trace;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class TracePluginLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("TracePlugin");

    public static Logger logger() {
        return logger;
    }

    public static void initialize() {
    }
}
