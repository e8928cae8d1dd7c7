/*
 * The settable side of a logger: its level and its output printer.
 */
package com.galdarix.uhome.uplog.core;

/**
 * logger 可被设置的部分：等级与输出。
 */
public interface UpLoggerApi {
    void setLevel(UpLogLevel level);

    void setPrinter(UpLogPrinter printer);
}
