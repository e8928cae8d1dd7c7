package com.galdarix.uhome.usdk.api;

/**
 * The link a device is reached through at the moment.
 */
public enum uSDKDeviceConnectStatus {
    OFFLINE,
    CLOUD_CONNECTED,
    LOCAL_CONNECTED,
    LOCAL_BLE_CONNECTED
}
