/*
 * Callback that reports an outcome only as a UpuSDKErrorConst, with no result data.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 只带错误码的 uSDK 回调。
 */
public interface IuSdkCallbackDelegate {

    void onCallback(UpuSDKErrorConst error);
}
