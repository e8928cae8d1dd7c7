package com.galdarix.uhome.uppush.delegate.channel.impl;

import android.content.Context;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.channel.PushChannel;

import java.lang.reflect.Method;

/**
 * Finds the vendor channel packed into the app (FCM), by name, so the push module has no build
 * dependency on it, and gives it the application context.
 */
public class UpPushChannel {

    static final String FCM_CHANNEL = "com.galdarix.uhome.fcmchannel.FcmPushChannel";

    public static PushChannel create() {
        try {
            Class<?> cls = Class.forName(FCM_CHANNEL);
            PushChannel channel = (PushChannel) cls.getMethod("getInstance").invoke(null);
            Method setContext = cls.getDeclaredMethod("setContext", Context.class);
            setContext.setAccessible(true);
            setContext.invoke(channel, AppContext.getContext());
            return channel;
        } catch (Exception e) {
            Log.logger().error("no push channel {}", FCM_CHANNEL, e);
            return null;
        }
    }
}
