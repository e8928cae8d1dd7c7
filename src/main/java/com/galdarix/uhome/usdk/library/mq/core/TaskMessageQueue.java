/*
 * Keeps two queues: a priority queue of pending messages ordered by due time, fed by offer and
 * drained by take, and a first-in-first-out execute queue filled by ready and drained by
 * getWorker. Keyed messages are also indexed by key so remove can pull a pending one out.
 */
package com.galdarix.uhome.usdk.library.mq.core;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskMessageQueue implements MessageQueue {

    private final PriorityBlockingQueue<Message> mTaskQueue = new PriorityBlockingQueue<>();

    private final BlockingQueue<Message> mExecuteQueue = new LinkedBlockingQueue<>();

    private final Map<String, Message> mCacheMap = new ConcurrentHashMap<>();

    @Override
    public boolean offer(Message message) {
        if (!TextUtils.isEmpty(message.key)) {
            // A later message with the same key replaces the index entry, so remove then reaches
            // only the latest; earlier ones stay queued.
            mCacheMap.put(message.key, message);
        }
        return mTaskQueue.offer(message);
    }

    @Override
    public Message take() throws InterruptedException {
        final Message message = mTaskQueue.take();
        if (!TextUtils.isEmpty(message.key)) {
            // The two-argument remove drops the entry only if it still points at this message,
            // leaving a newer message with the same key indexed.
            mCacheMap.remove(message.key, message);
        }
        return message;
    }

    @Override
    public Message peek() {
        return mTaskQueue.peek();
    }

    @Override
    public boolean ready(final Message message) {
        return mExecuteQueue.offer(message);
    }

    @Override
    public Message getWorker() throws InterruptedException {
        return mExecuteQueue.take();
    }

    @Override
    public boolean remove(final String key) {
        final Message message = mCacheMap.remove(key);
        if (message == null) {
            return false;
        }
        return mTaskQueue.remove(message);
    }

    @Override
    public int size() {
        // Counts the execute queue, not the pending queue.
        final int size = mExecuteQueue.size();
        if (UHomeMqImpl.DebugEnabled) {
            Log.d("InTaskMessageQueue", "TaskQueue wait in line size is:" + size);
        }
        return size;
    }
}
