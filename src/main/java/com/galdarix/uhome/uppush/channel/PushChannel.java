package com.galdarix.uhome.uppush.channel;

import com.galdarix.uhome.uppush.data.PushData;

/**
 * A vendor push channel (FCM ...): it owns the push id and hands every message it receives to the
 * receiver the push center gives it.
 */
public interface PushChannel {

    interface MessageReceiver {
        void onMessageReceiver(PushData pushData);
    }

    void init(MessageReceiver messageReceiver, boolean devFlag);

    int getChannelId();

    String getPushId();

    void clearNotification(int notificationId);
}
