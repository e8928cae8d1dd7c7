package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 绑定结果回调，成功时带绑定的设备。
 */
public interface BindResultCallbackDelegate<T> extends ICallbackDelegate<T> {
}
