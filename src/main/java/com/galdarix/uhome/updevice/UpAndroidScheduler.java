/*
 * Supplies RxJava schedulers to device code; each instance creates its own scanner-prepare
 * executor, whose single thread runs tasks one at a time in submission order.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * io 为 RxJava 的 io 线程池，ui 为主线程，daemon 为给定的线程池（没有时为 RxJava 的 io 线程池），
 * 快连设备的准备使用单独的一个线程。
 */
public class UpAndroidScheduler implements UpDeviceScheduler {

    private final Scheduler daemon;
    /**
     * The thread is named UpScannerPrepare_1; if it dies, the executor's replacement takes the
     * next number.
     */
    private final Scheduler scannerPrepare = Schedulers.from(Executors.newSingleThreadExecutor(
            new UpDeviceThreadFactory("UpScannerPrepare")));

    public UpAndroidScheduler() {
        // Without an executor, daemon work shares RxJava's io pool with io().
        this.daemon = Schedulers.io();
    }

    public UpAndroidScheduler(Executor executor) {
        this.daemon = Schedulers.from(executor);
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler daemon() {
        return daemon;
    }

    @Override
    public Scheduler scannerPrepare() {
        return scannerPrepare;
    }
}
