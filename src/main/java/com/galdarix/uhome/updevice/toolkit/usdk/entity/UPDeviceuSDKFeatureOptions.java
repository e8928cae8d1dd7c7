/*
 * Optional uSDK features, with NONE meaning none is selected.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.entity;

/**
 * uSDK 开启的功能。
 */
public enum UPDeviceuSDKFeatureOptions {
    NONE,
    TRACE,
    TRACE_NET_SITUATION,
    SAFE_DNS
}
