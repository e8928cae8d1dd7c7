/*
 * Listener for scan results. It receives one configurable device per call when the device appears,
 * changes or disappears.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 可配置设备扫描的监听。
 */
public interface UpDeviceScannerListener {

    void onDeviceAdd(ConfigurableDeviceDelegate device);

    void onDeviceUpdate(ConfigurableDeviceDelegate device);

    void onDeviceRemove(ConfigurableDeviceDelegate device);
}
