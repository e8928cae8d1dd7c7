/*
 * States describing whether a device can be configured for network only.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备的纯配网状态。
 */
public enum UpDeviceOnlyConfigState {
    UN_CONFIGURABLE,
    NEAR_CONFIGURABLE,
    CONFIGURABLE
}
