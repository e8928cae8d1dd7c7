/*
 * Holds one shared slf4j Logger named FirebaseLog, created from UpLoggerInjection's manager when
 * the companion loads, and hands it to callers.
 */
package com.galdarix.uhome.uplus.upfirebasetrace.log

import com.galdarix.uhome.uplog.UpLoggerInjection
import org.slf4j.Logger

class FirebaseLog {

    companion object {
        private const val LOGGER_NAME = "FirebaseLog"
        private var sLogger = UpLoggerInjection.provideManager().createLogger(LOGGER_NAME)

        fun logger(): Logger {
            return sLogger
        }
    }
}
