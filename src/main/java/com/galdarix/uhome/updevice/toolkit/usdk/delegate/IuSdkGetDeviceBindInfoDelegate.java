/*
 * Callback that delivers a device's bind information as a string together with an error constant.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备绑定信息的回调。
 */
public interface IuSdkGetDeviceBindInfoDelegate {

    void onCallback(UpuSDKErrorConst error, String bindInfo);
}
