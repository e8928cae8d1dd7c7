/*
 * Keeps one "FlutterVdnPlugin" logger from UpLoggerManager, made when the class loads and shared
 * through logger().
 */
package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class VdnPluginLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("FlutterVdnPlugin");

    public static Logger logger() {
        return logger;
    }
}
