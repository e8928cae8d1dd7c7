/*
 * Holds one shared SLF4J logger tagged "[UPDeviceSetting]". compareAndSet lets only the first
 * initialize call create it, and later calls just emit a debug line. logger() returns null until
 * initialize has run.
 */
package com.galdarix.uhome.updevicesettingplugin;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class Log {
    private final static AtomicBoolean IS_INITIALIZED = new AtomicBoolean(false);
    private static Logger logger;

    public static void initialize() {
        if (!IS_INITIALIZED.compareAndSet(false, true)) {
            Log$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug("[UPDeviceSetting]", "UpComponent log already inited!");
            return;
        }
        logger = UpLoggerManager.getInstance().createLogger("[UPDeviceSetting]");
    }

    public static Logger logger() {
        return logger;
    }
}
