package com.galdarix.uhome.usdk.api;

/**
 * The link a device is reached through at the moment.
 */
public enum uSDKDeviceConnectStatus {
    OFFLINE("offline"),
    CLOUD_CONNECTED("cloud connected"),
    LOCAL_CONNECTED("local connected"),
    LOCAL_BLE_CONNECTED("local BLE connected");

    private final String desc;

    uSDKDeviceConnectStatus(String desc) {
        this.desc = desc;
    }

    /**
     * A short text for logs.
     */
    public String getDesc() {
        return desc;
    }
}
