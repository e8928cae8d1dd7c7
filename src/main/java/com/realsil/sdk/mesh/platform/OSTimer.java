/*
 * Wraps a callback scheduled on one executor shared by all timers: osTimerStart cancels any
 * earlier schedule, then runs the callback once or at a fixed rate after intervalTime
 * milliseconds. The default callback hands timerValue and localId to CoreMesh.osTimerCallback
 * through timerCallback, which drops zero or negative values. The five-argument constructor
 * registers the timer with OsTimerManager, which assigns localId; the six-argument one takes
 * localId from its caller and registers nothing.
 */
package com.realsil.sdk.mesh.platform;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.mesh.CoreMesh;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OSTimer {
    public static Map timerMap = new HashMap<>();

    public String name;
    public int timerId;
    public int intervalTime;
    public boolean reload;
    /**
     * Handle of the latest schedule; it is null until osTimerStart first succeeds and is replaced
     * on each start.
     */
    public Future future;
    public long timerValue;

    public Runnable callback;
    public int localId;

    public OSTimer(String name, int timerId, int intervalTime, boolean reload, long timerValue) {
        ZLogger.v(String.format(Locale.US, "creating a OSTimer1(name=%s, timerId=%d, intervalTime=%d,timer=%d,reload=%b)", name, timerId, intervalTime, timerValue, reload));

        this.name = name;
        this.timerId = timerId;
        this.intervalTime = intervalTime;
        this.reload = reload;
        this.timerValue = timerValue;
        // The Runnable captures the constructor's timerValue argument, so later writes to the
        // timerValue field do not change what the callback passes on.
        this.callback = new Runnable() {
            @Override
            public void run() {
                timerCallback(timerValue);
            }
        };
        ZLogger.v(String.format(Locale.US, "OSTimer(name=%s, timerId=%d, intervalTime=%d,timer=%d,reload=%b) created", name, timerId, intervalTime, timerValue, reload));
        // Registration comes last, after callback is set, and assigns localId as a side effect;
        // until then localId is 0.
        OsTimerManager.saveOsTimer(this);
    }

    /**
     * Used by OsTimerManager.createOsTimer, which stores the timer in its map itself.
     */
    public OSTimer(String name, int timerId, int intervalTime, boolean reload, long timerValue, int instanceId) {
        ZLogger.v(String.format(Locale.US, "creating a OSTimer2(name=%s, timerId=%d, intervalTime=%d,timer=%d,reload=%b)", name, timerId, intervalTime, timerValue, reload));
        this.name = name;
        this.timerId = timerId;
        this.intervalTime = intervalTime;
        this.reload = reload;
        this.timerValue = timerValue;
        this.localId = instanceId;
        this.callback = new Runnable() {
            @Override
            public void run() {
                timerCallback(timerValue);
            }
        };
        ZLogger.v(String.format(Locale.US, "OSTimer(name=%s, timerId=%d, intervalTime=%d,timer=%d,reload=%b, localId=%d) created", name, timerId, intervalTime, timerValue, reload, localId));
    }

    /**
     * Runs on an executor thread, and every call logs the full stack trace before checking the
     * value.
     */
    public final void timerCallback(long timerValue) {
        ZLogger.v("timer callback stack: " + Arrays.toString(new Throwable().getStackTrace()));
        ZLogger.v(String.format(Locale.US, "osTimerCallback:%s timer=%d, %s", name, timerValue, localId));
        if (timerValue == 0) {
            ZLogger.w("callback failed, timer can not be 0");
            return;
        } else if (timerValue < 0) {
            ZLogger.e(String.format(Locale.US, "callback failed, illegal negative timer: %d", timerValue));
            return;
        }
        CoreMesh.osTimerCallback(timerValue, localId);
    }

    /**
     * Cancels with interruption of a running callback and returns false only if cancelling throws;
     * the timer stays in OsTimerManager's map.
     */
    public boolean destroy() {
        boolean result = true;
        try {
            if (future != null) {
                future.cancel(true);
                ZLogger.d(localId + " osTimerDelete: " + future.isCancelled());
            }

        } catch (Exception e) {
            ZLogger.w(e.toString());
            result = false;
        }
        return result;
    }

    public int getInstanceId() {
        ZLogger.d("getInstanceId instanceId = " + localId);
        return localId;
    }

    public int getLocalId() {
        ZLogger.d("getLocalId instanceId = " + localId);
        return localId;
    }

    public int getTimerId() {
        ZLogger.d("getTimerId timerId = " + timerId);
        return timerId;
    }

    public boolean osTimerDelete() {
        boolean result = true;
        ZLogger.d("osTimerDelete()");
        result = destroy();
        return result;
    }

    /**
     * The argument is not read, and the result is true even when osTimerStart fails.
     */
    public boolean osTimerRestart(int msTimerId) {
        ZLogger.d(localId + " osTimerRestart");
        osTimerStart();
        return true;
    }

    /**
     * Being synchronized and stopping first, one object has at most one live schedule. With
     * intervalTime 500 and reload set, the callback runs at 500, 1000, 1500 ms and on; without
     * reload it runs once at 500 ms. A period of zero or less makes scheduleAtFixedRate throw,
     * which gives false.
     */
    public synchronized boolean osTimerStart() {
        boolean result = false;
        ZLogger.v("osTimerStart thread = " + Thread.currentThread().getName());
        osTimerStop();
        ZLogger.d(localId + " osTimerStart");

        try {
            if (reload)
                future = executor.scheduleAtFixedRate(callback, intervalTime, intervalTime, TimeUnit.MILLISECONDS);
            else
                future = executor.schedule(callback, intervalTime, TimeUnit.MILLISECONDS);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 1 before any start and while a schedule is pending. It returns 0 once the future is
     * done: after a one-shot run, a cancel, or an exception in a fixed-rate callback.
     */
    public int osTimerStateGet() {
        int state = 1;
        if (future != null && future.isDone())
            state = 0;
        return state;
    }

    public synchronized boolean osTimerStop() {
        boolean result = true;
        ZLogger.d("osTimerStop");
        try {
            if (future != null) {
                future.cancel(true);
                ZLogger.d(localId + " osTimerStop: " + future.isCancelled());
            }

        } catch (Exception e) {
            ZLogger.w(e.toString());
            result = false;
        }
        return result;
    }

    public void setLocalId(int localId) {
        ZLogger.v("setLocalId: " + localId);
        this.localId = localId;
    }

    /**
     * An already scheduled future keeps the old Runnable; the new one takes effect on the next
     * osTimerStart.
     */
    public void setRunnable(Runnable runnable) {
        this.callback = runnable;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "OSTimer(%d-%d: name=%s, intervalTime=%d,timer=%d,reload=%b) created", localId, timerId, name, intervalTime, timerValue, reload);
    }

    /**
     * Two core threads run the callbacks of every OSTimer, so long callbacks can delay other
     * timers.
     */
    public static ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2);

    static {
        ((ScheduledThreadPoolExecutor) executor).setKeepAliveTime(60, TimeUnit.SECONDS);
    }
}
