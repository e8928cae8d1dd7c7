/*
 * Keeps one process-wide instance that owns a two-thread scheduler from its first use and, once
 * initialize runs, a UpDeviceManager built on that scheduler, the given toolkit and the data
 * source. getManager returns null until initialize has run. Initialization sets up both log
 * helpers before the manager is created.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class UpDeviceInjection {

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicReference<UpDeviceManager> devMgrRef = new AtomicReference<>();

    private final UpDeviceScheduler scheduler;

    public static void initialize(final UpDeviceToolkit toolkit, final UpDeviceDataSource dataSource) {
        UpDeviceInjection.getInstance().onInit(toolkit, dataSource);
    }

    public static UpDeviceInjection getInstance() {
        return Singleton.INSTANCE;
    }

    private UpDeviceInjection() {
        // Core and maximum are both 2 and the queue is unbounded, so at most two tasks run at once
        // and the rest wait. Because core threads may time out, idle threads end after 10 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                2,
                2,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new UpDeviceThreadFactory("UpAndroidScheduler")
        );
        executor.allowCoreThreadTimeOut(true);
        scheduler = new UpAndroidScheduler(executor);
    }

    private void onInit(final UpDeviceToolkit toolkit, final UpDeviceDataSource dataSource) {
        if (initialized.get()) {
            return;
        }
        UpDeviceLog.initialize();
        UpDeviceApiLog.initialize();
        devMgrRef.set(new UpDeviceManager(scheduler,
                toolkit,
                dataSource));
        // Set only after the manager is stored, so later initialize calls return early and keep
        // the first manager.
        initialized.set(true);
    }

    public UpDeviceManager getManager() {
        return devMgrRef.get();
    }

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * builds the instance exactly once.
     */
    private static class Singleton {
        private static final UpDeviceInjection INSTANCE = new UpDeviceInjection();
    }

}
