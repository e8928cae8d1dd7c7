/*
 * Creates named daemon threads for the logging module, numbering them per factory instance.
 */
package com.galdarix.uhome.uplog.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志模块的线程工厂：按名称编号，均为守护线程。
 */
public class UpLogThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public UpLogThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbering starts at 1 and comes from an atomic counter, so concurrent calls never
        // produce the same suffix. For example, the first threads from one factory are name-1 and
        // then name-2.
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        return thread;
    }
}
