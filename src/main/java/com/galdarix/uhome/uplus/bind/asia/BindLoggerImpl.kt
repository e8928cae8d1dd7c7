/*
 * Adapts the bind logging interface onto an SLF4J Logger that UpLoggerManager creates under the
 * name "uplus". Each level method passes the format and its arguments unchanged, so SLF4J fills
 * the {} placeholders.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplog.core.UpLoggerManager
import com.galdarix.uhome.uplus.bind.protocol.IBindLogger
import org.slf4j.Logger

class BindLoggerImpl : IBindLogger {

    private var logger : Logger = UpLoggerManager.getInstance().createLogger("uplus")

    override fun trace(format: String?, vararg arguments: Any?) {
        // The spread operator passes the arguments as separate varargs; without it the whole array
        // would fill a single placeholder.
        logger.trace(format, *arguments)
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        logger.debug(format, *arguments)
    }

    override fun info(format: String?, vararg arguments: Any?) {
        logger.info(format, *arguments)
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        logger.warn(format, *arguments)
    }

    override fun error(format: String?, vararg arguments: Any?) {
        logger.error(format, *arguments)
    }
}
