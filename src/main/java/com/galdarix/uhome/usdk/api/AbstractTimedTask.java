package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;

import java.util.concurrent.TimeUnit;

/**
 * A task with one overall deadline. timeout() runs once when the timer started last runs out;
 * starting a new timer, resetting or cancelling drops the one before.
 */
public abstract class AbstractTimedTask {

    /**
     * Used by startTimer() without a duration: ten minutes.
     */
    public static final long DEFAULT_TIMEOUT_MINUTES = 10;

    public Timer timer;

    public abstract void timeout();

    public void startTimer() {
        startTimer(DEFAULT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void startTimer(long duration, TimeUnit unit) {
        cancel();
        timer = TimeUtil.timer(duration, unit, this::timeout);
    }

    /**
     * Drops the running timer, so the task counts as not timed out until a timer is started again.
     */
    public synchronized void resetTimer() {
        cancel();
        timer = null;
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public boolean isTimeout() {
        Timer t = timer;
        return t != null && t.isTimeout();
    }
}
