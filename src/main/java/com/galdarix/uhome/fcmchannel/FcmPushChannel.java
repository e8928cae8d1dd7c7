/*
 * Implements the push channel for Firebase Cloud Messaging as a single, lazily created instance.
 * It fetches and caches the FCM token, creates the default notification channel, and hands
 * incoming PushData to the MessageReceiver given in init. FcmReceiverService and
 * FcmNotifyOpenActivity feed messages in through receivePushData, which drops them while no
 * receiver is set. setContext must be called before init, because both notification-channel
 * creation and clearNotification use that context.
 */
package com.galdarix.uhome.fcmchannel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.channel.PushChannel;
import com.galdarix.uhome.uppush.data.PushData;

public class FcmPushChannel implements PushChannel {

    /**
     * The group and channel IDs are public so that FcmReceiverService can fall back to the default
     * channel when a message names none.
     */
    public static final String UPLUS_DEFAULT_CHANNEL_GROUP = "uplus_default_group";

    public static final String NOTIFICATION_CHANNEL_DEFAULT_CHANNEL = "uplus_default_channel";

    private static final int NOTIFICATION_CHANNEL_ID = 0;

    //组件需要传递特定标识
    private static final int IOT_MESSAGE_CHANNEL_ID = 2;

    private Context context;

    private String fcmToken;

    private MessageReceiver receiver;

    private FcmPushChannel() {
        // Starts the asynchronous token fetch as soon as the singleton is created, so a token may
        // already be cached by the time init runs.
        getPushId();
    }

    public static FcmPushChannel getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public void init(MessageReceiver messageReceiver, boolean devFlag) {
        receiver = messageReceiver;
        getPushId();
        // Uses the context stored by setContext. On Android 8.0 and later it must be set by this
        // point, or getSystemService is called on null.
        initMessageChannel(context);
    }

    /**
     * 通知通道信息
     *
     * @param applicationContext context
     */
    private void initMessageChannel(Context applicationContext) {
        //创建通知面板
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Create the NotificationChannelGroup
                NotificationChannelGroup group = new NotificationChannelGroup(UPLUS_DEFAULT_CHANNEL_GROUP, "Default Group");
                mNotificationManager.createNotificationChannelGroup(group);

                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT_CHANNEL
                        , "Default Channel"
                        , NotificationManager.IMPORTANCE_HIGH);
                // Associate the Channel with the Group
                channel.setGroup(UPLUS_DEFAULT_CHANNEL_GROUP);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setBypassDnd(true);
                channel.setShowBadge(true);
                // VISIBILITY_SECRET hides these notifications entirely on a secure lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public int getChannelId() {
        return IOT_MESSAGE_CHANNEL_ID;
    }

    @Override
    public String getPushId() {
        // The token arrives in the listener after this method returns. The value returned is
        // therefore the one cached by an earlier completed fetch, or null if none has finished
        // yet.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.logger().error("fcm  getInstanceId failed:" + task.getException());
                        return;
                    }

                    if (task.getResult() == null) {
                        Log.logger().error("fcm  getInstanceId failed: result is null.");
                        return;
                    }

                    // Get new Instance ID token
                    fcmToken = task.getResult().getToken();
                    Log.logger().info("fcm token:" + fcmToken);
                    if (TextUtils.isEmpty(fcmToken)){
                        // An empty token falls back to the one last delivered to
                        // FcmReceiverService.onNewToken.
                        fcmToken = FcmUtil.newToken;
                    }
                });

        return fcmToken;
    }

    @Override
    public void clearNotification(int notificationId) {
        if (null == this.context) {
            Log.logger().error("context is null, Give up clearNotification..");
            return;
        } else {
            // Zero and negative IDs are rejected; notifications posted by FcmReceiverService use
            // IDs from 1001 upward.
            if (notificationId <= 0) {
                Log.logger().error("Invalid notificationId, Give up clearNotification..");
            } else {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            }
        }
    }

    public void receivePushData(PushData pushData) {
        Log.logger().info(" fcmPushChannel receiver PushData is {} and receiver is {}" ,pushData, receiver);
        if (null != receiver) {
            // Data that arrives before init sets the receiver is only logged and then dropped.
            receiver.onMessageReceiver(pushData);
        }
    }

    void setContext(Context context) {
        this.context = context;
    }

    private static class Singleton {
        /**
         * This holder class means the instance is built on the first getInstance call, and JVM
         * class initialization makes that creation happen once, even across threads.
         */
        private static final FcmPushChannel INSTANCE = new FcmPushChannel();
    }
}
