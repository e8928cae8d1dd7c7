/*
 * Each call handles at most one packet: it removes one from MessageCommunication and passes it to
 * handlerInComing, so one task must be submitted for each received packet.
 */
package com.galdarix.uhome.usdk.base.thread;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.InComing;

import java.util.concurrent.Callable;

/**
 * Task of the message channel's single executor: handles the next received packet.
 */
class ReceiveMsgTrigger<T> implements Callable<T> {

    private final MessageCommunication communication;

    ReceiveMsgTrigger(MessageCommunication communication) {
        this.communication = communication;
    }

    @Override
    public T call() {
        InComing inComing = communication.removeReceivePacket();
        // Null means no packet was waiting, and the call just returns.
        if (inComing != null) {
            try {
                communication.handlerInComing(inComing);
            } catch (Exception e) {
                uSDKLogger.e("handle incoming %s failed: %s", inComing, e);
            }
        }
        return null;
    }
}
