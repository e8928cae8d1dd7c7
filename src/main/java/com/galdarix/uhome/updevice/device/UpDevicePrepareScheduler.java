/*
 * Provides two process-wide RxJava schedulers backed by fixed thread pools, one handed out by
 * installResource and one by createEngine, so work sent to one never occupies the other's threads.
 * The single INSTANCE is built eagerly, and every Scheduler it returns draws on the same two
 * pools.
 */
package com.galdarix.uhome.updevice.device;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UpDevicePrepareScheduler {

    private final Executor installExecutor;
    private final Executor createExecutor;
    private static final UpDevicePrepareScheduler INSTANCE = new UpDevicePrepareScheduler();

    UpDevicePrepareScheduler() {
        // Two threads for installResource work; the unbounded queue makes extra tasks wait instead
        // of being rejected, and core timeout lets idle threads end after 10 seconds.
        ThreadPoolExecutor threadPool1 = new ThreadPoolExecutor(2, 2, 10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new UpDevicePrepareThreadFactory("UpDevicePrepareScheduler-installExecutor"));
        threadPool1.allowCoreThreadTimeOut(true);
        this.installExecutor = threadPool1;

        // Same setup with four threads for createEngine work.
        ThreadPoolExecutor threadPool2 = new ThreadPoolExecutor(4, 4, 10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new UpDevicePrepareThreadFactory("UpDevicePrepareScheduler-createExecutor"));
        threadPool2.allowCoreThreadTimeOut(true);
        this.createExecutor = threadPool2;
    }

    public static UpDevicePrepareScheduler instance() {
        return INSTANCE;
    }

    public Scheduler installResource() {
        // Each call wraps the same executor in a new Scheduler, so all of them share its two
        // threads.
        return Schedulers.from(installExecutor);
    }

    public Scheduler createEngine() {
        return Schedulers.from(createExecutor);
    }

    private static class UpDevicePrepareThreadFactory implements ThreadFactory {

        AtomicInteger count = new AtomicInteger(0);

        private final String className;

        public UpDevicePrepareThreadFactory(String className) {
            this.className = className;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            int index = count.incrementAndGet();
            // The counter is per factory, so each pool numbers its own threads, e.g.
            // UpDevicePrepare_UpDevicePrepareScheduler-installExecutor_1, then _2.
            return new Thread(runnable, "UpDevicePrepare_" + className + "_" + index);
        }

    }

}
