/*
 * Shared output path for all loggers. printLog first applies rate limiting when optimisation is
 * on, then filters sensitive words, then builds one LogMessageModel. That single model feeds both
 * the console path and the file path. Rate limits come from the dynamic limit, priority and token
 * singletons, and the per-second counters grow until the two reset methods are called.
 */
package com.galdarix.uhome.uplog.core;

import com.galdarix.uhome.uplog.core.delegate.FormatterDelegate;
import com.galdarix.uhome.uplog.core.delegate.UpLogWriteFileDelegate;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogSensitiveWords;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 所有 logger 共用的输出：限流、敏感词过滤、控制台输出（自定义 printer）与写文件。
 */
class UpLogPrinterWrapper implements UpLogPrinter {
    /**
     * Same timestamp pattern that ExceptionHandler uses for its file names.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd-HH:mm:ss.SSSSSSZ";

    private final UpLogSettings settings;
    private volatile UpLogPrinter customPrinter;
    private volatile UpLogSensitiveWords sensitiveWordsDelegate;
    private volatile FormatterDelegate formatterDelegate;
    private volatile UpLogWriteFileDelegate writeFileDelegate;
    private volatile boolean enableConsoleLog;
    private volatile boolean disableSensitiveWords;
    /**
     * Chunk size for console output. It starts at 4000 characters and only positive values replace
     * it.
     */
    private volatile int maximumWordsLength = 4000;

    /**
     * Both counters are guarded by this object's lock, as used in allowOutput and the reset
     * methods.
     */
    private long outputCountPerSecond;
    private final Map<String, Integer> loggerOutputCount = new HashMap<>();

    UpLogPrinterWrapper(UpLogSettings settings) {
        this.settings = settings;
    }

    void setSensitiveWordsDelegate(UpLogSensitiveWords delegate) {
        sensitiveWordsDelegate = delegate;
    }

    void setFormatterDelegate(FormatterDelegate delegate) {
        formatterDelegate = delegate;
    }

    void setWriteFileDelegate(UpLogWriteFileDelegate delegate) {
        writeFileDelegate = delegate;
    }

    void setEnableConsoleLog(boolean enable) {
        enableConsoleLog = enable;
    }

    void disEnableSensitiveWords(boolean disable) {
        disableSensitiveWords = disable;
    }

    /**
     * A zero or negative length is ignored, which keeps the chunk loop from stalling on a step of
     * 0.
     */
    void setMaximumWordsLength(int maxLength) {
        if (maxLength > 0) {
            maximumWordsLength = maxLength;
        }
    }

    UpLogPrinter getCustomPrinter() {
        return customPrinter;
    }

    void setCustomPrinter(UpLogPrinter printer) {
        customPrinter = printer;
    }

    synchronized void resetOutputCountPerSecond() {
        outputCountPerSecond = 0;
    }

    synchronized void resetLoggerOutputCount() {
        loggerOutputCount.clear();
    }

    @Override
    public void printLog(UpLogLevel level, String tag, String msg) {
        // With optimisation off, no counting or limiting happens and every message passes through.
        if (settings.isEnableOptimize() && !allowOutput(tag)) {
            return;
        }
        // A null message becomes the text null, so the filtering and chunking steps never see
        // null.
        String message = msg == null ? "null" : msg;
        UpLogSensitiveWords sensitiveWords = sensitiveWordsDelegate;
        // Filtering happens before the model is built, so the console and file outputs both
        // receive the filtered text.
        if (!disableSensitiveWords && sensitiveWords != null) {
            message = sensitiveWords.replaceSensitiveWords(message);
        }

        // A new SimpleDateFormat is created on each call because that class is not thread-safe,
        // and printLog may run on many threads at once.
        LogMessageModel model = new LogMessageModel(
                new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date()), level, tag,
                settings.isOpenDebug(), message, settings.getSessionId(), settings.getUserId());

        UpLogPrinter printer = customPrinter;
        // Console output needs both the enable flag and a custom printer. With no formatter, the
        // raw filtered message is printed.
        if (enableConsoleLog && printer != null) {
            FormatterDelegate formatter = formatterDelegate;
            String line = formatter != null ? formatter.formatLog(model) : message;
            // Reads the chunk size once per message. For example, a 9000-character line with max
            // 4000 prints in three pieces: 0 to 4000, 4000 to 8000 and 8000 to 9000. An empty line
            // prints nothing.
            int max = maximumWordsLength;
            // 超长的日志分段输出
            for (int start = 0; start < line.length(); start += max) {
                printer.printLog(level, tag, line.substring(start, Math.min(line.length(), start + max)));
            }
        }

        UpLogWriteFileDelegate writer = writeFileDelegate;
        // Writing to file does not depend on the console switch, so a message can go to the file
        // even when console output is off.
        if (settings.isEnableWrite() && writer != null) {
            writer.writeToFile(model);
        }
    }

    /**
     * 限流：每秒总条数、单个 logger 的条数与令牌，任一超出则丢弃。令牌用完时优先 logger 仍可输出。
     */
    private boolean allowOutput(String tag) {
        // Both counters increase even for messages that end up dropped, so overflow traffic keeps
        // counting against the same second.
        long total;
        int perLogger;
        synchronized (this) {
            total = ++outputCountPerSecond;
            Integer count = loggerOutputCount.get(tag);
            perLogger = count == null ? 1 : count + 1;
            loggerOutputCount.put(tag, perLogger);
        }
        // Feeds the priority manager's per-second counts, which later determine each logger's
        // ranking.
        UpLogPriorityManager.getInstance().countOutput(tag);

        UpLogDynamicLimitManager limits = UpLogDynamicLimitManager.getInstance();
        // Drops the message once the total for this second passes the global cap, unless the cap
        // is 0 or less.
        if (limits.getMaximumLimit() > 0 && total > limits.getMaximumLimit()) {
            return false;
        }
        // Drops the message once this tag's count passes its share of the cap. For example, with a
        // share of 33, the 34th message from one tag in the same second is dropped.
        if (limits.getLoggerLimit() > 0 && perLogger > limits.getLoggerLimit()) {
            return false;
        }
        // The token is taken first, so a priority logger still uses up a token when one is
        // available. It only gets past an empty bucket because of the isPriorLogger check.
        return UpLogTokenManager.getInstance().takeToken()
                || UpLogPriorityManager.getInstance().isPriorLogger(tag);
    }
}
