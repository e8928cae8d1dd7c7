package com.galdarix.library.common.thread;

/**
 * Told when the SDK thread pool becomes busy or idle again.
 */
public interface IBusyStateListener {
    void busyStateChange(boolean busy);
}
