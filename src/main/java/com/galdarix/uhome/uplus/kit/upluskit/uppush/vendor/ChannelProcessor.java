package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor;

import android.content.Context;

/**
 * 推送通道处理抽象接口
 */
public interface ChannelProcessor {

    /**
     * 处理消息通道
     */
    void handlePushChannels(Context context);
    
    /**
     * 获取厂商类型
     */
    VendorType getVendorType();
    
    /**
     * 检查是否支持当前设备
     */
    boolean isSupported(Context context);

}
