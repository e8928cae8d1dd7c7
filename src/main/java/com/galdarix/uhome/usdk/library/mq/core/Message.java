/*
 * Carries one unit of work through the message queue: a Builder collects delay, callback, topic,
 * payload, key, number and security, build binds the result to the shared queue singleton, and
 * send hands it to that queue. The due time is fixed at build, and compareTo orders messages by it
 * so the priority queue yields the earliest first. When run, execute calls the callback and then
 * delivers the topic to a listener attached by cloneMsg or else to the singleton's router.
 */
package com.galdarix.uhome.usdk.library.mq.core;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.library.mq.OnMsgCallback;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;

public class Message implements Comparable<Message>, Cloneable {

    final long delay;

    final OnMsgCallback callback;

    final String topic;

    final String subTopic;

    public final Object obj;

    public final String key;

    public final int security;

    public static final int MODE_SECURITY = 0;

    private final UHomeMqImpl mMq;

    final int no;

    final long eventTimeAt;

    private OnTopicListener onTopicListener;

    Message(final Builder builder, final UHomeMqImpl mq) {
        this.delay = builder.delay;
        this.callback = builder.callback;
        this.topic = builder.topic;
        this.subTopic = builder.subTopic;
        this.obj = builder.obj;
        this.mMq = mq;
        this.key = builder.key;
        this.no = builder.no;
        this.security = builder.security;
        // Computed once at build, so the delay counts from build and not from send; a delay of 500
        // built at time 1000 gives 1500.
        this.eventTimeAt = System.currentTimeMillis() + delay;
    }

    public int getNo() {
        return no;
    }

    public long getEventTimeAt() {
        return eventTimeAt;
    }

    public long getDelay() {
        return delay;
    }

    public boolean send() {
        if (mMq == null) {
            return false;
        }
        return mMq.send(this);
    }

    /**
     * The callback runs first when present; topic delivery follows only when the topic is
     * non-empty and the message is bound to a queue.
     */
    public void execute() {
        if (callback != null) {
            callback.onMessage(this);
        }
        if (TextUtils.isEmpty(topic) || mMq == null) {
            return;
        }
        if (onTopicListener != null) {
            onTopicListener.onTopic(topic, this);
        } else {
            mMq.publishTopic(this);
        }
    }

    /**
     * Makes a shallow copy that shares payload and callback with this message but sends its topic
     * to the given listener instead of the router.
     */
    protected Message cloneMsg(OnTopicListener onTopicListener) {
        try {
            Message clone = (Message) clone();
            clone.onTopicListener = onTopicListener;
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(final Message o) {
        // Earlier due times sort first; equal times compare as 0, so the priority queue gives no
        // fixed order among them.
        return eventTimeAt == o.eventTimeAt ? 0 : (eventTimeAt > o.eventTimeAt ? 1 : -1);
    }

    public static class Builder {

        private long delay;

        private OnMsgCallback callback;

        private String topic;

        private String subTopic = "*";

        private Object obj;

        private String key;

        private int no;

        private int security;

        Builder() {
        }

        public Builder delay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder callback(OnMsgCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder subTopic(String subTopic) {
            this.subTopic = subTopic;
            return this;
        }

        public Builder obj(Object obj) {
            this.obj = obj;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder no(int no) {
            this.no = no;
            return this;
        }

        public Builder security(int security) {
            this.security = security;
            return this;
        }

        public Message build() {
            return new Message(this, UHomeMqImpl.getInstance());
        }

        public boolean send() {
            return build().send();
        }
    }
}
