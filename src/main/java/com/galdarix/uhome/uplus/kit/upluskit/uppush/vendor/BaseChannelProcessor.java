/*
 * Makes sure a fixed set of high-importance notification channels exists on Android 8.0 (API 26)
 * and above, then hands off to a subclass hook for vendor-specific changes. handlePushChannels is
 * the entry point. It stores the context, sets up the default channel, the six fixed channels and
 * the video-call channel in that order, and calls processVendorChannels last. The final helpers
 * are shared with subclasses, and each one checks the API level itself. The rename and delete
 * helpers catch and log their own failures.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galdarix.uhome.uplus.kit.upluskit.R;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;

/**
 * 基础渠道处理器
 * 提供通用的通道处理逻辑
 */
public abstract class BaseChannelProcessor implements ChannelProcessor {

    private String vendorName;
    /**
     * Captured at the start of handlePushChannels and read by renameOrCreateVideoCallChannel to
     * load the channel description. If that helper runs before handlePushChannels has ever run,
     * this is null and the description is skipped.
     */
    private Context context;
    
    // ==================== 常量定义 ====================
    
    /** 通知渠道ID常量 */
    public static final String CHANNEL_ID_CUSTOMER_SERVICE = "IM"; // 客服消息渠道ID
    /**
     * The IDs are the keys the system stores channels under. Changing one makes createChannel find
     * nothing on the next run, so it creates a new channel and leaves the old one in place.
     */
    public static final String CHANNEL_ID_SYSTEM_NOTIFICATION = "ACCOUNT"; // 账号通知渠道ID
    public static final String CHANNEL_ID_DEVICE_NOTIFICATION = "DEVICE_REMINDER"; // 设备通知渠道ID
    public static final String CHANNEL_ID_TRANSACTION_LOGISTICS = "ORDER"; // 交易物流渠道ID
    public static final String CHANNEL_ID_ACTIVITY_MESSAGE = "MARKETING"; // 活动消息渠道ID
    public static final String CHANNEL_ID_TODO = "TODO"; // 日程待办渠道ID
    public static final String CHANNEL_ID_VIDEO_CALL = "com.galdarix.uhome.uplus.OnVideoCall"; // 通话提醒渠道ID
    
    /** 通知渠道名称常量 */
    public static final String CHANNEL_NAME_CUSTOMER_SERVICE = "客服消息"; // 客服消息渠道名称
    /**
     * These names are used only when a channel is first created, because createChannel never
     * touches an existing channel. The default and video-call names are different: they are
     * reapplied on every run through renameChannelSafely.
     */
    public static final String CHANNEL_NAME_SYSTEM_NOTIFICATION = "账号通知"; // 账号通知渠道名称
    public static final String CHANNEL_NAME_DEVICE_NOTIFICATION = "设备通知"; // 设备通知渠道名称
    public static final String CHANNEL_NAME_TRANSACTION_LOGISTICS = "交易物流"; // 交易物流渠道名称
    public static final String CHANNEL_NAME_ACTIVITY_MESSAGE = "活动消息"; // 活动消息渠道名称
    public static final String CHANNEL_NAME_TODO = "日程待办"; // 日程待办渠道名称
    public static final String CHANNEL_NAME_VIDEO_CALL = "通话提醒"; // 通话提醒渠道名称
    
    /** 默认渠道相关常量 */
    private static final String CHANNEL_ID_UPLUS_DEFAULT = "uplus_default_channel"; // 默认渠道ID
    /**
     * Private, unlike the other IDs and names, so subclasses reach the default channel only
     * through renameOrCreateDefaultChannels.
     */
    private static final String CHANNEL_NAME_UPLUS_DEFAULT = "家庭通知"; // 默认渠道名称

    /** Oppo设备特殊渠道常量 */
    protected static final String CHANNEL_ID_OPPO_SERVICE = "high_system"; // Oppo服务渠道ID
    /**
     * Nothing in this class creates these two channels. They are only the targets of
     * deleteOppoChannels.
     */
    protected static final String CHANNEL_ID_OPPO_MSG = "im__channel"; // Oppo消息渠道ID

    /** 渠道组ID */
    protected static final String CHANNEL_GROUP_ID_UPLUS_DEFAULT = "uplus_default_group"; // 默认渠道组ID
    
    @Override
    public void handlePushChannels(Context context) {
        // 获取NotificationManager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;

        // The platform has no channel API below API 26, so the method returns before touching
        // anything there.
        if (notificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            UPlusKitLog.logger().debug("NotificationChannelManager not available or Android version < O");
            return;
        }
        
        vendorName = getVendorType().getName();
        
        try {
            UPlusKitLog.logger().debug("Starting vendor processing for {}", vendorName);

            // 通用渠道处理 
            renameOrCreateDefaultChannels(notificationManager);
            // Channels that already exist are left as they are, so repeated runs add only the
            // channels that are missing.
            createChannel(notificationManager, CHANNEL_ID_CUSTOMER_SERVICE, CHANNEL_NAME_CUSTOMER_SERVICE);
            createChannel(notificationManager, CHANNEL_ID_SYSTEM_NOTIFICATION, CHANNEL_NAME_SYSTEM_NOTIFICATION);
            createChannel(notificationManager, CHANNEL_ID_DEVICE_NOTIFICATION, CHANNEL_NAME_DEVICE_NOTIFICATION);
            createChannel(notificationManager, CHANNEL_ID_TRANSACTION_LOGISTICS, CHANNEL_NAME_TRANSACTION_LOGISTICS);
            createChannel(notificationManager, CHANNEL_ID_ACTIVITY_MESSAGE, CHANNEL_NAME_ACTIVITY_MESSAGE);
            createChannel(notificationManager, CHANNEL_ID_TODO, CHANNEL_NAME_TODO);
            // The vendor hook runs after all common channels exist, so anything it deletes or
            // changes is not recreated in the same pass.
            renameOrCreateVideoCallChannel(notificationManager);

            // 执行特定厂商的处理
            processVendorChannels(notificationManager);
            
            UPlusKitLog.logger().debug("Vendor processing completed for {}", vendorName);
            
        } catch (Exception e) {
            UPlusKitLog.logger().error("Processing failed for {}", vendorName, e);
        }
    }
    
    /**
     * 厂商特定的处理逻辑，子类需要实现
     */
    protected abstract void processVendorChannels(NotificationManager notificationManager);

    /**
     * 重命名或创建默认通道
     */
    protected final void renameOrCreateDefaultChannels(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("Renaming default channels");

        // The API check is repeated here because this protected method can also be called directly
        // by subclasses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           NotificationChannel defaultChannel = notificationManager.getNotificationChannel(CHANNEL_ID_UPLUS_DEFAULT);
            // If the channel already exists, only its name is refreshed, so settings the user has
            // changed on the channel survive.
            if (defaultChannel == null){
                // 创建默认渠道
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID_UPLUS_DEFAULT, // 默认渠道ID
                        CHANNEL_NAME_UPLUS_DEFAULT, // 默认渠道名称
                        NotificationManager.IMPORTANCE_HIGH // 设置为重要性高的渠道
                );
                channel.enableLights(true); // 启用指示灯
                channel.enableVibration(true); // 启用震动
                notificationManager.createNotificationChannel(channel);
            } else{
                // Reapplies the default name to the existing default channel.
                renameChannelSafely(notificationManager, CHANNEL_ID_UPLUS_DEFAULT, CHANNEL_NAME_UPLUS_DEFAULT);
            }
        }
    }

    /**
     * 创建通道
     */
    protected final void createChannel(NotificationManager notificationManager, String channelId, String channelName) {
        UPlusKitLog.logger().debug("createChannel channelId {} name {}",channelId,channelName);
        // Same per-method API guard as the other helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            // Only a missing channel is built. An existing channel keeps its current name even if
            // the matching name constant later changes.
            if (channel == null) {
                // 创建通道
                NotificationChannel newChannel = new NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH // 设置为重要性高的渠道
                );
                newChannel.enableLights(true); // 启用指示灯
                newChannel.enableVibration(true); // 启用震动
                notificationManager.createNotificationChannel(newChannel);
            } else {
                UPlusKitLog.logger().debug("createChannel channelId {} already exist return",channelId);
            }
        }
    }
    
    /**
     * 重命名或创建视频通话通道
     */
    protected final void renameOrCreateVideoCallChannel(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("renameOrCreateVideoCallChannel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike createChannel, an existing video-call channel is renamed rather than skipped.
            NotificationChannel ringChannel = notificationManager.getNotificationChannel(CHANNEL_ID_VIDEO_CALL);
            if (ringChannel == null) {
                // 创建通道
                NotificationChannel newChannel = new NotificationChannel(
                        CHANNEL_ID_VIDEO_CALL, 
                        CHANNEL_NAME_VIDEO_CALL,
                        NotificationManager.IMPORTANCE_HIGH // 设置为重要性高的渠道
                );
                newChannel.enableVibration(true);
                // Null when handlePushChannels has not stored a context; the channel is then
                // created without a description.
                if(context != null){
                    try {
                        // A failure to load the string is logged and creation continues, so the
                        // channel still appears without a description.
                        newChannel.setDescription(context.getString(R.string.upluskit_video_call_notification_on_call));
                    } catch (Exception e) {
                        UPlusKitLog.logger().warn("renameOrCreateVideoCallChannel error {}", e.toString());
                    }
                }
                // Bypassing Do Not Disturb, showing on the lock screen and badging are set only on
                // first creation. The rename path copies them from the existing channel instead.
                newChannel.setBypassDnd(true);
                newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                newChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(newChannel);
            } else {
                // The existing channel is rebuilt under the same ID with the current name, copying
                // its other settings.
                renameChannelSafely(notificationManager, CHANNEL_ID_VIDEO_CALL, CHANNEL_NAME_VIDEO_CALL);
            }
        }
    }
    
    /**
     * 删除Oppo相关的通道
     */
    protected final void deleteOppoChannels(NotificationManager notificationManager) {
        // Each deletion catches its own errors, so a failure on the first ID does not stop the
        // attempt on the second.
        UPlusKitLog.logger().debug("Deleting Oppo channels");
        // 删除Oppo服务通道
        deleteChannelSafely(notificationManager, CHANNEL_ID_OPPO_SERVICE);

        // 删除Oppo消息通道
        deleteChannelSafely(notificationManager, CHANNEL_ID_OPPO_MSG);
    }
    
    /**
     * 安全地删除通道
     */
    protected final void deleteChannelSafely(NotificationManager notificationManager, String channelId) {
        // Errors are caught here, so callers such as deleteOppoChannels continue after a failed
        // delete.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                // A missing channel is only logged as a warning, so deleting an ID that was never
                // created is harmless.
                if (channel != null) {
                    notificationManager.deleteNotificationChannel(channelId);
                    UPlusKitLog.logger().debug("Deleted channel: {}", channelId);
                } else {
                    UPlusKitLog.logger().warn("Channel not found {}", channelId);
                }
            }
        } catch (Exception e) {
            UPlusKitLog.logger().warn("Failed to delete channel: {}", channelId, e);
        }
    }

    /**
     * 安全地删除渠道组
     */
    protected final void deleteChannelGroupSafely(NotificationManager notificationManager, String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 查找是否存在该ID的渠道组
                boolean groupExists = false;
                // Groups are found by a linear scan with an exact ID match, because this method
                // looks groups up only through the list of all groups.
                for (NotificationChannelGroup group : notificationManager.getNotificationChannelGroups()) {
                    if (group.getId().equals(channelId)) {
                        groupExists = true;
                        break;
                    }
                }
                if (groupExists) {
                    // Deleting a group on the platform also deletes every channel inside it.
                    notificationManager.deleteNotificationChannelGroup(channelId);
                    UPlusKitLog.logger().debug("Deleted channel group: {}", channelId);
                } else {
                    UPlusKitLog.logger().warn("Channel group not found {}", channelId);
                }
            }
        } catch (Exception e) {
            UPlusKitLog.logger().warn("Failed to delete channel group: {}", channelId, e);
        }
    }

    /**
     * 安全地重命名渠道
     * 通过以相同ID重新创建渠道来实现重命名
     */
    protected final void renameChannelSafely(NotificationManager notificationManager, String channelId, String newName) {
        // Errors are logged rather than thrown, so a failed rename leaves the channel under its
        // old name and the caller carries on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 先获取原渠道信息，再以新名称重新创建
                NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);
                if (existingChannel != null) {
                    // A new channel object with the same ID and the existing importance is passed
                    // to createNotificationChannel. The platform then applies the new name to the
                    // stored channel instead of adding a second one.
                    NotificationChannel newChannel = new NotificationChannel(
                            channelId,
                            newName,
                            existingChannel.getImportance()
                    );

                    // 复制其他属性
                    newChannel.setGroup(existingChannel.getGroup());
                    // The remaining attributes are copied from the stored channel so the rebuilt
                    // object matches it apart from the name.
                    newChannel.setDescription(existingChannel.getDescription());
                    newChannel.enableLights(existingChannel.shouldShowLights());
                    newChannel.setLockscreenVisibility(existingChannel.getLockscreenVisibility());
                    newChannel.enableVibration(existingChannel.shouldVibrate());
                    newChannel.setLightColor(existingChannel.getLightColor());
                    newChannel.setShowBadge(existingChannel.canShowBadge());
                    newChannel.setBypassDnd(existingChannel.canBypassDnd());

                    // 重新创建渠道
                    notificationManager.createNotificationChannel(newChannel);
                    UPlusKitLog.logger().debug("Renamed channel: " + channelId + " to " + newName);
                } else {
                    UPlusKitLog.logger().debug("Channel not found for rename: {}", channelId);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while copying attributes or creating the channel ends up here.
            UPlusKitLog.logger().warn("Failed to rename channel: {}", channelId, e);
        }
    }

}
