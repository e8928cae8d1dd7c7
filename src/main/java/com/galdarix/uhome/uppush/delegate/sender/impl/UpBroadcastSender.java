/*
 * Publishes a received message to receivers in the same process through LocalBroadcastManager, so
 * the intent never leaves the app's process. The intent carries both the raw message text and the
 * serializable PushData.
 */
package com.galdarix.uhome.uppush.delegate.sender.impl;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.data.PushData;

/**
 * Hands a message to the app: a local broadcast NEW_MESSAGE with the message JSON ("MESSAGE") and
 * the received data ("PUSH_DATA").
 */
public class UpBroadcastSender {

    public static final String ACTION_NEW_MESSAGE = "com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE";
    public static final String EXTRA_MESSAGE = "MESSAGE";
    public static final String EXTRA_PUSH_DATA = "PUSH_DATA";

    private final Context context;

    public UpBroadcastSender(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * pushData must not be null, because its getters are called without a check.
     */
    public void sendBroadcastMessage(PushData pushData) {
        Intent intent = new Intent(ACTION_NEW_MESSAGE);
        intent.putExtra(EXTRA_MESSAGE, pushData.getMessage());
        intent.putExtra(EXTRA_PUSH_DATA, pushData);
        // False when no registered receiver matched the action. In that case the message goes
        // nowhere, and only the log shows it.
        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.logger().info("sendBroadcastMessage {} received {}", pushData.getReceiveType(), sent);
    }
}
