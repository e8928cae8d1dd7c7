/*
 * Lazily creates one shared logger named from the tag and version constants, using double-checked
 * locking on the volatile field so that concurrent first calls build it once.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {
    private static final String VERSION_NAME = "1.0.14";
    private static final String TAG = "[UpDevicePlugin]";
    private static volatile Logger logger;

    public static Logger logger() {
        if (logger == null) {
            synchronized (Log.class) {
                if (logger == null) {
                    logger = UpLoggerManager.getInstance().createLogger(TAG + VERSION_NAME);
                }
            }
        }
        return logger;
    }
}
