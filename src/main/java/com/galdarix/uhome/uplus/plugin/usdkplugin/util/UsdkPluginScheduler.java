package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The discovery managers' threads: RxJava's io pool for lookups, the main thread for results.
 */
public class UsdkPluginScheduler {

    public Scheduler daemon() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
