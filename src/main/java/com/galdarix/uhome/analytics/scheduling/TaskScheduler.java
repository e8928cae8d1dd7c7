/*
 * Abstracts posting, delaying and cancelling Runnables so callers can choose the executing thread.
 */
package com.galdarix.uhome.analytics.scheduling;

public interface TaskScheduler {
    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);
}
