package com.galdarix.uhome.usdk.library.mq.core;

import com.galdarix.uhome.usdk.library.mq.OnMsgCallback;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;

/**
 * The SDK's message bus: delayed tasks and topics with publish/subscribe. Messages are built
 * with {@link #obtain}, {@link #obtainDelay} or {@link #obtainTopic} and sent with send().
 */
public interface UHomeMq {

    void subscribeTopic(String topic, OnTopicListener listener);

    void subscribeTopic(String topic, String subTopic, OnTopicListener listener);

    void unsubscribeTopic(String topic, OnTopicListener listener);

    void unsubscribeTopic(String topic, String subTopic, OnTopicListener listener);

    void initialize(Settings settings);

    void release();

    boolean isRunning();

    /**
     * Drops the pending message sent with key.
     */
    void remove(String key);

    static UHomeMq instance() {
        return UHomeMqImpl.getInstance();
    }

    /**
     * A message that runs callback as soon as possible.
     */
    static Message.Builder obtain(OnMsgCallback callback) {
        return new Message.Builder().callback(callback);
    }

    /**
     * A message that runs callback after delay milliseconds.
     */
    static Message.Builder obtainDelay(long delay, OnMsgCallback callback) {
        return new Message.Builder().delay(delay).callback(callback);
    }

    /**
     * A message published on topic.
     */
    static Message.Builder obtainTopic(String topic) {
        return new Message.Builder().topic(topic);
    }

    /**
     * A callback in the older receive style.
     */
    interface UHomeISubscriber extends OnMsgCallback {

        void recv(Message message);

        @Override
        default void onMessage(Message message) {
            recv(message);
        }
    }
}
