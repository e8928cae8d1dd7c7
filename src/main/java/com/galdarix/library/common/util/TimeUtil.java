package com.galdarix.library.common.util;

import android.os.SystemClock;

import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers of the SDK.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Runs task once after time in unit; the returned timer can be queried or cancelled.
     */
    public static Timer timer(long time, TimeUnit unit, Runnable task) {
        return new Timer(uSDKAsyncTask.execute(task, time, unit));
    }

    /**
     * Milliseconds since boot, not affected by changes of the wall clock.
     */
    public static long getRunTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock time in milliseconds of a {@link #getRunTime()} stamp.
     */
    public static long runTime2Timestamp(long runTime) {
        return System.currentTimeMillis() - (getRunTime() - runTime);
    }

    /**
     * Sleeps for ms milliseconds. Returns 0, or -1 when an interrupt ended the sleep early (the
     * interrupt flag stays set).
     */
    public static int sleep(int ms) {
        try {
            Thread.sleep(ms);
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStandardDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
