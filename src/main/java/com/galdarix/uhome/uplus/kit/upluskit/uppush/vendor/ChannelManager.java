/*
 * Keeps a registry of channel processors keyed by VendorType, filled once when the class is first
 * loaded. handlePushChannel detects the device vendor and looks up its processor. It runs that
 * processor if isSupported says yes, and otherwise runs a fresh DefaultProcessor.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor;

import android.content.Context;
import android.os.Build;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.DefaultProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.HonorProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.HuaweiProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.OppoProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.VivoProcessor;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.processors.XiaomiProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道管理器
 * 负责协调各个厂商的处理器
 */
public class ChannelManager {
    
    /**
     * Holds at most one processor per VendorType, because each put replaces the earlier entry for
     * that key.
     */
    private static final Map<VendorType, ChannelProcessor> processors = new HashMap<>();
    
    static {
        // 注册各厂商处理器
        registerProcessor(new XiaomiProcessor());
        registerProcessor(new HuaweiProcessor());
        registerProcessor(new OppoProcessor());
        registerProcessor(new VivoProcessor());
        registerProcessor(new HonorProcessor());
        
        // 默认处理器（兜底）
        registerProcessor(new DefaultProcessor());
    }
    
    /**
     * 注册处理器
     */
    public static void registerProcessor(ChannelProcessor processor) {
        if (processor != null) {
            // A later registration for the same type replaces the built-in one. For example,
            // another processor whose getVendorType returns HUAWEI would take over from
            // HuaweiProcessor. A null processor is ignored.
            processors.put(processor.getVendorType(), processor);
            UPlusKitLog.logger().debug("Dynamically registered processor: {}", processor.getClass().getSimpleName());
        }
    }

    /**
     * 处理厂商相关的通道逻辑
     */
    public static void handlePushChannel(Context context) {
        if (context == null) {
            UPlusKitLog.logger().warn("Context is null, skip vendor processing");
            return;
        }
        
        // Android 8.0以下版本不需要处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // This repeats the API 26 guard that BaseChannelProcessor also applies, so older
            // devices exit before vendor detection.
            UPlusKitLog.logger().debug("Android version below 8.0, notification channels not supported");
            return;
        }
        try {
            // 检测厂商
            VendorType vendorType = VendorDetector.detectVendor();
            UPlusKitLog.logger().debug("Detected vendor: {}", vendorType.getName());
            
            // 获取对应的处理器
            ChannelProcessor processor = processors.get(vendorType);
            
            // 检查是否支持并执行处理
            if (processor != null && processor.isSupported(context)) {
                // The registered processor is chosen only when it exists and isSupported returns
                // true for this context.
                UPlusKitLog.logger().debug("Processing with {}", processor.getClass().getSimpleName());
                processor.handlePushChannels(context);
                UPlusKitLog.logger().debug("Vendor processing completed successfully");
            } else {
                // 使用默认处理器
                UPlusKitLog.logger().debug("No specific processor found, using default processing");
                // This branch runs when the type has no processor or isSupported returns false.
                // For example, a detected HONOR whose processor rejects the context gets a new
                // DefaultProcessor, not the registered one.
                new DefaultProcessor().handlePushChannels(context);
            }
            
        } catch (Exception e) {
            // Errors from detection or processing are logged here and never reach the caller.
            UPlusKitLog.logger().error("Vendor processing failed", e);
        }
    }
}
