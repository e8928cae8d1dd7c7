/*
 * Wraps a fixed-capacity ArrayBlockingQueue of byte arrays with millisecond timeouts, for a
 * producer calling os_queue_send and a consumer calling os_queue_receive.
 */
package com.realsil.sdk.mesh.platform;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class OSQueue {

    public BlockingQueue queue;

    public int item_size;

    /**
     * Creates a {@code ArrayBlockingQueue} with the given (fixed)
     * capacity and default access policy.
     *
     * @param capacity the capacity of this queue
     * @throws IllegalArgumentException if {@code capacity < 1}
     */
    public OSQueue(int capacity,int item_size) {
        queue = new ArrayBlockingQueue<>(capacity);
        this.item_size = item_size;
    }

    public int getItem_size() {
        return item_size;
    }

    /**
     * A negative timeout blocks until an item arrives, and zero or more waits at most that many
     * milliseconds; null comes back on timeout or interruption.
     */
    public byte[] os_queue_receive(int timeout){
        byte[] result = null;
        try {
            result = (byte[]) (timeout < 0 ? queue.take() : queue.poll(timeout, TimeUnit.MILLISECONDS));
            ZLogger.d("os_queue_receive blockingQueue is polling result = " + result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Waits up to timeout milliseconds for space and returns false if the queue stays full or the
     * wait is interrupted.
     */
    public boolean os_queue_send(byte[] data,int timeout){
        boolean isSend = false;
        try {
            isSend = queue.offer(data,timeout, TimeUnit.MILLISECONDS);
            ZLogger.d("os_queue_send blockingQueue is polling result = " + isSend);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSend;
    }

}
