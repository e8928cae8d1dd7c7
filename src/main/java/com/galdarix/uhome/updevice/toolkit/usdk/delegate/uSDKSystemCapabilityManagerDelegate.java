/*
 * Declares two calls that resume Bluetooth scanning and Wi-Fi scanning.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 系统能力管理：恢复蓝牙与 Wi-Fi 扫描。
 */
public interface uSDKSystemCapabilityManagerDelegate {

    void bleScanResume();

    void wifiScanResume();
}
