/*
 * Fallback channel processor that claims support for every device and, when run, only logs and
 * hands the notification manager to the inherited deleteOppoChannels.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors;

import android.app.NotificationManager;
import android.content.Context;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.BaseChannelProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.VendorType;

/**
 * 默认处理器（兜底方案）
 */
public class DefaultProcessor extends BaseChannelProcessor {
    
    /**
     * Ignores the context and returns true unconditionally, so this processor matches any device
     * it is tested against.
     */
    @Override
    public boolean isSupported(Context context) {
        // 默认处理器支持所有设备
        return true;
    }
    
    @Override
    public VendorType getVendorType() {
        return VendorType.DEFAULT;
    }
    
    @Override
    protected void processVendorChannels(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("Default processing - deleting OPPO adapt channels");
        // 即使是默认处理，也删除OPPO适配渠道
        deleteOppoChannels(notificationManager);
    }
}
