/*
 * Holds the plugin's shared SLF4J logger, created through UpLoggerManager under the tag
 * UpFbPlugin. logger() returns null until initialize has run. Later initialize calls only print a
 * Logcat note and keep the first logger.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.log;

import android.util.Log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class UpFbPluginLog {
    private static Logger logger;

    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize() {
        if (!initialized.compareAndSet(false, true)) {
            Log.d("UpFbPlugin", "log already initialized!");
            return;
        }
        logger = UpLoggerManager.getInstance().createLogger("UpFbPlugin");
    }

    public static Logger logger() {
        return logger;
    }
}
