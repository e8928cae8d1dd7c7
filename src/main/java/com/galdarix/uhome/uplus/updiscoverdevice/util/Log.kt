package com.galdarix.uhome.uplus.updiscoverdevice.util

import com.galdarix.uhome.uplog.UpLoggerInjection
import org.slf4j.Logger

/**
 * 日志模块: the discovery module's logger, null until initialize has run.
 */
object Log {

    private const val LOGGER_NAME = "UPDiscoverDevice"

    @Volatile
    private var logger: Logger? = null

    fun initialize() {
        if (logger == null) {
            logger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME)
        }
    }

    fun logger(): Logger? = logger
}
