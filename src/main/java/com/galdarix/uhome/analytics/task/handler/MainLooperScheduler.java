/*
 * TaskScheduler that runs tasks on the main thread's Looper, so posted work blocks the UI while it
 * runs.
 */
package com.galdarix.uhome.analytics.task.handler;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.analytics.scheduling.TaskScheduler;

public class MainLooperScheduler implements TaskScheduler {

    private Handler handler;

    public MainLooperScheduler() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of that exact Runnable; one already running continues.
     */
    @Override
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
