/*
 * Wi-Fi band capability constants, each with a fixed int code (0 and 1) exposed as a field and by
 * getValue.
 */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceWiFiFreqBrand {
    uSDKDeviceWiFiFreqBrand24G(0),
    uSDKDeviceWiFiFreqBrand24GAnd5G(1);

    public final int value;

    uSDKDeviceWiFiFreqBrand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
