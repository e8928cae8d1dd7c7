/*
 * Holds one slf4j logger named "[Uplus]", created when the class loads and handed to every caller
 * of logger().
 */
package com.galdarix.uhome.uplus.log;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {
    private static Logger logger = UpLoggerManager.getInstance().createLogger("[Uplus]");
    public static Logger logger() {
        return logger;
    }

    @Deprecated
    public static void initialize(Context context) {
    }
}
