package com.galdarix.uhome.usdk.base.api;

/**
 * Something that can be run; e.g. a device operation, or the app's way of delivering callbacks.
 */
public interface Executor {
    void execute();
}
