/*
 * Posts Android notifications for security alarms on one fixed channel. setContext must be called
 * before notify, because both the builder and the lazily created manager use the stored context.
 * On the first notify, getNotificationManagerCompat creates the channel on API 26 and above and
 * caches a NotificationManagerCompat under a lock. A non-blank detailUrl makes the notification
 * open an activity, named by class, that receives the URL as an extra.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.security;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.sedeviceinitkit.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 安防通知
 *
 */
public class SecurityNotifier {

    /**
     * The builder and the channel must use the same id, or on API 26+ the notification is posted
     * to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "UPlusSea";

    /**
     * Stays null until SecurityDeviceListener.onInit calls setContext.
     */
    private Context context;

    private NotificationManagerCompat notificationManagerCompat;
    /**
     * android api >= 26 需要使用channel
     */
    private AtomicBoolean channelReady = new AtomicBoolean(false);

    /**
     * Package-private, so only this package, here SecurityDeviceListener, creates instances.
     */
    SecurityNotifier() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The id identifies the notification, so posting again with the same id replaces the earlier
     * one, and it is also the PendingIntent request code; with FLAG_UPDATE_CURRENT, a repeated id
     * updates the extras of the existing intent.
     */
    public void notify(int id, String title, String message, String detailUrl) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.uplus_notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // 设置通知栏点击的动作
        if (UpBaseHelper.isNotBlank(detailUrl)) {
            Intent intent = new Intent();
            // An explicit intent by class name within the app's own context; a blank detailUrl
            // leaves the notification with no click action.
            intent.setClassName(context, "com.galdarix.uhome.uplus.seasia.main.presentation.forward.ForwardActivity");
            intent.putExtra("forwardTargetUrl", detailUrl);
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        getNotificationManagerCompat().notify(id, builder.build());
    }

    /**
     * Synchronized so concurrent first calls create the manager once. The channel is tried only
     * while the manager is still null, and the manager is assigned whatever that result was.
     */
    private synchronized NotificationManagerCompat getNotificationManagerCompat() {
        if (notificationManagerCompat == null) {
            if (!channelReady.get()) {
                if (createNotificationChannel(context)) {
                    channelReady.set(true);
                }
            }
            notificationManagerCompat = NotificationManagerCompat.from(context);
        }
        return notificationManagerCompat;
    }

    /**
     * 为应用创建通知通道
     * @param context 上下文
     * @return 是否成功
     */
    private static boolean createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        // 创建通知渠道，仅适用于8.0以及以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = context.getResources().getString(R.string.notification_channel_name);
            String description = context.getResources().getString(R.string.notification_channel_desc);
            // High importance on the channel governs behavior on API 26+; the builder's
            // PRIORITY_DEFAULT applies only on older versions.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system;
            // you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // False only when the system notification service is unavailable.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                return true;
            }
        } else {
            // Below API 26 there are no channels, so success is reported without doing anything.
            return true;
        }
        return false;
    }
}
