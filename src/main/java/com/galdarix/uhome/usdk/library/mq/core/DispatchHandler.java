package com.galdarix.uhome.usdk.library.mq.core;

/**
 * What the dispatcher does with each message that came due.
 */
abstract class DispatchHandler {

    /**
     * Called when the dispatcher starts.
     */
    protected void open() {
    }

    /**
     * Called when the dispatcher stops.
     */
    protected void close() {
    }

    protected abstract void execute(Message message);
}
