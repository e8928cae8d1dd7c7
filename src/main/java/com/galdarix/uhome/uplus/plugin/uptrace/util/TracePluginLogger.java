/*
 * Holds the trace plugin's single SLF4J logger, tagged "UpTracePlugin", created when the class
 * loads.
 */
package com.galdarix.uhome.uplus.plugin.uptrace.util;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class TracePluginLogger {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("UpTracePlugin");

    public static Logger logger() {
        return logger;
    }
}
