/*
 * Three run states; the uSDK toolkit maps any other state to STOPPED.
 */
package com.galdarix.uhome.updevice.toolkit;

/**
 * 设备工具的运行状态。
 */
public enum UpDeviceToolkitState {
    STARTING,
    STARTED,
    STOPPED
}
