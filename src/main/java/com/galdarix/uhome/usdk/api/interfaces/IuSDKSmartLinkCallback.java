package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * The device a SmartLink config found, with the result code.
 */
public interface IuSDKSmartLinkCallback {

    void onSmartLinkCallback(uSDKDevice device, uSDKErrorConst result);
}
