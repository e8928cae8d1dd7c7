/*
 * Creates plain threads named from a fixed prefix.
 */
package com.galdarix.uhome.updevice;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "<name>_<index>", the index counting up from 1 per factory.
 */
class UpDeviceThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger(0);
    private final String name;

    UpDeviceThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts at 1 and keeps numbers distinct under concurrent calls; factories
        // sharing a name each restart at 1.
        return new Thread(runnable, name + "_" + count.incrementAndGet());
    }
}
