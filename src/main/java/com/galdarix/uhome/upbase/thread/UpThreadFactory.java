/*
 * ThreadFactory that gives every thread the same prefix plus a counter.
 */
package com.galdarix.uhome.upbase.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程名为 名称-序号。
 */
public class UpThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public UpThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet is atomic and starts at 1, so concurrent calls get distinct names such
        // as "worker-1" and "worker-2".
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
