package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * A device listener that also takes the resources the app subscribed to: raw data and decoded
 * values.
 */
public interface IuSDKDeviceListenerWithResource extends IuSDKDeviceListener {

    void onReceive(uSDKDevice device, String resource, byte[] data);

    void onReceiveDecodeResource(uSDKDevice device, String resource, String data);
}
