package com.galdarix.uhome.uplus.uptrace.util;

import android.app.Application;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * Logger of the trace module, one "[UpTrace]" logger shared by its classes.
 */
public class UpTraceLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("[UpTrace]");

    public static Logger logger() {
        return logger;
    }

    /**
     * Called when the trace starts; the logger exists without it.
     */
    public static void initialize(Application application) {
        logger.info("UpTrace initialize");
    }
}
