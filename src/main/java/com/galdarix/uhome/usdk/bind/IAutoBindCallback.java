package com.galdarix.uhome.usdk.bind;

/**
 * SmartLink bind that may fall back to soft-AP: the app is asked to join the device's hotspot.
 */
public interface IAutoBindCallback<T> extends ISoftApResultCallback<T> {

    void switchToSoftApRequest(String ssid);
}
