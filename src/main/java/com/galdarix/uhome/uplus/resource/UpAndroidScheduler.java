/*
 * Supplies the RxJava schedulers the resource module runs on. Resource work goes to the executor
 * passed in, while reporting goes to a single-thread executor owned by this instance, so reports
 * run one at a time in submission order.
 */
package com.galdarix.uhome.uplus.resource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * io 为资源管理的线程池，ui 为主线程，daemon 为 RxJava 的 io 线程池，上报使用单独的一个线程。
 */
public class UpAndroidScheduler implements UpResourceScheduler {

    private final Scheduler io;
    /**
     * One thread per scheduler instance; every call to reportSingleThreadPool returns this same
     * scheduler.
     */
    private final Scheduler report = Schedulers.from(Executors.newSingleThreadExecutor());

    public UpAndroidScheduler(Executor executor) {
        this.io = Schedulers.from(executor);
    }

    @Override
    public Scheduler io() {
        return io;
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler daemon() {
        // RxJava's shared io pool, separate from the executor behind io.
        return Schedulers.io();
    }

    @Override
    public Scheduler reportSingleThreadPool() {
        return report;
    }
}
