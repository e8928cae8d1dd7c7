/*
 * Supplies the two RxJava schedulers: one for io work and one for UI delivery.
 */
package com.galdarix.uhome.upbase.rx;

import io.reactivex.Scheduler;

/**
 * io 线程与界面线程的调度器。
 */
public interface UpScheduler {
    Scheduler io();

    Scheduler ui();
}
