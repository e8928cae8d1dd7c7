/*
 * Runs submitted Runnables one at a time, in order, on a single lazily created worker thread, and
 * rejects new work once too many tasks are waiting. getThreadPool builds the pool on first use,
 * and builds it again after a shutdown because both shutdown methods clear the field.
 */
package com.galdarix.library.common.thread;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线性容器
 */
public class LinearTask {
    private static final int BLOCKING_QUEUE_SIZE_DEFAULT = 128;

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_SECONDS_DEFAULT = 60;
    private ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "LinearTask #" + mCount.getAndIncrement());
        }
    };
    private ThreadPoolExecutor mThreadPoolExecutor;
    private int mKeepAliveSeconds;
    private int mPoolSize;

    /**
     * keepAliveSeconds is how long the idle worker lives. poolSize is the waiting-task limit, not
     * a thread count.
     */
    public LinearTask(int keepAliveSeconds, int poolSize) {
        this.mKeepAliveSeconds = keepAliveSeconds;
        this.mPoolSize = poolSize;
    }

    public LinearTask() {
        this(KEEP_ALIVE_SECONDS_DEFAULT, BLOCKING_QUEUE_SIZE_DEFAULT);
    }

    private synchronized ThreadPoolExecutor getThreadPool() {
        if (mThreadPoolExecutor != null) {
            return mThreadPoolExecutor;
        }

        // The queue gets two slots beyond the limit, so submit's own check throws before the pool
        // itself would reject.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                mKeepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(mPoolSize + 2),
                mThreadFactory);

        // Lets the single thread exit after keepAliveSeconds of idling; the next task then starts
        // a new thread.
        executor.allowCoreThreadTimeOut(true);

        mThreadPoolExecutor = executor;
        return executor;
    }

    public void submit(Runnable run) throws IllegalStateException {

        ThreadPoolExecutor pool = getThreadPool();
        // Example with the default of 128: with 128 tasks waiting, the task is still accepted, and
        // with 129 waiting, the call throws Queue full.
        if (pool.getQueue().size() > mPoolSize) {
            throw new IllegalStateException("Queue full");
        }

        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // stays in that Future and is not reported.
        pool.submit(run);
    }

    public void shutdown() {
        if (mThreadPoolExecutor == null) return;
        uSDKLogger.d("LinearTask shutdown");
        // shutdown lets queued tasks finish before the worker stops.
        mThreadPoolExecutor.shutdown();
        mThreadPoolExecutor = null;
    }

    public void shutdownNow() {
        if (mThreadPoolExecutor == null) return;
        uSDKLogger.d("LinearTask shutdownNow");
        // shutdownNow interrupts the worker and drops the queued tasks.
        mThreadPoolExecutor.shutdownNow();
        mThreadPoolExecutor = null;
    }

}
