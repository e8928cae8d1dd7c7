/*
 * Lazily creates one shared logger tagged for the plugin core, using double-checked locking.
 */
package com.galdarix.uhome.uplus.plugin.basecore.utils;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * Holds the plugin core's logger, created lazily on first use.
 */
public class Log {
    private static final String TAG = "[UpPluginBaseCore]";
    /**
     * volatile makes the double-checked lock publish the fully created logger to other threads.
     */
    private static volatile Logger logger;

    public static Logger logger() {
        if (logger == null) {
            synchronized (Log.class) {
                if (logger == null) {
                    logger = UpLoggerManager.getInstance().createLogger(TAG);
                }
            }
        }
        return logger;
    }
}
