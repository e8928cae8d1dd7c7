/*
 * Runs tasks through two chained ThreadPoolExecutors with a third fallback. The main pool's 5
 * fixed threads and 4-slot queue take work first. Its rejections spill into a second pool that
 * grows from 1 to at most 50 threads, and that pool's rejections go to
 * AsyncTask.THREAD_POOL_EXECUTOR. Every few hundred submissions, execute sums both queue lengths
 * to derive a busy flag, and when the flag changes it notifies the registered IBusyStateListeners
 * from a task on the main pool. MyQueue pushes the second pool to add threads before it queues
 * work.
 */
package com.galdarix.library.common.thread;

import android.os.AsyncTask;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 两个线程池
 */
public class IotThreadPoolExecutor implements Executor {
    /**
     * This is the busy threshold: more than 11 tasks waiting across both queues counts as busy.
     */
    public static final int CORE_SIZE = 11;

    public AtomicBoolean isBusy = new AtomicBoolean(false);

    public final static String IOT_TP_TAG1 = "uSDK1Task-";
    public final static String IOT_TP_TAG2 = "uSDK2Task-";
    private static final int POOL1_CORE_SIZE = 5;
    private static final int POOL1_QUEUE_CAPACITY = 4;
    private static final int KEEP_ALIVE_TIMEOUT = 60; // 秒
    /**
     * 二级线程池 最大线程数
     */
    private static final int POOL2_MAXIMUM_SIZE = 50;
    /**
     * 二级线程池核心线程数
     */
    private static final int POOL2_CORE_SIZE = 1;
    /// 二级线程池队列容量
    private static final int POOL2_QUEUE_CAPACITY = AndroidDeviceUtil.isLowPlatform() ? 1024 * 100 : 1024 * 10;
    /**
     * Below this thread count, MyQueue refuses tasks so that the second pool adds threads. Past
     * it, extra threads appear only when the queue is full.
     */
    private static final int POOL2_STRENGTHEN_POOL_SIZE = 6; // 加强模式

    List<IBusyStateListener> busyListenerList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 利用任务提交次数 稀释 忙闲查询次数
     */
    private int roughTaskCounter = 0;

    private ThreadPoolExecutor mMainExecutor;
    private ThreadPoolExecutor mSecondExecutor;

    /**
     * The second pool has to be built before the main pool, because the main pool's rejection
     * policy holds a reference to it.
     */
    IotThreadPoolExecutor() {
        mSecondExecutor = new ThreadPoolExecutor(POOL2_CORE_SIZE, POOL2_MAXIMUM_SIZE,
                KEEP_ALIVE_TIMEOUT, TimeUnit.SECONDS,
                new MyQueue(POOL2_QUEUE_CAPACITY),
                new DefaultThreadFactory(IOT_TP_TAG2),
                // 二级线程池 被拒绝后 交给 AsyncTask 线程池。
                new EnlargeThreadPoolPolicy(AsyncTask.THREAD_POOL_EXECUTOR));

        // Core timeout lets the second pool drop to zero threads when idle, which toString reports
        // as sleep.
        mSecondExecutor.allowCoreThreadTimeOut(true);
        mMainExecutor = new ThreadPoolExecutor(POOL1_CORE_SIZE, POOL1_CORE_SIZE,
                KEEP_ALIVE_TIMEOUT, TimeUnit.SECONDS,
                new LinkedBlockingQueue(POOL1_QUEUE_CAPACITY),
                new DefaultThreadFactory(IOT_TP_TAG1),
                // 主线程池。会触发 二线。
                new EnlargeThreadPoolPolicy(mSecondExecutor));
    }

    public void addBusyListener(IBusyStateListener busyStateListener) {
        if (busyStateListener == null) {
            return;
        }
        // Duplicates are ignored, so each listener receives a change once.
        if (busyListenerList.contains(busyStateListener)) {
            return;
        }
        busyListenerList.add(busyStateListener);
    }

    public void rmBusyListener(IBusyStateListener busyStateListener) {
        if (busyStateListener == null) {
            return;
        }
        busyListenerList.remove(busyStateListener);
    }

    @Override
    public void execute(Runnable runnable) {
        mMainExecutor.execute(runnable);
        // The busy check runs only once the counter has reached 300, which is the 301st submission
        // after a reset. Calls 1 to 300 return right after queuing their task.
        if (roughTaskCounter++ < 300) {
            return;
        }
        // Resets the counter to zero, so the next check comes about 301 submissions later.
        for (int i = 0; i < 5; i++) {
            roughTaskCounter = 0;
        }
        if (isBusyCheck()) {
            // compareAndSet lets only the submission that flips the flag post a notification. The
            // notification task reads the flag when it runs, so it reports the latest state.
            if (isBusy.compareAndSet(false, true)) {
                mMainExecutor.execute(this::notifyBusyChange);
            }
        } else {
            if (isBusy.compareAndSet(true, false)) {
                mMainExecutor.execute(this::notifyBusyChange);
            }
        }
    }

    public void notifyBusyChange() {
        boolean busy = isBusy();
        uSDKLogger.d("notify busy status<%d> to all", busy);
        try {
            // The catch wraps the whole loop, so a listener that throws ends delivery for that
            // round.
            for (IBusyStateListener callback : busyListenerList) {
                callback.busyStateChange(busy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> Future<T> submit(Callable<T> task) {
        // Callables go only to the main pool and do not advance the busy counter. When rejected,
        // they still follow the pool chain.
        return mMainExecutor.submit(task);
    }

    public boolean isBusy() {
        return isBusy.get();
    }

    public boolean isBusyCheck() {
        try {
            // Example: 4 tasks queued in the main pool plus 8 in the second gives 12 > 11, so the
            // executor is busy. Any exception here is printed and counts as not busy.
            return mMainExecutor.getQueue().size() + mSecondExecutor.getQueue().size() > CORE_SIZE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getThreadPoolInfo(ThreadPoolExecutor pool) {
        return (pool == null) ? "" :
                "size:" + pool.getPoolSize() +
                        ",active:" + pool.getActiveCount() +
                        ",queued:" + pool.getQueue().size() +
                        ",completed:" + pool.getCompletedTaskCount();
    }

    @Override
    public String toString() {
        // The second pool is shown as sleep when it has no threads.
        return String.format("IotTP 1-%s;2-%s",
                getThreadPoolInfo(mMainExecutor),
                mSecondExecutor.getPoolSize() > 0 ? getThreadPoolInfo(mSecondExecutor) : "sleep"
        );
    }

    /**
     * Serves as the second pool's work queue and is created inside that pool's constructor call.
     */
    class MyQueue<E> extends LinkedBlockingQueue<E> {
        public MyQueue(int queueFront) {
            super(queueFront);
        }

        @Override
        public boolean offer(E e) {
            // Falls back to plain queueing while the outer field is still null.
            ThreadPoolExecutor pool = mSecondExecutor;
            if (pool == null) {
                return super.offer(e);
            }
            int poolSize = pool.getPoolSize();
            boolean isExpandAble = poolSize < POOL2_STRENGTHEN_POOL_SIZE;
            // Refuses the task when every thread is busy, the pool has fewer than 6 threads, and
            // the queue already holds more than poolSize + 1 tasks. A refused offer makes
            // ThreadPoolExecutor start a new thread. Example: with 2 threads, both active, and 4
            // queued, 4 - 1 = 3 > 2, so a third thread is started.
            if ((pool.getActiveCount() >= poolSize && isExpandAble && size() - 1 > poolSize)) {
                // 拒绝入队，促使线程池新建线程
                return false;
            }
            return super.offer(e);
        }
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String threadTag) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, and otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = threadTag == null ? "" : threadTag;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names count up from the prefix plus 1, such as uSDK1Task-1. A stack size of 0 leaves
            // the size to the VM.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            uSDKLogger.d("IotThreadPoolExecutor create new Thread<%s>", t.getName());
            // Threads are forced to be non-daemon and to run at normal priority, whatever the
            // creating thread's settings.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * ThreadPoolExecutor 线程队列满之后的 处理策略
     * 使用第二个线程池 去处理
     */
    static class EnlargeThreadPoolPolicy implements RejectedExecutionHandler {
        /**
         * This is the next stage in the chain; when it is null, rejected tasks are dropped.
         */
        Executor executor;

        EnlargeThreadPoolPolicy(Executor executor) {
            this.executor = executor;
        }

        /**
         * Hands task r over to the next executor, if there is one.
         *
         * @param r the runnable task requested to be executed
         * @param e the executor attempting to execute this task
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            try {
                if (executor != null) {
                    executor.execute(r);
                }
            } catch (RejectedExecutionException exception) {
                // If the next stage also rejects the task, the task is logged and dropped.
                uSDKLogger.e("RejectedExecution: executor = %s", e, exception);
            }
        }
    }
}
