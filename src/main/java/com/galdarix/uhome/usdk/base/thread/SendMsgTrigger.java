/*
 * Each call removes at most one queued request from MessageCommunication and submits it, so one
 * task must be submitted for each queued request.
 */
package com.galdarix.uhome.usdk.base.thread;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.Callable;

/**
 * Task of the message channel's single executor: sends the next queued request.
 */
class SendMsgTrigger<T> implements Callable<T> {

    private final MessageCommunication communication;

    SendMsgTrigger(MessageCommunication communication) {
        this.communication = communication;
    }

    @Override
    public T call() {
        BasicReq req = communication.removeSendPacket();
        // Null means the queue was empty, and nothing is sent.
        if (req != null) {
            try {
                communication.submitPacket(req);
            } catch (Exception e) {
                uSDKLogger.e("send queued request %s failed: %s", req, e);
            }
        }
        return null;
    }
}
