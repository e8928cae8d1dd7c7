/*
 * Process-wide singleton that ranks logger names by how much they logged. Every method is
 * synchronized on the instance.
 */
package com.galdarix.uhome.uplog.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * logger 优先级队列：每秒按上一秒的输出条数重排，输出少的 logger 排在前面。
 * 令牌用完时，排在前一半的 logger 仍可输出，避免一个 logger 刷屏挤掉其他模块的日志。
 */
final class UpLogPriorityManager {
    private static final UpLogPriorityManager INSTANCE = new UpLogPriorityManager();

    /**
     * Registration order until resetLoggerPriority sorts it. After that, earlier positions mean
     * fewer outputs in the previous period.
     */
    private final List<String> loggerList = new ArrayList<>();
    /**
     * Counts can include tags that were never added to loggerList, because countOutput accepts any
     * name.
     */
    private final Map<String, Integer> outputCounts = new HashMap<>();

    private UpLogPriorityManager() {
    }

    static UpLogPriorityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores duplicates, so each name appears at most once and getLoggerCount stays a count of
     * distinct loggers.
     */
    synchronized void addLoggerToLoggerList(String loggerName) {
        if (!loggerList.contains(loggerName)) {
            loggerList.add(loggerName);
        }
    }

    /**
     * Also drops the name's pending count, so the next sort does not use stale counts for it.
     */
    synchronized void removeLoggerFromLoggerList(String loggerName) {
        loggerList.remove(loggerName);
        outputCounts.remove(loggerName);
    }

    synchronized int getLoggerCount() {
        return loggerList.size();
    }

    synchronized void countOutput(String loggerName) {
        Integer count = outputCounts.get(loggerName);
        outputCounts.put(loggerName, count == null ? 1 : count + 1);
    }

    synchronized boolean isPriorLogger(String loggerName) {
        int index = loggerList.indexOf(loggerName);
        // The front half rounds up. For example, 5 loggers give (5+1)/2 = 3, so indices 0 to 2
        // count as priority, and 4 loggers give 2. Unregistered names return index -1 and never
        // qualify.
        return index >= 0 && index < (loggerList.size() + 1) / 2;
    }

    synchronized void resetLoggerPriority() {
        // Loggers with no count sort as 0 and move to the front. List.sort is stable, so ties keep
        // their previous order.
        loggerList.sort((a, b) -> Integer.compare(countOf(a), countOf(b)));
        // Clearing after the sort means the next ranking reflects only the output counted since
        // this call.
        outputCounts.clear();
    }

    private int countOf(String loggerName) {
        Integer count = outputCounts.get(loggerName);
        return count == null ? 0 : count;
    }
}
