/*
 * Lazily creates one shared executor that callers reach through getInstance().getExecutor().
 */
package com.galdarix.uhome.updevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * fixed thread pool
 */
public class UpThreadPool {
    public final static int THREAD_SIZE = 10;
    private static UpThreadPool threadPool;
    private final ExecutorService executors ;

    private UpThreadPool() {
        // Core and maximum are both ten and the queue is unbounded, so up to ten tasks run
        // together and the rest queue. Idle threads, core ones included, stop after 10 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                THREAD_SIZE,
                THREAD_SIZE,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new UpDeviceThreadFactory("UpThreadPool")
        );
        executor.allowCoreThreadTimeOut(true);
        executors = executor;
    }

    /**
     * Synchronized so that concurrent first calls build only one pool.
     */
    public static synchronized UpThreadPool getInstance() {
        if (threadPool == null) {
            threadPool = new UpThreadPool();
        }
        return threadPool;
    }

    public ExecutorService getExecutor() {
        return executors;
    }
}
