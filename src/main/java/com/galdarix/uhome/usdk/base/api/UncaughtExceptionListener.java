package com.galdarix.uhome.usdk.base.api;

/**
 * Told about an exception no one caught, before the app dies, so it can release hardware.
 */
public interface UncaughtExceptionListener {
    void uncaughtException(Thread thread, Throwable ex);
}
