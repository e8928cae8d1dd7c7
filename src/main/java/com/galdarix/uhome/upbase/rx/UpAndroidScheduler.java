/*
 * UpScheduler backed by RxJava's shared io scheduler and Android's main-thread scheduler.
 */
package com.galdarix.uhome.upbase.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * io 为 RxJava 的 io 线程池，ui 为主线程。
 */
public class UpAndroidScheduler implements UpScheduler {

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
