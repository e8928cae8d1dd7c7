package com.galdarix.uhome.usdk.api;

/**
 * Whether the device's local link is secured.
 */
public enum uSDKDeviceSecurityConst {
    UNKNOWN,
    SAFE,
    UNSAFE
}
