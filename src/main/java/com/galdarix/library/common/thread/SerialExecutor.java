/*
 * Runs Runnables strictly one after another in submission order, each wrapped in a MyTask and kept
 * in a deque under the instance lock. execute enqueues a task and, when nothing is active, starts
 * the chain on a uSDKAsyncTask. When a MyTask finishes, it starts the next one itself, either
 * directly on the same thread or after the configured interval. mActive marks the running or
 * delayed task and becomes null when the deque runs empty, which lets the next execute restart the
 * chain. With de-duplication on, a runnable that is already waiting is not queued again, and with
 * a non-zero interval remove can cancel it.
 */
package com.galdarix.library.common.thread;

import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 队列执行器
 *
 * <p>
 *     interval 默认 0；interval 不为 0 且去重时 可以主动取消任务
 * </p>
 */
public class SerialExecutor {
    final Deque<MyTask> mTasks;
    private final boolean mDuplicateRemoval;
    /**
     * 连续同步执行超过该次数后 切换到 uSDKAsyncTask 执行，避免堆栈过深
     */
    private static final int STACK_OVER_CHECK_MAX = 50;
    /**
     * Above this many waiting tasks, a warning is logged and the de-duplication scan is skipped.
     */
    private static final int TASK_ADD_WARING_SIZE = 50;
    private final AtomicInteger stackOverCheck;
    private long mInterval;
    private int mTaskDequeCapacity;
    private boolean needLog = true; // 是否打印 具体操作帮助调试

    private String TAG;

    public void setTag(String tag) {
        // A dash is appended to the given tag.
        this.TAG = tag + "-";
    }

    /**
     * 如果你的插入速度大于执行速度 打开这个自动日志开关
     */
    public void setNeedLog(boolean needLog) {
        this.needLog = needLog;
    }

    private static class SingletonFactory {
        /**
         * Shared instance without de-duplication, created when getInstance is first called.
         */
        private static final SerialExecutor sInstance = new SerialExecutor(false);
    }

    private static class MyTask implements Runnable {
        Runnable task;
        /**
         * Holds the delayed start of the next task. It is set only when an interval is in use, and
         * cancel uses it.
         */
        ScheduledFuture<?> future;
        SerialExecutor executor;

        private MyTask(Runnable task, SerialExecutor executor) {
            this.task = task;
            this.executor = executor;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // With no interval, the next task runs on this same thread, nesting one call
                // deeper per task. After 51 consecutive runs, the counter resets and the next task
                // is handed to uSDKAsyncTask, which ends the nesting.
                if (this.executor.getInterval() == 0) {
                    int check = executor.stackOverCheck.incrementAndGet();
                    if (check > STACK_OVER_CHECK_MAX) {
                        executor.stackOverCheck.set(0);
                        uSDKAsyncTask.execute(() ->
                                executor.scheduleNext(true), executor.TAG);
                    } else {
                        executor.scheduleNext(true);
                    }
                } else {
                    // With an interval, the next task starts after that many milliseconds, and the
                    // future is kept so the wait can be cancelled.
                    future = uSDKAsyncTask.execute(() -> executor.scheduleNext(true)
                            , executor.getInterval(), TimeUnit.MILLISECONDS, executor.TAG);
                }
            }
        }
    }

    /**
     * @param isDuplicateRemoval 是否去重
     */
    private SerialExecutor(final boolean isDuplicateRemoval) {
        this.mDuplicateRemoval = isDuplicateRemoval;
        mInterval = 0;
        // The deque is unbounded by default; setTaskDequeCapacity turns on dropping of the oldest
        // waiting task.
        mTaskDequeCapacity = Integer.MAX_VALUE;
        // The default tag comes from uSDKLogger.getLastStack plus this instance's hash code.
        TAG = uSDKLogger.getLastStack("SerialExecutor", 5) + "( " + hashCode() + ")";
        stackOverCheck = new AtomicInteger(0);
        uSDKLogger.d(TAG + "create new SerialExecutor(%d)", hashCode());
        mTasks = new ArrayDeque<>();
    }

    public static SerialExecutor getInstance() {
        return SingletonFactory.sInstance;
    }

    public static SerialExecutor getNewInstance() {
        return new SerialExecutor(false);
    }

    public static SerialExecutor getNewInstance(String tag) {
        SerialExecutor executor = getNewInstance();
        executor.setTag(tag);
        return executor;
    }

    public static SerialExecutor getNewInstance(boolean isDuplicateRemoval) {
        return new SerialExecutor(isDuplicateRemoval);
    }

    public void setInterval(long interval) {
        this.mInterval = interval;
    }

    public void setTaskDequeCapacity(int taskDequeCapacity) {
        this.mTaskDequeCapacity = taskDequeCapacity;
    }

    private long getInterval() {
        return this.mInterval;
    }

    public void dispatchToThread(final Runnable runnable) {
        dispatch(runnable);
    }

    private void dispatch(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Calls from the main looper thread do their enqueue on uSDKAsyncTask instead, so dispatch
        // does not wait for the lock on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            uSDKAsyncTask.execute(() -> this.execute(runnable), TAG + "-dispatch");
        } else {
            this.execute(runnable);
        }
    }

    private synchronized void execute(final Runnable newTask) {
        int size;
        // size is assigned before either branch runs. Past 50 waiting tasks, duplicates are
        // accepted because the scan is skipped. Otherwise, a runnable that is already waiting (the
        // same reference) is dropped.
        if ((size = mTasks.size()) > TASK_ADD_WARING_SIZE) {
            if (needLog)
                uSDKLogger.d(TAG + "task ArrayDeque size over warning !!! size is %d", size);
        } else if (mDuplicateRemoval && taskContains(newTask)) {
            return;
        }

        // Example: with capacity 3 and 3 tasks waiting, the oldest waiting task is removed before
        // the new one is added.
        if (size >= mTaskDequeCapacity) {
            giveUpFirstTask();
        }

        final MyTask task = new MyTask(newTask, this);

        mTasks.offer(task);

        // Starts a chain only when no task is running or waiting on its interval; otherwise, the
        // finishing task picks this one up.
        if (mActive == null) {
            scheduleNext(false);
        }
    }

    synchronized void giveUpFirstTask() {
        mTasks.poll();
    }

    private MyTask mActive;

    synchronized MyTask nextTask() {
        // Polling an empty deque sets mActive to null, which ends the chain.
        mActive = mTasks.poll();
        return mActive;
    }

    void scheduleNext(boolean isRunNow) {
        MyTask mTask = nextTask();
        if (mTask == null) {
            return;
        }
        // isRunNow is true when the call comes from a finishing task, so the next task runs
        // inline. The first task of a chain goes to uSDKAsyncTask.
        if (isRunNow) {
            mTask.run();
        } else {
            uSDKAsyncTask.execute(mTask, TAG);
        }
    }


    boolean taskContains(Runnable runnable) {
        if (findTask(runnable) == null) {
            return false;
        }
        uSDKLogger.d("--- remove task %s", this.TAG);
        return true;
    }

    synchronized MyTask findTask(final Runnable runnable) {
        for (MyTask myTask : mTasks) {
            // Matches by reference, not by equals.
            if (myTask.task == runnable) {
                return myTask;
            }
        }
        return null;
    }

    /**
     * Removes every queued copy of the runnable. Callers must hold the instance lock, as cancel
     * does.
     */
    void clear(Runnable runnable) {
        Iterator<MyTask> iterator = mTasks.iterator();
        while (iterator.hasNext()) {
            MyTask myTask = iterator.next();
            if (myTask.task == runnable) {
                iterator.remove();
            }
        }
    }

    public boolean remove(Runnable runnable) {
        // Cancelling needs both a non-zero interval and de-duplication; otherwise false is
        // returned and nothing changes.
        if (this.getInterval() == 0) {
            return false;
        }
        if (!mDuplicateRemoval) {
            return false;
        }
        // The active task is cancelled first when it wraps the given runnable; otherwise the
        // waiting tasks are searched.
        MyTask active = mActive;
        if (active != null && active.task == runnable && cancel(active)) {
            return true;
        }
        // Searches the waiting tasks; when the runnable is absent, findTask returns null and
        // cancel returns false.
        return cancel(findTask(runnable));
    }

    private boolean cancel(MyTask task) {
        if (task == null) {
            return false;
        }
        ScheduledFuture<?> future = task.future;
        // Cancels the pending delay and removes all queued copies. Clearing mActive, when the task
        // is the active one, lets the next execute restart the chain.
        synchronized (this) {
            // A task still waiting in the deque has no future yet, so for such a task only its
            // queued copies are removed.
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
            clear(task.task);
            if (mActive == task) {
                mActive = null;
            }
            return true;
        }
    }

}
