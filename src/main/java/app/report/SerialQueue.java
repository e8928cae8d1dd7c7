/*
 * Passes queued tasks to handle() one at a time, on whichever thread enqueues or resumes, and
 * holds them while paused. Every queue access and each handle() call happen under one lock, so
 * tasks run in FIFO order. pause() can take a timeout after which the queue resumes itself, unless
 * a newer pause came first.
 */
package app.report;

import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SerialQueue<T> {
    private final Queue<T> pending = new LinkedList<>();
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final AtomicInteger pauseGeneration = new AtomicInteger();
    private final Object lock = new Object();

    //处理任务
    protected abstract void handle(T task);

    public void enqueue(T task) {
        synchronized (lock) {
            pending.offer(task);
            if (!paused.get()) {
                drain();
            }
        }
    }

    private void drain() {
        synchronized (lock) {
            // paused is rechecked before each task, so a pause() during handle() stops the loop
            // after the current task.
            while (!pending.isEmpty() && !paused.get()) {
                T task = pending.poll();
                if (task != null) {
                    try {
                        handle(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int size() {
        synchronized (lock) {
            return pending.size();
        }
    }

    public boolean isPaused() {
        return paused.get();
    }

    public void resume() {
        synchronized (lock) {
            paused.set(false);
            drain();
        }
    }

    public void pause(long timeoutMs) {
        // Each pause gets a new generation, and a timed resume fires only if no later pause has
        // happened. For example, after pause(1000) then pause(0), the first timer sees generation
        // 2 instead of 1, so the queue stays paused until resume() is called.
        final int generation = pauseGeneration.incrementAndGet();
        paused.set(true);
        if (timeoutMs > 0) {
            uSDKAsyncTask.execute(() -> resumeIfCurrent(generation), timeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    private void resumeIfCurrent(int generation) {
        synchronized (lock) {
            if (pauseGeneration.get() == generation) {
                resume();
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            pending.clear();
        }
    }

    public void enqueueAll(Collection<T> tasks) {
        synchronized (lock) {
            pending.addAll(tasks);
            if (!paused.get()) {
                drain();
            }
        }
    }
}
