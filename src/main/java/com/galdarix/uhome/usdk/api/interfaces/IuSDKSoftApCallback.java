package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * A soft-AP config: the moment the config info reached the device, then the device found.
 */
public interface IuSDKSoftApCallback {

    void sendConfigInfoSuccess();

    void onSoftApConfigCallback(uSDKDevice device, uSDKErrorConst result);
}
