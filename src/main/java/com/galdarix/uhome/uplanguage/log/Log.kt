/*
 * Shares one slf4j logger, tagged [UpLanguage], across this module through logger().
 */
package com.galdarix.uhome.uplanguage.log

import com.galdarix.uhome.uplog.core.UpLoggerManager
import org.slf4j.Logger

internal object Log {

    private val logger: Logger = UpLoggerManager.getInstance().createLogger("[UpLanguage]")

    fun logger() = logger

}
