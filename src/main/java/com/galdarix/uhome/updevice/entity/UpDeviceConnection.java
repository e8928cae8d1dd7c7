/*
 * Connection states a device can report, from disconnected to ready.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备连接状态：未连接、离线、连接中、已连接、就绪。
 */
public enum UpDeviceConnection {
    DISCONNECTED,
    OFFLINE,
    CONNECTING,
    CONNECTED,
    READY
}
