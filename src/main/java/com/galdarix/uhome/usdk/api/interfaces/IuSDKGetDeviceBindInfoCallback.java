package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * The device's bind info, with the result code.
 */
public interface IuSDKGetDeviceBindInfoCallback {

    void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo);
}
