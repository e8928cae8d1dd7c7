/*
 * Supplies RxJava's shared io scheduler for background work and Android's main-thread scheduler
 * for delivering answers to callers.
 */
package com.galdarix.uhome.uplus.plugin.uphttp;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HttpPluginScheduler implements HttpScheduler {
    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
