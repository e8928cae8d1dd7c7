package com.galdarix.library.common.util;

import java.util.concurrent.TimeUnit;

/**
 * Holds at most one Timer. Starting a new one cancels a still-ticking previous one, so timeout()
 * fires only for the latest start.
 */
public abstract class BaseTimer {

    /**
     * Volatile because callers may start, query or cancel the timer from different threads without
     * a lock.
     */
    private volatile Timer timer;

    /**
     * Create a timer and set timeout second, after that {@code timeout()} will be call
     *
     * @param time timeout in second
     */
    protected void startTimer(long time) {
        startTimer(time, TimeUnit.SECONDS);
    }

    /**
     * Create a timer and set timeout unit, after that {@code timeout()} will be call
     *
     * @param time timeout
     * @param unit time unit
     */
    protected synchronized void startTimer(long time, TimeUnit unit) {
        // Read once into a local so the check and the cancel act on the same instance.
        Timer timer = this.timer;
        if (timer != null && timer.isTicking()) {
            timer.cancel();
        }

        this.timer = TimeUtil.timer(time, unit, this::timeout);
    }

    /**
     * Whether the timer is running
     *
     * @return running return true，otherwise false
     */
    protected boolean isTicking() {
        return timer != null && timer.isTicking();
    }

    /**
     * Whether the timer is timeout
     *
     * @return timeout return true，otherwise false
     */
    public boolean isTimeout() {
        return timer != null && timer.isTimeout();
    }

    /**
     * Cancel the timer, after that {@code timeout()} will not be call
     */
    protected void cancel() {
        if (isTicking()) {
            timer.cancel();
        }
    }

    /**
     * Remain time in {@link TimeUnit#MILLISECONDS}, 0 if no timer was started
     *
     * @return remain time
     */
    protected long getRemainTime() {
        return getRemainTime(TimeUnit.MILLISECONDS);
    }

    /**
     * Remain time in the given unit, 0 if no timer was started
     *
     * @param unit time unit
     * @return remain time
     */
    protected long getRemainTime(TimeUnit unit) {
        return timer != null ? timer.getRemainTime(unit) : 0;
    }

    /**
     * Call after finish timing.
     */
    protected abstract void timeout();
}
