package com.galdarix.library.sumhttp.plugin;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Runs retry tasks on their own threads. A timeout (milliseconds) stops the task when it runs
 * out, which reports a timeout through the task's listeners; 0 means no limit.
 */
public class RetryExecutor {

    private RetryExecutor() {
    }

    public static void execute(RetryTask task) {
        execute(task, 0L);
    }

    public static void execute(final RetryTask task, long timeout) {
        task.start();
        if (timeout > 0) {
            uSDKAsyncTask.execute(() -> stop(task), timeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the task and waits for it to end, at most timeout milliseconds (0 waits until it ends).
     */
    public static void executeBlock(RetryTask task, long timeout) {
        task.start();
        try {
            task.join(timeout);
        } catch (InterruptedException e) {
            uSDKLogger.d("RetryExecutor: wait interrupted");
            Thread.currentThread().interrupt();
        }
        if (timeout > 0) {
            stop(task);
        }
    }

    private static void stop(RetryTask task) {
        if (task.isAlive()) {
            task.interrupt();
        }
    }
}
