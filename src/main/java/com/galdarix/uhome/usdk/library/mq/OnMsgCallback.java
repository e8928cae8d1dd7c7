package com.galdarix.uhome.usdk.library.mq;

import com.galdarix.uhome.usdk.library.mq.core.Message;

/**
 * Runs when its message comes due.
 */
public interface OnMsgCallback {
    void onMessage(Message message);
}
