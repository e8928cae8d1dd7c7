package com.galdarix.library.common.thread;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one after the other on one thread of its own, in submission order.
 */
public class SingleExecutor {

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1,
            new SdkThreadFactory.Builder().namingPattern("uSDKSingle-%d").build());

    private final Map<Runnable, ScheduledFuture<?>> periodic = new ConcurrentHashMap<>();

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * Runs task every period after initialDelay; a task scheduled again replaces its earlier run.
     */
    public void schedule(Runnable task, long initialDelay, long period, TimeUnit unit) {
        ScheduledFuture<?> old = periodic.put(task, executor.scheduleWithFixedDelay(task, initialDelay, period, unit));
        if (old != null) {
            old.cancel(false);
        }
    }

    public void cancel(Runnable task, boolean mayInterruptIfRunning) {
        ScheduledFuture<?> future = periodic.remove(task);
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
