/*
 * Quality grades for a device network, from unknown to poor.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * 设备网络质量等级。
 */
public enum DeviceNetworkLevel {
    UNKNOWN,
    EXCELLENT,
    GOOD,
    QUALIFIED,
    POOR
}
