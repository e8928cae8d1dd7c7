/*
 * Process-wide token bucket that meters log output, using atomic longs and no locking.
 */
package com.galdarix.uhome.uplog.core;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 令牌桶：每 100ms 放入每秒上限的十分之一，每秒清空一次。每条日志输出取走一个令牌。
 * 未设置上限（小于等于 0）时不限制。
 */
final class UpLogTokenManager {
    private static final UpLogTokenManager INSTANCE = new UpLogTokenManager();

    private final AtomicLong maxTokenCount = new AtomicLong();
    private final AtomicLong tokens = new AtomicLong();

    private UpLogTokenManager() {
    }

    static UpLogTokenManager getInstance() {
        return INSTANCE;
    }

    void setMaxTokenCount(long maxCount) {
        maxTokenCount.set(maxCount);
    }

    void putTokenToBucket() {
        long max = maxTokenCount.get();
        if (max <= 0) {
            return;
        }
        // Each refill adds a tenth of the max, with a minimum of 1. For example, a max of 50 adds
        // 5 per call, while a max of 5 gives 0, which is raised to 1.
        long step = Math.max(1, max / 10);
        // Capped at the max, so a bucket that went unused never holds more than one second's
        // allowance.
        tokens.updateAndGet(current -> Math.min(max, current + step));
    }

    void resetTokenBucket() {
        tokens.set(0);
    }

    /**
     * 取一个令牌；桶空时返回 false。
     */
    boolean takeToken() {
        // With no positive max set, every call succeeds and no token is used.
        if (maxTokenCount.get() <= 0) {
            return true;
        }
        // Atomically takes one token without going below zero. The call returns true only when the
        // bucket held at least one token before the take.
        return tokens.getAndUpdate(current -> current > 0 ? current - 1 : 0) > 0;
    }
}
