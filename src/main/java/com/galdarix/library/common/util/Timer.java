package com.galdarix.library.common.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A started one-shot or periodic task, seen as a timer: ticking until it ran or was cancelled.
 */
public class Timer {

    private final ScheduledFuture<?> future;

    public Timer(ScheduledFuture<?> future) {
        this.future = future;
    }

    public boolean isTicking() {
        return future != null && !future.isDone();
    }

    /**
     * True once the task ran to its time, false while ticking or after a cancel.
     */
    public boolean isTimeout() {
        return future != null && future.isDone() && !future.isCancelled();
    }

    public void cancel() {
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Time left before the task runs, 0 when it is no longer ticking.
     */
    public long getRemainTime(TimeUnit unit) {
        if (!isTicking()) {
            return 0;
        }
        return Math.max(0, future.getDelay(unit));
    }
}
