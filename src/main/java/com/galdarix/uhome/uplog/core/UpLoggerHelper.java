/*
 * Static helpers that push a level or a printer onto an slf4j logger.
 */
package com.galdarix.uhome.uplog.core;

import org.slf4j.Logger;

/**
 * 把等级与输出设置到 slf4j logger 上；只有本模块绑定的 logger 可被设置。
 */
final class UpLoggerHelper {
    private UpLoggerHelper() {
    }

    static void setLevelToLoggerApi(Logger logger, UpLogLevel level) {
        // Loggers that do not implement UpLoggerApi are left unchanged, with no error raised.
        if (logger instanceof UpLoggerApi) {
            ((UpLoggerApi) logger).setLevel(level);
        }
    }

    static void setPrinterToLoggerApi(Logger logger, UpLogPrinter printer) {
        if (logger instanceof UpLoggerApi) {
            ((UpLoggerApi) logger).setPrinter(printer);
        }
    }
}
