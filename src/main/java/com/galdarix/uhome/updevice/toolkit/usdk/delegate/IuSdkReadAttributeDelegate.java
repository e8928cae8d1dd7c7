/*
 * Callback that delivers one read attribute value as a string, paired with an error constant.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 读属性的回调。
 */
public interface IuSdkReadAttributeDelegate {

    void onCallback(UpuSDKErrorConst error, String value);
}
