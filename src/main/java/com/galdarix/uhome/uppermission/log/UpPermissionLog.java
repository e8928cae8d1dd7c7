/*
 * Holds the module's logger. Callers that run before initialize get the default logger.
 */
package com.galdarix.uhome.uppermission.log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * uppermission 模块的 logger；initialize 之前使用默认 logger。
 */
public class UpPermissionLog {
    /**
     * Volatile so a logger set by initialize on one thread is seen by logger() on another.
     */
    private static volatile Logger logger;

    public static void initialize() {
        logger = UpLoggerManager.getInstance().createLogger("[UpPermission]");
    }

    public static Logger logger() {
        // Read once into a local so the null check and the returned value use the same reference.
        Logger current = logger;
        return current != null ? current : UpLoggerManager.getDefaultLogger();
    }
}
