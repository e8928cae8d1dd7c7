/*
 * Whether a device is online or offline with the cloud.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备与云端的在线状态。
 */
public enum UpuSDKDeviceOnlineState {
    ONLINE,
    OFFLINE
}
