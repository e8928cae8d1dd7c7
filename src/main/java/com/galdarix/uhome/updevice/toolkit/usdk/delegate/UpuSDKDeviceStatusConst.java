/*
 * Device connection states, from unconnected through connecting to connected and ready.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备的连接状态。
 */
public enum UpuSDKDeviceStatusConst {
    STATUS_UNCONNECT,
    STATUS_OFFLINE,
    STATUS_CONNECTING,
    STATUS_CONNECTED,
    STATUS_READY
}
