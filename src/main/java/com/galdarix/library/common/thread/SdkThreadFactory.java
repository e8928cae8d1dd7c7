/*
 * Builds threads named from a format pattern and a counter that the factory shares across calls.
 * Builder collects the pattern, and build hands it to the private constructor.
 */
package com.galdarix.library.common.thread;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the SDK's named threads, e.g. "uSDKSchedule-1", "uSDKSchedule-2".
 */
public class SdkThreadFactory implements ThreadFactory {

    private final String namingPattern;
    /**
     * Starts at 0 and is incremented before formatting, so the first named thread gets 1. Because
     * it is atomic, concurrent newThread calls never get the same number.
     */
    private final AtomicInteger count = new AtomicInteger(0);

    private SdkThreadFactory(Builder builder) {
        this.namingPattern = builder.namingPattern;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        // Without a pattern the thread keeps its default name, and the counter does not advance.
        if (namingPattern != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            t.setName(String.format(Locale.US, namingPattern, count.incrementAndGet()));
        }
        return t;
    }

    public static class Builder {
        private String namingPattern;

        /**
         * A String.format pattern with one %d for the thread's number.
         */
        public Builder namingPattern(String pattern) {
            this.namingPattern = pattern;
            return this;
        }

        public SdkThreadFactory build() {
            return new SdkThreadFactory(this);
        }
    }
}
