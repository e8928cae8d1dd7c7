/*
 * TaskScheduler that runs posted tasks one at a time, in post order, on its own background thread
 * backed by a Looper.
 */
package com.galdarix.uhome.analytics.task.handler;

import android.os.Handler;
import android.os.HandlerThread;

import com.galdarix.uhome.analytics.scheduling.TaskScheduler;

public class HandlerThreadScheduler implements TaskScheduler {

    private Handler handler;

    /**
     * Each instance starts a new named thread in its constructor. Nothing in this class quits that
     * thread.
     */
    public HandlerThreadScheduler() {
        HandlerThread mHandlerThread = new HandlerThread("uAnalytics-MobEvent");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
