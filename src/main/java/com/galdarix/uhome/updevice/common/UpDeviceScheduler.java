/*
 * Supplies the four RxJava schedulers the device module runs its work on.
 */
package com.galdarix.uhome.updevice.common;

import io.reactivex.Scheduler;

/**
 * 设备模块的调度器：io 线程、界面线程、守护（准备/释放）线程与快连设备的准备线程。
 */
public interface UpDeviceScheduler {

    Scheduler io();

    Scheduler ui();

    Scheduler daemon();

    Scheduler scannerPrepare();
}
