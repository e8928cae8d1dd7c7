/*
 * Spreads dispatched work over a process-wide pool of at most 50 serial executors, and binds each
 * instance to one of them in round-robin order. Instances that share an executor run their tasks
 * one after another. adjustIntervals sets the spacing for every pooled executor from the async
 * task load, and dispatchIfIdle drops a task while one from the same instance is still waiting.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceExecutor {
    /**
     * Spacing between tasks while uSDKAsyncTask reports busy; low platforms wait longer both when
     * busy and when idle.
     */
    private static final long BUSY_INTERVAL_MS = AndroidDeviceUtil.isLowPlatform() ? 1000L : 200L;
    private static final long IDLE_INTERVAL_MS = AndroidDeviceUtil.isLowPlatform() ? 300L : 20L;
    private static final int MAX_EXECUTORS = 50;
    private static final List<SerialExecutor> executors = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger nextIndex = new AtomicInteger(0);
    private final AtomicBoolean dispatching = new AtomicBoolean(false);
    private final SerialExecutor executor;

    public DeviceExecutor() {
        // The counter wraps once it reaches the pool size. For example, the 51st instance finds
        // nextIndex at 50, resets it to 0 and takes index 0, which by then is an existing
        // executor.
        if (nextIndex.get() >= MAX_EXECUTORS) {
            nextIndex.set(0);
        }
        int index = nextIndex.getAndAdd(1) % MAX_EXECUTORS;
        // Until 50 executors exist, each new instance creates its own executor with zero interval
        // and adds it to the pool; after that the index picks a shared one.
        if (executors.size() >= MAX_EXECUTORS) {
            executor = executors.get(index);
        } else {
            SerialExecutor serialExecutor = SerialExecutor.getNewInstance(false);
            serialExecutor.setTag("DeviceExecutor ");
            serialExecutor.setInterval(0);
            this.executor = serialExecutor;
            executors.add(serialExecutor);
        }
    }

    public void dispatch(Runnable runnable) {
        dispatchTagged(runnable, null);
    }

    public void dispatchIfIdle(Runnable runnable, String tag) {
        // Only one wrapped task per instance may be pending. The flag is cleared as that task
        // starts, before runnable runs, so another task can be queued while it executes.
        if (!dispatching.compareAndSet(false, true)) {
            if (uSDKLogger.isDebug()) {
                uSDKLogger.d("adjust not dispatch: " + tag);
            }
        } else {
            dispatchTagged(() -> {
                dispatching.set(false);
                runnable.run();
            }, tag);
        }
    }

    public final void adjustIntervals() {
        SerialExecutor.getInstance().dispatchToThread(() -> {
            long interval = IDLE_INTERVAL_MS;
            if (uSDKAsyncTask.isBusy()) {
                interval = BUSY_INTERVAL_MS;
            }

            // Iterating a synchronized list requires holding its lock for the whole loop.
            synchronized (executors) {
                for (SerialExecutor serialExecutor : executors) {
                    serialExecutor.setInterval(interval);
                }
            }
        });
    }

    public void dispatchTagged(Runnable runnable, String tag) {
        if (runnable == null) {
            return;
        }

        if (tag == null) {
            executor.dispatchToThread(runnable);

        } else if (uSDKLogger.isDebug()) {
            executor.dispatchToThread(() -> {
                long start = System.currentTimeMillis();
                runnable.run();
                long cost = System.currentTimeMillis() - start;
                uSDKLogger.d("DeviceExecutor handle %s cost<%d>", tag, cost);
            });

        } else {
            executor.dispatchToThread(runnable);
        }
    }

}
