/*
 * Receives FCM callbacks. New tokens are stored in FcmUtil for FcmPushChannel's fallback, and each
 * message becomes a PushData carrying the content field of the data payload. A message with both a
 * notification title and body is posted as a system notification, and tapping it opens
 * FcmNotifyOpenActivity with that content; any other message is tagged CUST_MESSAGE. The PushData
 * is forwarded to FcmPushChannel only when the content is non-empty and the push center is
 * initialized, while the notification is shown in either case.
 */
package com.galdarix.uhome.fcmchannel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.data.PushData;

import java.util.Map;

public class FcmReceiverService extends FirebaseMessagingService {

    private final static String TAG = "FcmReceiverService";
    /**
     * This shared counter supplies notification IDs. Each showNotification call pre-increments it,
     * so the first ID is 1001 and later ones rise by one.
     */
    private static int notificationId = 1000;
    @Override
    public void onNewToken(String s) {
        Log.logger().info("Refreshed token: {}", s);
        FcmUtil.newToken = s;
    }

    /**
     * 处理收到的 FCM 消息：带通知标题和内容时展示通知，否则作为透传消息处理
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String,String> map = remoteMessage.getData();
        com.galdarix.uhome.uppush.Log.logger().info("Message data size ={} payload: {},", map == null ? 0 : map.size(), map);

        PushData pushData = new PushData();
        String msgDataContent = getMsgDataContent(remoteMessage);
        com.galdarix.uhome.uppush.Log.logger().info("message data content: {}", msgDataContent);
        pushData.setMessage(msgDataContent);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Both title and body must be non-empty to show a notification, so a message with only a
        // title is handled as CUST_MESSAGE.
        if(null != notification && !TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())){
            com.galdarix.uhome.uppush.Log.logger().info("Message Notification title:{} body:{}",notification.getTitle(), notification.getBody());
            pushData.setReceiveType("NOTIFICATION_RECEIVE");
            pushData.setNotificationTitle(compatString(notification.getTitle()));
            pushData.setNotificationAlert(compatString(notification.getBody()));
            showNotification(getApplicationContext()
                    ,compatString(notification.getTitle())
                    ,compatString(notification.getBody())
                    ,msgDataContent
                    ,compatString(notification.getChannelId()));
        }else {
            com.galdarix.uhome.uppush.Log.logger().info("Message no notification sent TYPE_CUST_MESSAGE");
            pushData.setReceiveType("CUST_MESSAGE");
        }

        // Empty content stops here even after a notification has been shown, so that PushData
        // never reaches the channel.
        if (TextUtils.isEmpty(msgDataContent)) {
            com.galdarix.uhome.uppush.Log.logger().info("message data content: isEmpty");
            return;
        }

        if (!PushCenter.isInitialized()) {
            com.galdarix.uhome.uppush.Log.logger().warn("push center is no Initialized pushData = {}", pushData);
            return;
        }

        try{
            FcmPushChannel.getInstance().receivePushData(pushData);
        }catch (Exception e){
            com.galdarix.uhome.uppush.Log.logger().error("FcmReceiverService onMessageReceived call FcmPushChannel.getInstance().receivePushData pushData:{}  error:", pushData, e);
        }
    }

    private void showNotification(Context context, String title, String contentText, String content, String channelId) {
        //区分通知栏显示
        int nId = ++notificationId;

        Intent intent = new Intent(context, FcmNotifyOpenActivity.class);
        intent.putExtra("content", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // The notification ID doubles as the request code so each PendingIntent stays
            // distinct. Android matches PendingIntents by intent and request code, which would
            // otherwise let notifications share one set of extras. Android 12 and later require an
            // explicit mutability flag, which is why FLAG_IMMUTABLE is used on that path.
            pendingIntent = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        //构建通知
        String channelIdParam = channelId;
        if(TextUtils.isEmpty(channelIdParam)){
            // Messages that name no channel go to the default channel created in
            // FcmPushChannel.initMessageChannel.
            channelIdParam = FcmPushChannel.NOTIFICATION_CHANNEL_DEFAULT_CHANNEL;
        }

        // Both icons come from the application's icon resource, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelIdParam)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        com.galdarix.uhome.uppush.Log.logger().info("showNotification notifyId : {}", nId);

        //发布通知
        notificationManager.notify(nId, builder.build());
    }

    /**
     * FCM 删除待投递消息时回调
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        //重新启用 FCM 自动初始化
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    private String getMsgDataContent(RemoteMessage remoteMessage){
        String result = "";
        //通知消息数据以 content 字段传递
        String content = "";
        try {
            // getData() gives a map of strings, so a missing key yields null, which falls through
            // to the empty-string result. The method therefore never returns null.
            content = remoteMessage.getData().get("content");
        } catch (Exception e) {
            com.galdarix.uhome.uppush.Log.logger().info("parse Notification data error:" + e);
        }

        if(content != null){
            result = content;
        }
        return result;
    }

    private String compatString(String srcStr){
        // Turns a null title, body or channel ID into the empty string before it is stored or
        // shown.
        return srcStr == null ? "" : srcStr;
    }

}
