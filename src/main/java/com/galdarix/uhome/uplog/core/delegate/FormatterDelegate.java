/*
 * Turns one LogMessageModel into the line printed to the console.
 */
package com.galdarix.uhome.uplog.core.delegate;

import com.galdarix.uhome.uplog.core.model.LogMessageModel;

/**
 * 日志格式化。
 */
public interface FormatterDelegate {
    String formatLog(LogMessageModel logMessageModel);
}
