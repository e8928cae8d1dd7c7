/*
 * Supplies one lazily created logger shared by the device init kit, plus helpers that log a
 * throwable together with its message.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplog.UpLoggerInjection;

import org.slf4j.Logger;

public class SEDeviceInitLog {

    private final static String LOGGER_NAME = "UPDeviceInitKitLog";

    private static Logger sLogger;

    public static Logger logger() {
        // Locks on the string constant so that concurrent first calls create the logger only once.
        synchronized (LOGGER_NAME) {
            if (sLogger == null) {
                sLogger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME);
            }
            return sLogger;
        }
    }

    public static void error(Throwable t) {
        error(t.getMessage(), t);
    }

    public static void error(String msg, Throwable t) {
        // With a blank message, only the throwable's own message is logged, without the prefix
        // text and separator.
        if (UpBaseHelper.isBlank(msg)) {
            logger().error(t.getMessage(), t);
        } else {
            logger().error(msg + ", throwable = " + t.getMessage(), t);
        }
    }
}
