package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDeviceNetQuality;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * The device's network quality and its level, with the result code.
 */
public interface IuSDKGetDeviceNetQualityCallback {

    void onDeviceNetQualityGet(uSDKErrorConst result, uSDKDeviceNetQuality netQuality, int level);
}
