package com.galdarix.uhome.uplus.storage

import com.galdarix.uhome.uplog.core.UpLoggerManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Logger of the storage module.
 */
object UpStorageLog {

    private const val LOGGER_NAME = "UpStorage#"

    /**
     * Before initialize this is a plain slf4j logger; initialize swaps in the UpLoggerManager one.
     */
    private var logger: Logger = LoggerFactory.getLogger(LOGGER_NAME)

    private val initialized = AtomicBoolean()

    fun initialize() {
        if (!initialized.compareAndSet(false, true)) {
            logger().info("Already initialized !")
            return
        }
        UpLoggerManager.initialize()
        logger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME)
    }

    fun logger(): Logger = logger
}
