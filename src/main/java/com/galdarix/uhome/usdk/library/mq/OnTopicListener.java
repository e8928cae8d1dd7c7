package com.galdarix.uhome.usdk.library.mq;

import com.galdarix.uhome.usdk.library.mq.core.Message;

/**
 * Receives the messages published on the topics it subscribed to.
 */
public interface OnTopicListener {
    void onTopic(String topic, Message message);
}
