/*
 * Cloud online state, which also tells whether an online device is ready.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备与云端的真实在线状态（2.0）：离线、在线未就绪、在线就绪。
 */
public enum UpDeviceRealOnlineV2 {
    OFFLINE,
    ONLINE_NOT_READY,
    ONLINE_READY
}
