package com.galdarix.uhome.usdk.library.mq.core.looper;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;
import com.galdarix.uhome.usdk.library.mq.core.Message;

/**
 * A thread of its own that calls {@link #loop()} over and over until released.
 */
public abstract class MessageQueueLooper {

    protected final MessageQueue mQueue;
    private final String mName;
    private volatile boolean mRunning;
    private Thread mThread;

    public MessageQueueLooper(MessageQueue queue, String name) {
        this.mQueue = queue;
        this.mName = name;
    }

    /**
     * Starts the thread; a running looper stays as it is.
     */
    public synchronized void looper() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mThread = new Thread(() -> {
            while (mRunning && !Thread.currentThread().isInterrupted()) {
                loop();
            }
        }, mName);
        mThread.start();
    }

    public synchronized void release() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    protected abstract void loop();

    protected void executeMsg(Message message) {
        message.execute();
    }
}
