/*
 * Holds one shared SLF4J logger tagged "[UpGooglePlugin]", created when the class loads and
 * returned by logger().
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class UpGooglePluginLog {
    private static Logger logger = UpLoggerManager.getInstance().createLogger("[UpGooglePlugin]");

    public static Logger logger() {
        return logger;
    }
}
