package com.galdarix.uhome.updevice.common;

/**
 * 设备工具的追踪器，由 UpDeviceManager.setTracker 交给工具。
 */
public interface UpDeviceTracker {
}
