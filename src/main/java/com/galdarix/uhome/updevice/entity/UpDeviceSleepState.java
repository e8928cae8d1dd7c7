/*
 * Sleep states a device can be in, including low-power mode.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备休眠状态。
 */
public enum UpDeviceSleepState {
    UNSLEEPING,
    SLEEPING,
    WAKING_UP,
    LOW_POWER_MODE
}
