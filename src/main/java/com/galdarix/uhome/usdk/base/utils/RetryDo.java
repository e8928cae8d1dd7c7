/*
 * Runs an operation repeatedly until it succeeds or a time window closes. start schedules the
 * first round at once. The subclass runs onceBegin and reports each round through onceEnd, which
 * either finishes or schedules the next round on uSDKAsyncTask. finish always reaches the subclass
 * on the main thread. isStart guards against a second start and against rounds reported after the
 * task has ended.
 */
package com.galdarix.uhome.usdk.base.utils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RetryDo<T> {
    /**
     * 需要执行的时间窗
     */
    private long endTime;
    /**
     * 多次执行的间隔时间
     */
    private long interval;
    /**
     * 此轮业务是否完成,防重复开启
     */
    private final AtomicBoolean isStart;

    private final static long MIN_INTERVAL = 500;

    private ScheduledFuture future;


    /**
     * duration is measured from construction, not from start, so time spent before start uses up
     * the window.
     */
    public RetryDo(long duration, long interval) {
        endTime = duration + System.currentTimeMillis();
        this.interval = interval;
        this.isStart = new AtomicBoolean(false);
    }

    public void start() {
        // A finished or cancelled task clears isStart and can be started again with whatever is
        // left of the same window.
        if (!isStart.compareAndSet(false, true)) {
            uSDKLogger.d("duplicate start RetryDo task!!");
            return;
        }
        long currentDelay = endTime - System.currentTimeMillis();
        long currentInterval = 0;
        callOnceBegin(currentDelay, currentInterval);
    }

    public void delayExtraTime(long extraTime) {
        this.endTime = endTime + extraTime;
    }

    /**
     * Worked example with interval 2000: a failure with 7000 ms left waits 2000 ms and passes 5000
     * to onceBegin; with 1200 ms left it waits 500 ms and passes 700; with 300 ms left it finishes
     * with that failed result. A code of 0 finishes at once.
     */
    public void onceEnd(CommonResult<T> resp) {
        if (!isStart.get()){
            return;
        }
        int errCode = resp.getError().getCode();
        if (errCode == 0) {
            callFinish(resp);
        } else {
            long currentTime = System.currentTimeMillis();
            long currentDelay = endTime - currentTime;
            long currentInterval = MIN_INTERVAL;
            if (currentDelay < MIN_INTERVAL) {
                callFinish(resp);
            } else {
                currentInterval = currentDelay >= this.interval ? this.interval : currentInterval;
                callOnceBegin(currentDelay, currentInterval);
            }
        }
    }

    public boolean running() {
        return isStart.get();
    }

    public abstract void finish(CommonResult<T> resp);

    public abstract void onceBegin(long delay);

    public abstract static class SimpleRetryDo<T> extends RetryDo<T> {

        public SimpleRetryDo(long duration, long interval) {
            super(duration, interval);
        }

        /**
         * Any nonzero code counts as a failed round, so this asks for another attempt.
         */
        public void next() {
            onceEnd(new CommonResult<T>(new uSDKError(-9527)));

        }

        public void end() {
            onceEnd(new CommonResult<T>(ErrorConst.RET_USDK_OK.toError()));
        }
    }

    public void updateInterval(long interval) {
        this.interval = interval;
    }

    private void callFinish(final CommonResult<T> resp) {
        isStart.set(false);
        UIPoster.getInstance().post(() -> finish(resp));
    }

    /**
     * Waits it milliseconds, then passes dl - it, the time expected to remain when the round
     * begins.
     */
    private void callOnceBegin(long dl, long it) {
        future = uSDKAsyncTask.execute(() -> {
            onceBegin(dl - it);
        }, it, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        cancel( null);
    }

    /**
     * Clearing isStart makes later onceEnd reports ignored. With an error, finish is posted with
     * it; otherwise the subclass hears nothing. A round that is already running is not
     * interrupted.
     */
    public void cancel(final uSDKError error) {
        synchronized (isStart) {
            if (future != null && !future.isDone()) {
                future.cancel(false);
            }
            this.isStart.set(false);
            if (error != null) {
                CommonResult<T>resp = new CommonResult<>(error);
                callFinish(resp);
            }
        }
    }

    /**
     * Zeroing endTime makes the next failed round finish instead of retrying; a success still
     * finishes normally.
     */
    public void stop() {
        this.endTime = 0;
    }

    public static long forever() {
        // one minute below Long.MAX_VALUE, so adding the current time later cannot overflow
        return 9223372036854715807L - System.currentTimeMillis();
    }
}
