/*
 * Turns one log model into a single text line: six bracketed header fields (time stamp, session
 * id, tag, level name, test mode, user id) followed directly by the message, with no separator
 * before it. A null model or a null message gives null instead of a line.
 */
package com.galdarix.uhome.uplog.core.delegate.impl;

import com.galdarix.uhome.uplog.core.delegate.FormatterDelegate;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;

/**
 * 格式化日志的key-value的实现
 */
public class UpLogFormatMessage implements FormatterDelegate {


    private static final int PREFIX_LENGTH = 150;

    @Override
    public String formatLog(LogMessageModel logMessageModel) {
        if (logMessageModel == null || logMessageModel.getLogMsg() == null) {
            return null;
        }

        // Capacity is the message length plus 150 so most headers fit without the builder growing.
        // If the headers are longer, the builder still grows on its own.
        StringBuilder strBuilder = new StringBuilder(logMessageModel.getLogMsg().length() + PREFIX_LENGTH);
        {
            //[timeStamp][sessionId][tag][level][testMode][userId]message

            strBuilder.append("[").append(logMessageModel.getTimeStamp()).append("]");

            strBuilder.append("[").append(logMessageModel.getSessionId()).append("]");

            strBuilder.append("[").append(logMessageModel.getTag()).append("]");

            // Level must be non-null because name() is called on it. Other header fields go
            // through StringBuilder.append, which writes a null object as the text null.
            strBuilder.append("[").append(logMessageModel.getLevel().name()).append("]");

            strBuilder.append("[").append(logMessageModel.getTestMode()).append("]");

            strBuilder.append("[").append(logMessageModel.getUserId()).append("]");

            strBuilder.append(logMessageModel.getLogMsg());

        }

        return strBuilder.toString();
    }

}
