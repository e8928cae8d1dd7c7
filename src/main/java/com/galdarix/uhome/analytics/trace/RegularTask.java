/*
 * Runs doWork on a TaskScheduler again and again until stop is called, with a fixed delay counted
 * from the end of each run.
 */
package com.galdarix.uhome.analytics.trace;

import com.galdarix.uhome.analytics.scheduling.TaskScheduler;
import com.galdarix.library.common.logger.uSDKLogger;

/**
 * Runnable that repeats {@link #doWork()} on the scheduler every period until stopped.
 */
public abstract class RegularTask implements Runnable {
    private long periodMillis;

    private TaskScheduler scheduler;

    private boolean stopped;


    public RegularTask(TaskScheduler scheduler, long periodMillis) {
        this.scheduler = scheduler;
        this.periodMillis = periodMillis;
        stopped = false;
    }

    @Override
    public void run() {
        // Once stopped, a task never works again: later schedule calls still post it, but it
        // returns here.
        if (stopped) {
            uSDKLogger.w("negative regular stop!!");
            return;
        }
        boolean ok = doWork();
        if (!ok) {
            uSDKLogger.w("negative regular do!!");
        }
        // stop may have been called while doWork ran, so the flag is checked again before
        // rescheduling.
        if (stopped) {
            uSDKLogger.w("negative regular stop 22!!");
            return;
        }
        // Reschedules even when doWork reports failure.
        scheduler.postDelayed(this, periodMillis);
    }

    public void start() {
        schedule(0);
    }

    /**
     * @param delayMillis : The delay (in milliseconds) until the task will run.
     */
    public void schedule(long delayMillis) {
        if (scheduler == null) {
            return;
        }
        // A zero or negative delay posts the task for immediate execution.
        if (delayMillis > 0) {
            scheduler.postDelayed(this, delayMillis);
        } else {
            scheduler.post(this);
        }
    }

    public void stop() {
        uSDKLogger.w("RegularDoActuator try stop!!");
        stopped = true;
        if (scheduler != null) {
            // Removes any pending run so it does not fire only to be discarded.
            scheduler.removeCallbacks(this);
        }
    }

    public abstract boolean doWork();
}
