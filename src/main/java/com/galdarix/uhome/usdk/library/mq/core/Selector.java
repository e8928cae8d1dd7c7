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
        return mQueue.remove(key);
    }

    /**
     * Waits for the next message whose time has come. A message added meanwhile that is due
     * earlier is handed out first.
     */
    Message select() throws InterruptedException {
        while (true) {
            Message message = mQueue.take();
            long wait = message.getEventTimeAt() - System.currentTimeMillis();
            if (wait <= 0) {
                return message;
            }
            mQueue.offer(message);
            mLock.lock();
            try {
                if (!mSignalled) {
                    mChanged.await(wait, TimeUnit.MILLISECONDS);
                }
                mSignalled = false;
            } finally {
                mLock.unlock();
            }
        }
    }
}
