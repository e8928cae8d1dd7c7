/*
 * Levels of controllability a device can be in.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备可控状态。
 */
public enum UpDeviceControlState {
    NONE,
    CONTROLLABLE,
    NEAR_CONTROLLABLE,
    CONTROLLABLE_AND_AUTHORIZED,
    CONTROLLABLE_NEW_FLOW
}
