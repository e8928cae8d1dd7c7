/*
 * Reasons a device may give for going offline on its own.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备主动离线的原因。
 */
public enum UpDeviceOfflineCause {
    NONE,
    NORMAL,
    LOW_POWER_MODE,
    CLOSE_WIFI
}
