/*
 * Turns an asynchronous operation into a blocking call. run starts the given Runnable on a
 * uSDKAsyncTask and then blocks the caller on a latch until setResult supplies a value or the
 * timeout passes. The background task polls for a result with a growing sleep and releases the
 * latch when it ends, and setResult can release the latch earlier. Calls to run are serialized by
 * the instance lock, and a missing result becomes defReturn.
 */
package com.galdarix.library.common.thread;

import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@Deprecated
public class LinearActuator<R> implements Actuator<R> {
    private static final long CHECK_EXIT_INTERVAL_BASE = 50;
    private static final long CHECK_EXIT_INTERVAL_MAX = 500;
    private AtomicReference<R> mResult = new AtomicReference<>();
    /**
     * 执行的语句 非线程安全
     */
    private Runnable mRunning;
    private CountDownLatch mLatch;

    @Override
    public void setResult(R result) {
        // Results that arrive while no run is in progress are ignored, and compareAndSet keeps
        // only the first result of a run.
        if (mRunning == null) {
            return;
        }
        if (this.mResult.compareAndSet(null, result)) {
            if (mLatch != null) {
                mLatch.countDown();
            }
        }
    }

    @Override
    public R getResult() {
        return mResult.get();
    }

    @Override
    public R run(Runnable running, R defReturn, long timeout) {
        // The deadline is fixed when run is called, in epoch milliseconds.
        final long outTime = System.currentTimeMillis() + timeout;
        return run(running, defReturn, new ITimeout() {
            @Override
            public boolean isTimeout() {
                return System.currentTimeMillis() > outTime;
            }
        });
    }

    @Override
    public R run(Runnable running, R defReturn, long timeout, TimeUnit unit) {
        return run(running, defReturn, unit.toMillis(timeout));
    }

    public synchronized R run(final Runnable running, final R defReturn, final ITimeout timeout) {
        // Clears the previous result first, so that setResult can accept a new one.
        mResult.set(null);
        // Blocking the main looper thread is refused with an IllegalThreadStateException.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("call run LinearActuator on main thread!!");
        }
        // A null runnable returns null rather than defReturn. A deadline that has already passed
        // returns defReturn without starting anything.
        if (running == null) {
            return null;
        }
        if (timeout.isTimeout()) {
            return defReturn;
        }
        mRunning = running;
        final CountDownLatch latch = new CountDownLatch(1);
        mLatch = latch;
        uSDKAsyncTask<Void, Void, Void> task = new uSDKAsyncTask<Void, Void, Void>(-2) {

            @Override
            public Void doInBackground(Void... voids) {
                running.run();
                int loop = 0;
                while (mResult.get() == null && !timeout.isTimeout()) {
                    loop++;
                    if (loop % 16 == 0) {
                        uSDKLogger.d("LinearActuator loop %d ...", loop);
                    }
                    // 每轮多等 1ms，最多等 CHECK_EXIT_INTERVAL_MAX
                    long nextSleepTime = CHECK_EXIT_INTERVAL_BASE + loop - 1;
                    // Example: loop 1 sleeps 50 ms, loop 101 sleeps 150 ms, and from loop 451 on
                    // the sleep stays at 500 ms.
                    if (nextSleepTime > CHECK_EXIT_INTERVAL_MAX) {
                        nextSleepTime = CHECK_EXIT_INTERVAL_MAX;
                    }
                    try {
                        Thread.sleep(nextSleepTime);
                    } catch (InterruptedException e) {
                        uSDKLogger.e("get excp %s !", e);
                        Thread.currentThread().interrupt();
                    }
                }
                uSDKLogger.d("LinearActuator out");
                latch.countDown();
                return null;
            }
        };
        task.execute();

        try {
            // Returns when setResult counts down or when the polling task ends, whichever happens
            // first.
            latch.await();
        } catch (InterruptedException e) {
            uSDKLogger.e("get excp %s !", e);
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        }
        task.cancel(true);
        mRunning = null;

        // A run that ended by timeout has no result, so defReturn is stored and returned.
        if (mResult.get() == null) {
            mResult.set(defReturn);
        }
        return mResult.get();
    }

}
