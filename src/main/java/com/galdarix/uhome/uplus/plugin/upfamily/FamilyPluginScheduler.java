/*
 * Supplies FamilyScheduler with RxJava's shared io pool for background work and the Android main
 * thread for answers.
 */
package com.galdarix.uhome.uplus.plugin.upfamily;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava's io pool and the main thread.
 */
public class FamilyPluginScheduler implements FamilyScheduler {
    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
