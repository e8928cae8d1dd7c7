/*
 * Network paths a device can currently be reached over.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备当前的网络类型。
 */
public enum UpDeviceNetType {
    REMOTE,
    LOCAL,
    TALNERIX,
    BLE,
    MESH,
    LOCAL_GATEWAY,
    LOCAL_HRDP
}
