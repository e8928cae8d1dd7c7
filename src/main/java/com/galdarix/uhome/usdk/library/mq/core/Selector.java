package com.galdarix.uhome.usdk.library.mq.core;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out the queue's messages when they come due, earliest first.
 */
class Selector {

    private final MessageQueue mQueue;
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mChanged = mLock.newCondition();
    private boolean mSignalled;

    private Selector(MessageQueue queue) {
        this.mQueue = queue;
    }

    static Selector open(MessageQueue queue) {
        return new Selector(queue);
    }

    boolean add(Message message) {
        boolean added = mQueue.offer(message);
        mLock.lock();
        try {
            mSignalled = true;
            mChanged.signalAll();
        } finally {
            mLock.unlock();
        }
        return added;
    }

    boolean remove(String key) {
        mLock.lock();
        try {
            return mQueue.remove(key);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Waits for the next message whose time has come. A message added meanwhile that is due
     * earlier is handed out first; one removed meanwhile is not handed out.
     */
    Message select() throws InterruptedException {
        mLock.lock();
        try {
            while (true) {
                Message message = mQueue.peek();
                if (message != null && message.getEventTimeAt() <= System.currentTimeMillis()) {
                    return mQueue.take();
                }
                if (!mSignalled) {
                    if (message == null) {
                        mChanged.await();
                    } else {
                        mChanged.await(message.getEventTimeAt() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    }
                }
                mSignalled = false;
            }
        } finally {
            mLock.unlock();
        }
    }
}
