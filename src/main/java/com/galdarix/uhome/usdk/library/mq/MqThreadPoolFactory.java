package com.galdarix.uhome.usdk.library.mq;

/**
 * Where the message bus runs its work when it does not run it on its own thread.
 */
public interface MqThreadPoolFactory {
    void execute(Runnable task);
}
