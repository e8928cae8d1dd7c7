package com.galdarix.uhome.usdk.library.mq.core;

import com.galdarix.uhome.usdk.library.mq.MessageFilter;
import com.galdarix.uhome.usdk.library.mq.MqThreadPoolFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * How the bus runs: {@link Mode#Simple} hands every due message to the thread pool;
 * {@link Mode#Complicated} lines them up for a looper that runs them itself while the bus is
 * idle and uses the pool when it gets busy.
 */
public class Settings {

    public enum Mode {
        Simple,
        Complicated
    }

    final Mode mode;
    final MqThreadPoolFactory factory;
    final MessageFilter filter;
    final boolean debugEnabled;

    private Settings(Builder builder) {
        this.mode = builder.mode;
        this.factory = builder.factory != null ? builder.factory : defaultFactory();
        this.filter = builder.filter != null ? builder.filter : (security, queueSize) -> Level.level(queueSize);
        this.debugEnabled = builder.debugEnabled;
    }

    private static MqThreadPoolFactory defaultFactory() {
        final ExecutorService pool = Executors.newCachedThreadPool();
        return pool::execute;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Mode mode = Mode.Simple;
        private MqThreadPoolFactory factory;
        private MessageFilter filter;
        private boolean debugEnabled;

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder threadPoolFactory(MqThreadPoolFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder filter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Settings build() {
            return new Settings(this);
        }
    }
}
