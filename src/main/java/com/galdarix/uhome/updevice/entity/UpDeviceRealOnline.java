/*
 * Whether the cloud sees the device as online or offline.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备与云端的真实在线状态。
 */
public enum UpDeviceRealOnline {
    ONLINE,
    OFFLINE
}
