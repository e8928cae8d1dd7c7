/*
 * For a short time after the class loads, holds back per-device cloud work for devices outside a
 * preset id set and runs it later, one task at a time. setPrepareDevIds installs the id set and a
 * SerialExecutor2 once. After that, dispatchDevice either returns false, so the caller dispatches
 * itself, or queues a call to CloudEventDispatcher.dispatchToThread. Five seconds after the class
 * loads, the static block turns the gate off.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 设备准备门控类
 */
public class DevicePrepareGate {

    /**
     * 门控关闭前的延迟秒数
     */
    public static final int DEFAULT_DELAY_SECONDS = 5;
    /**
     * 最小门控延迟毫秒数
     */
    public static long minDelayMillis = 20;

    /**
     * 是否启用门控
     */
    public static boolean prepareEnabled = true;

    static {
        // prepareEnabled is already true when this runs, because its initializer comes earlier in
        // the class.
        uSDKAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setPrepareEnabled(false);
            }
        }, DEFAULT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 预准备设备列表
     */
    public static Set<String> prepareDevIds;

    /**
     * 串行延迟执行器
     */
    public static SerialExecutor2 executor;

    /**
     * 设置门控开关
     */
    public static boolean setPrepareEnabled(boolean enabled) {
        return prepareEnabled = enabled;
    }

    /**
     * 经延迟执行器分发设备任务，返回 false 表示需由调用方直接分发
     */
    public static boolean dispatchDevice(String devId, Runnable runnable) {
        // Queued only when the gate is on, an executor exists, the id set is non-empty and the id
        // is not in that set.
        if (shouldDispatchDirectly(devId)) return false;
        executor.execute(() -> CloudEventDispatcher.getInstance().dispatchToThread(devId, runnable));
        return true;
    }

    public static long getMinDelayMillis() {
        return minDelayMillis;
    }

    /**
     * Only the first call takes effect, because a non-null executor marks the gate as configured;
     * later calls log and return.
     */
    public static synchronized void setPrepareDevIds(Set<String> set, long delayMillis) {
        if (executor != null) {
            uSDKLogger.d("setPrepareDevIds Multiple Calls so return");
            return;
        }
        prepareDevIds = set;
        executor = new SerialExecutor2(delayMillis);
    }

    public static boolean shouldDispatchDirectly(String devId) {
        Set<String> devIds = prepareDevIds;
        if (!prepareEnabled) {
            return true;
        }
        if (executor == null) {
            return true;
        }
        if (devIds == null || devIds.isEmpty()) {
            return true;
        }
        // Ids in the preset set bypass the queue; e.g. with the set {A}, A is dispatched directly
        // and B is queued.
        return devIds.contains(devId);
    }

    /**
     * Holds tasks until delayMillis after the first execute, then runs them one after another on
     * uSDKAsyncTask, each finished task starting the next.
     */
    public static class SerialExecutor2 implements Executor {
        public Runnable running;
        public final Queue<Runnable> tasks = new ArrayDeque<>();
        public long delayMillis;
        public boolean scheduled;
        public boolean delayElapsed;

        public SerialExecutor2(long delayMillis) {
            // e.g. a request of 5 ms becomes 20 ms, while 100 ms stays 100 ms.
            this.delayMillis = Math.max(delayMillis, getMinDelayMillis());
            scheduled = false;
            delayElapsed = false;
        }

        public synchronized void runNext() {
            running = tasks.poll();
            if (running != null) {
                uSDKAsyncTask.execute(running);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Calling runNext in finally keeps the chain moving even when a task
                        // throws.
                        runNext();
                    }
                }
            });

            // Only the first execute starts the delay timer; later tasks just join the queue.
            if (!scheduled) {
                scheduled = true;
                uSDKAsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SerialExecutor2.this) {
                            delayElapsed = true;
                            if (running == null) {
                                runNext();
                            }
                        }
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
            }

            // Once the delay has passed, an idle executor starts the new task at once; running
            // returns to null when the queue drains.
            if (delayElapsed && running == null) {
                runNext();
            }
        }
    }
}
