/*
 * Declares the single call that starts scanning for configurable devices and reports the outcome
 * through an error-only callback.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 可配置设备扫描器。
 */
public interface DeviceScannerDelegate {

    void startScanConfigurableDevice(IuSdkCallbackDelegate callback);
}
