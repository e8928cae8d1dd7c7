package com.galdarix.uhome.usdk.api;

/**
 * Unlike the older state, this splits connected into ready and not ready.
 */
public enum uSDKDeviceOnlineStateV2 {
    Offline, // 未连接.
    OnlineNotReady, // 连接但未 ready.
    OnlineReady, // 连接并 ready.
}
