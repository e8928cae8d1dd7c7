/*
 * Keeps one "MultiEnginesVdn" logger from UpLoggerManager, made when the class first loads and
 * shared through logger().
 */
package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class MultiEnginesLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("MultiEnginesVdn");

    public static Logger logger() {
        return logger;
    }
}
