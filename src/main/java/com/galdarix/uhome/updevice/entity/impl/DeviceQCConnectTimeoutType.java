/*
 * Kinds of near-field connection timeout a device can report.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * 近场连接超时的类型：未知、鉴权超时、连接超时。
 */
public enum DeviceQCConnectTimeoutType {
    UNKNOWN,
    AUTHORIZE,
    CONNECT
}
