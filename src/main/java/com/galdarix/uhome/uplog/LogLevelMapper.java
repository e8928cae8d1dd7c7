/*
 * Converts log levels both ways between the app's UpLogLevel and the Rust logger's LogLevel. Each
 * direction is a switch with an explicit answer for null input and for unmatched constants.
 */
package com.galdarix.uhome.uplog;

import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplus.rust.logger.LogLevel;

public final class LogLevelMapper {
    private LogLevelMapper() {
    }

    public static LogLevel toRust(UpLogLevel level) {
        // Rust 端级别仅有 DEBUG/INFO/WARN/ERROR
        if (level == null) {
            // A null level becomes WARN here, while fromRust turns a null into ERROR.
            return LogLevel.WARN;
        }
        switch (level) {
            // TRACE has no Rust counterpart and shares DEBUG, so fromRust(toRust(TRACE)) gives
            // DEBUG rather than TRACE.
            case TRACE:
            case DEBUG:
                return LogLevel.DEBUG;
            case INFO:
                return LogLevel.INFO;
            case WARN:
                return LogLevel.WARN;
            case ERROR:
                return LogLevel.ERROR;
            default:
                return LogLevel.ERROR;
        }
    }

    public static UpLogLevel fromRust(LogLevel level) {
        if (level == null) {
            return UpLogLevel.ERROR;
        }
        switch (level) {
            case DEBUG:
                return UpLogLevel.DEBUG;
            case INFO:
                return UpLogLevel.INFO;
            case WARN:
                return UpLogLevel.WARN;
            case ERROR:
                return UpLogLevel.ERROR;
            default:
                return UpLogLevel.ERROR;
        }
    }
}
