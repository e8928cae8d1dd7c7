/*
 * Keeps a single logger, created once from the shared logger manager under a fixed tag, for the
 * location plugin's classes.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.log

import com.galdarix.uhome.uplog.core.UpLoggerManager

import org.slf4j.Logger

object UpLocationLog {

    private val logger = UpLoggerManager.getInstance().createLogger("SeasiaLocationPlugin")

    fun logger(): Logger {
        return logger
    }
}
