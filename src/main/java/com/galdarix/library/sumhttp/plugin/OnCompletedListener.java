package com.galdarix.library.sumhttp.plugin;

/**
 * Receives the parsed data of a request that completed.
 */
public interface OnCompletedListener<T> {

    void completed(T data);
}
