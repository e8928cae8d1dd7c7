/*
 * vivo channel processor: it matches only when VendorDetector reports VIVO, and its channel step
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
 * vivo设备专用处理器
 */
public class VivoProcessor extends BaseChannelProcessor {
    
    /**
     * The context is unused; the vendor is detected afresh on each call and compared with VIVO.
     */
    @Override
    public boolean isSupported(Context context) {
        return VendorDetector.detectVendor() == VendorType.VIVO;
    }
    
    @Override
    public VendorType getVendorType() {
        return VendorType.VIVO;
    }
    
    @Override
    protected void processVendorChannels(NotificationManager notificationManager) {
        UPlusKitLog.logger().debug("vivo processing - execute");
        deleteOppoChannels(notificationManager);
    }
}
