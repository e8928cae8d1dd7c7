/*
 * Lifecycle states a device interface moves through while it is prepared and released.
 */
package com.galdarix.uhome.updevice.device;

/**
 * 设备接口的执行状态。
 */
public enum UpDeviceState {
    RELEASED,
    PREPARING,
    PREPARED,
    RELEASING
}
