package com.galdarix.uhome.usdk.library.mq;

import com.galdarix.uhome.usdk.library.mq.core.Level;

/**
 * Decides how busy the bus is for a message: IDLE runs it on the looper's thread, BUSY and CRAZY
 * hand it to the thread pool.
 */
public interface MessageFilter {
    Level filter(int security, int queueSize);
}
