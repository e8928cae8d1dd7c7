package com.galdarix.library.common.thread;

/**
 * Tells whether a deadline has passed.
 */
public interface ITimeout {
    boolean isTimeout();
}
