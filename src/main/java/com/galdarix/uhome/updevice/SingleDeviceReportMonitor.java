/*
 * Runs callbacks directly while counting them per one-second window. Once more than 40 arrive in
 * one window, it switches to a throttled mode that runs at most one callback per second, plus a
 * repeat of that callback one second later on the scheduler's io thread.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 单设备上报监听类
 */
public class SingleDeviceReportMonitor {

    private final UpDeviceScheduler scheduler;
    private final AtomicInteger postCount;
    private final AtomicBoolean isAbnormal;
    private long lastPostTime;

    private static final long REPORT_INTERVAL = 1000; // 1 second
    private static final long DELAY_TIME = 1000; // 1 second
    private static final int MAX_REPORT_COUNT = 40;

    public SingleDeviceReportMonitor(UpDeviceScheduler scheduler) {
        this.scheduler = scheduler;
        lastPostTime = System.currentTimeMillis();
        postCount = new AtomicInteger(0);
        isAbnormal = new AtomicBoolean(false);
    }


    public synchronized void execute(Runnable runnable) {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastPostTime;
        // In throttled mode, calls arriving less than a second after the last run are dropped;
        // nothing in this class clears isAbnormal.
        if (isAbnormal.get()) {
            if (timeDiff >= REPORT_INTERVAL) {
                lastPostTime = now;
                runnable.run();
                scheduler.io().scheduleDirect(runnable, DELAY_TIME, TimeUnit.MILLISECONDS);
            }
            return;
        }

        if (timeDiff >= REPORT_INTERVAL) {
            postCount.set(0);
            lastPostTime = now;
        }
        int count = postCount.incrementAndGet();
        // The 41st call in a window sets the flag but still runs; throttling starts with the next
        // call.
        if (count > MAX_REPORT_COUNT) {
            isAbnormal.compareAndSet(false, true);
        }

        runnable.run();
    }

}
