/*
 * Honor channel processor: it matches only when VendorDetector reports HONOR, and its channel step
 * removes the OPPO channels through the inherited helper rather than creating any.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors;

import android.app.NotificationManager;
import android.content.Context;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.BaseChannelProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.VendorDetector;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.VendorType;

/**
 * 荣耀设备专用处理器
 */
public class HonorProcessor extends BaseChannelProcessor {
    
    /**
     * The context is unused; the vendor is detected afresh on each call and compared with HONOR.
     */
    @Override
    public boolean isSupported(Context context) {
        return VendorDetector.detectVendor() == VendorType.HONOR;
    }
    
    @Override
    public VendorType getVendorType() {
        return VendorType.HONOR;
    }
    
    @Override
    protected void processVendorChannels(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("Honor processing - execute");
        deleteOppoChannels(notificationManager);
    }
}
