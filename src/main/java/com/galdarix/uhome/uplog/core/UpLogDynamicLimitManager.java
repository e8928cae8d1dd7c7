/*
 * Process-wide singleton holding the per-second total log cap and the per-logger cap derived from
 * it. The wrapper reads both caps during rate limiting. The per-logger cap is written only by
 * dynamicAdjustLimit, so it changes only when setMaximumLimit runs or dynamicAdjustLimit is called
 * again after the logger count changes.
 */
package com.galdarix.uhome.uplog.core;

/**
 * 每秒日志总上限，以及按当前 logger 个数平分得到的单个 logger 上限。小于等于 0 表示不限制。
 */
final class UpLogDynamicLimitManager {
    private static final UpLogDynamicLimitManager INSTANCE = new UpLogDynamicLimitManager();

    /**
     * Volatile so rate-limit checks on other threads see a new cap without locking.
     */
    private volatile long maximumLimit;
    private volatile long loggerLimit;

    private UpLogDynamicLimitManager() {
    }

    static UpLogDynamicLimitManager getInstance() {
        return INSTANCE;
    }

    void setMaximumLimit(long maxCount) {
        maximumLimit = maxCount;
        dynamicAdjustLimit();
    }

    long getMaximumLimit() {
        return maximumLimit;
    }

    long getLoggerLimit() {
        return loggerLimit;
    }

    /**
     * 按 logger 个数重新计算单个 logger 的上限。
     */
    void dynamicAdjustLimit() {
        // Reads the volatile field once, so the zero check and the division both use the same
        // value.
        long max = maximumLimit;
        if (max <= 0) {
            loggerLimit = 0;
            return;
        }
        // Clamped to at least 1 so that an empty logger list cannot cause division by zero.
        int count = Math.max(1, UpLogPriorityManager.getInstance().getLoggerCount());
        // The per-logger cap is never below 1. For example, a max of 100 shared by 3 loggers gives
        // 33, while a max of 2 shared by 5 loggers gives 0, which is raised to 1.
        loggerLimit = Math.max(1, max / count);
    }
}
