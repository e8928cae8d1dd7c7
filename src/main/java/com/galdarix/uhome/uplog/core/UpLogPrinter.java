/*
 * Output sink for one log line, given its level and tag.
 */
package com.galdarix.uhome.uplog.core;

/**
 * 日志输出接口。
 */
public interface UpLogPrinter {
    void printLog(UpLogLevel level, String tag, String msg);
}
