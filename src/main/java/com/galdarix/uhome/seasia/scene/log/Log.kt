/*
 * Holds one shared slf4j logger named Scene, created from UpLoggerManager when the object first
 * loads.
 */
package com.galdarix.uhome.seasia.scene.log

import com.galdarix.uhome.uplog.core.UpLoggerManager

import org.slf4j.Logger

internal object Log {
    private val logger: Logger = UpLoggerManager.getInstance().createLogger("Scene")

    fun logger(): Logger {
        return logger
    }
}
