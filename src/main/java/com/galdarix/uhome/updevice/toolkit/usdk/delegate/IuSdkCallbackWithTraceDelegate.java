package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 带链路追踪 id 的 uSDK 回调。
 */
public interface IuSdkCallbackWithTraceDelegate {

    void onCallback(UpuSDKErrorConst error, String traceId);
}
