/*
 * OPPO channel processor: it matches only when VendorDetector reports OPPO, and unlike the other
 * vendor processors it creates channels instead of deleting them. processVendorChannels calls
 * initImportanceChannel, which registers one channel group and then two high-importance channels
 * inside it through createNotificationChanel.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.BaseChannelProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.VendorDetector;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.VendorType;

/**
 * OPPO设备专用处理器
 */
public class OppoProcessor extends BaseChannelProcessor {
    
    @Override
    public boolean isSupported(Context context) {
        return VendorDetector.detectVendor() == VendorType.OPPO;
    }
    
    @Override
    public VendorType getVendorType() {
        return VendorType.OPPO;
    }
    
    @Override
    protected void processVendorChannels(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("OPPO processing - execute");
        initImportanceChannel(notificationManager);
    }
    
    /**
     * 初始化重要消息渠道（OPPO专用）
     */
    private void initImportanceChannel(NotificationManager notificationManager) {
        // Channel and group APIs exist only from Android 8.0 (API 26); on older versions, or when
        // the manager is null, nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                // 创建渠道组
                NotificationChannelGroup systemGroup = new NotificationChannelGroup("uplus_default_group", "默认组");
                // The group is registered before the channels so that the group id each channel
                // sets refers to an existing group.
                notificationManager.createNotificationChannelGroup(systemGroup);
                
                // 创建各个重要渠道
                createNotificationChanel("high_system", "服务提醒", "uplus_default_group", notificationManager);
                // Ids are kept exactly as written, double underscore included, since a different
                // id would create a second channel rather than reuse this one.
                createNotificationChanel("im__channel", "通讯信息", "uplus_default_group", notificationManager);
            }
        }
    }
    
    /**
     * 创建通知渠道
     */
    private void createNotificationChanel(String channelId, CharSequence channelName, 
                                        String channelGroupid, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No null check here: the manager must be non-null, which the only caller guarantees.
            // Each channel gets high importance, lights, vibration, a badge, Do Not Disturb bypass
            // and secret lockscreen visibility.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setGroup(channelGroupid);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            //绕过DND请求
            notificationChannel.setBypassDnd(true);
            //显示角标
            notificationChannel.setShowBadge(true);
            //锁屏时的可见性
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
