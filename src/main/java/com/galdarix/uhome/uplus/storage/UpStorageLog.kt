package com.galdarix.uhome.uplus.storage

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logger of the storage module, an slf4j logger named "UpStorage#".
 */
object UpStorageLog {

    private val logger: Logger = LoggerFactory.getLogger("UpStorage#")

    /**
     * Called once by UpStorageInjection before the store is built; the slf4j logger needs no
     * further set-up.
     */
    fun initialize() {
    }

    fun logger(): Logger = logger
}
