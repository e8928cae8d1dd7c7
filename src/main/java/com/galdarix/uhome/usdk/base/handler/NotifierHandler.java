package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.thread.ConcurrentExecutor;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;

/**
 * Base of the SDK's notifiers: ways to deliver a notification to listeners off the caller's
 * thread.
 */
public class NotifierHandler {

    private static final int KEYED_LANES = 4;

    private final SerialExecutor serialExecutor = SerialExecutor.getNewInstance(getClass().getSimpleName());
    private final ConcurrentExecutor keyedExecutor = ConcurrentExecutor.getNewInstance(KEYED_LANES);

    /**
     * Runs task on the SDK thread pool, with no ordering.
     */
    protected void dispatch(Runnable task) {
        uSDKAsyncTask.execute(task);
    }

    /**
     * Runs task on this notifier's own queue, after the tasks dispatched before it.
     */
    protected void dispatchToThread(Runnable task) {
        serialExecutor.dispatchToThread(task);
    }

    /**
     * Runs task after the earlier tasks with the same key; tasks of other keys may run alongside.
     */
    public void dispatchToThread(Object key, Runnable task) {
        keyedExecutor.dispatchToThread(key, task);
    }

    /**
     * Runs task on the app's callback executor or the main thread.
     */
    protected void dispatchToMainThread(Runnable task) {
        UIPoster.getInstance().post(task);
    }
}
