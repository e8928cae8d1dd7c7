/*
 * Two-valued device connection state, online or offline, with no data attached.
 */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceOnlineState {
    uSDKDeviceOnlineStateOnline, // 在线.
    uSDKDeviceOnlineStateOffline, // 不在线.
}
