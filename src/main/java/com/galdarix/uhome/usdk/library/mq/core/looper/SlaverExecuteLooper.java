/*
 * Execute looper that takes messages only while its master has woken it. Each loop() pass first
 * blocks on a condition while mIsIdle is true, then runs one message as ExecuteLooper does.
 * sleeping only sets the flag, so a running slave finishes its current pass and parks at the next
 * one.
 */
package com.galdarix.uhome.usdk.library.mq.core.looper;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SlaverExecuteLooper extends ExecuteLooper {

    private final AtomicBoolean mIsIdle = new AtomicBoolean(true);
    private final Lock mLock = new ReentrantLock();
    private final Condition mCondition = mLock.newCondition();

    public SlaverExecuteLooper(MessageQueue queue) {
        super(queue);
    }

    void wakeUp() {
        // The flag is cleared before signalling under the lock. A slave checking under the lock
        // therefore either sees false or is already waiting for this signal.
        this.mIsIdle.set(false);
        this.mLock.lock();
        try {
            this.mCondition.signal();
        } finally {
            this.mLock.unlock();
        }
    }

    void sleeping() {
        this.mIsIdle.set(true);
    }

    @Override
    protected void loop() {
        _await();
        super.loop();
    }

    private void _await() {
        this.mLock.lock();
        try {
            if (this.mIsIdle.get()) {
                // An interrupt ends the wait, and the pass still goes on to take a message.
                this.mCondition.await();
            }
        } catch (InterruptedException ignored) {
        } finally {
            this.mLock.unlock();
        }
    }
}
