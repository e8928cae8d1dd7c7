package com.galdarix.uhome.usdk.library.mq.core;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.library.mq.OnTopicListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The topic subscriptions. A listener subscribed without a sub-topic (or with "*") gets every
 * message of its topic; one with a sub-topic gets the messages of that sub-topic and those sent
 * to all ("*").
 */
class TopicRouter {

    private static final String ALL = "*";

    private static final class Subscription {
        final String subTopic;
        final OnTopicListener listener;

        Subscription(String subTopic, OnTopicListener listener) {
            this.subTopic = TextUtils.isEmpty(subTopic) ? ALL : subTopic;
            this.listener = listener;
        }

        boolean matches(String messageSubTopic) {
            return ALL.equals(subTopic) || TextUtils.isEmpty(messageSubTopic)
                    || ALL.equals(messageSubTopic) || subTopic.equals(messageSubTopic);
        }
    }

    private final Map<String, List<Subscription>> mTopics = new ConcurrentHashMap<>();

    void subscribeTopic(String topic, String subTopic, OnTopicListener listener) {
        if (TextUtils.isEmpty(topic) || listener == null) {
            return;
        }
        List<Subscription> subs = mTopics.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
        Subscription sub = new Subscription(subTopic, listener);
        for (Subscription s : subs) {
            if (s.listener == listener && s.subTopic.equals(sub.subTopic)) {
                return;
            }
        }
        subs.add(sub);
    }

    void unsubscribeTopic(String topic, String subTopic, OnTopicListener listener) {
        List<Subscription> subs = topic == null ? null : mTopics.get(topic);
        if (subs == null) {
            return;
        }
        String key = TextUtils.isEmpty(subTopic) ? ALL : subTopic;
        for (Subscription s : subs) {
            if (s.listener == listener && Objects.equals(s.subTopic, key)) {
                subs.remove(s);
            }
        }
    }

    /**
     * Sends each matching listener its own copy of the message, so a slow listener does not hold
     * up the others; without a running bus the listeners are called here.
     */
    void router(Message message) {
        List<Subscription> subs = mTopics.get(message.topic);
        if (subs == null) {
            return;
        }
        for (Subscription s : subs) {
            if (!s.matches(message.subTopic)) {
                continue;
            }
            Message copy = message.cloneMsg(s.listener);
            if (copy == null || !copy.send()) {
                s.listener.onTopic(message.topic, message);
            }
        }
    }
}
