/*
 * Runs notification actions asynchronously on the scheduler's ui or io thread, chosen per call
 * from a volatile flag.
 */
package com.galdarix.uhome.updevice.common;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * 通知基类：通知在调度器的界面线程上执行，动作抛出的异常只记录日志。
 */
public class UpDeviceNotifier {

    private final UpDeviceScheduler scheduler;
    private volatile boolean notifyOnUI = true;

    public UpDeviceNotifier(UpDeviceScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }

    /**
     * false 时通知在调度器的 io 线程上执行。
     */
    public void setNotifyOnUI(boolean notifyOnUI) {
        this.notifyOnUI = notifyOnUI;
    }

    protected void call(Action action) {
        // Observable.just rejects null, so a null action is dropped here instead of failing.
        if (action == null) {
            return;
        }
        // The returned subscription is discarded, and an exception thrown by run reaches the error
        // consumer, where it is logged and not rethrown to the caller.
        Observable.just(action)
                .observeOn(notifyOnUI ? scheduler.ui() : scheduler.io())
                .subscribe(Action::run, e -> org.slf4j.LoggerFactory.getLogger("UpDeviceNotifier").warn(e.getMessage(), e));
    }
}
