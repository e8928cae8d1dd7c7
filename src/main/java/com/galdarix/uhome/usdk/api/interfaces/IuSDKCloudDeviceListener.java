package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * Devices added to and removed from the user's cloud device list.
 */
public interface IuSDKCloudDeviceListener {

    void onCloudDeviceAdd(uSDKDevice device);

    void onCloudDeviceRemove(uSDKDevice device);
}
