/*
 * Runs one named background thread that keeps asking the selector for the next due message and
 * hands it to the handler, so every message runs on that thread in the order the selector releases
 * them. open builds and starts it; close ends the loop, interrupts a blocked wait and closes the
 * handler.
 */
package com.galdarix.uhome.usdk.library.mq.core;

import android.util.Log;

/**
 * The bus's own thread: takes each message from the selector when it comes due and passes it to
 * the handler.
 */
class Dispatcher {

    private static final String TAG = "UHomeMqDispatcher";

    private final Selector mSelector;
    private final DispatchHandler mHandler;
    /**
     * Volatile so the loop thread sees the false that close writes from another thread.
     */
    private volatile boolean mRunning;
    private Thread mThread;

    private Dispatcher(Selector selector, DispatchHandler handler) {
        this.mSelector = selector;
        this.mHandler = handler;
    }

    static Dispatcher open(Selector selector, DispatchHandler handler) {
        Dispatcher dispatcher = new Dispatcher(selector, handler);
        dispatcher.start();
        return dispatcher;
    }

    private void start() {
        mRunning = true;
        mHandler.open();
        mThread = new Thread(this::run, "MQ-Dispatcher");
        mThread.start();
    }

    private void run() {
        while (mRunning) {
            try {
                Message message = mSelector.select();
                mHandler.execute(message);
            } catch (InterruptedException e) {
                // An interrupt while still running is ignored, and the loop waits again.
                if (!mRunning) {
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "dispatch error", e);
            }
        }
    }

    void close() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        mHandler.close();
    }
}
