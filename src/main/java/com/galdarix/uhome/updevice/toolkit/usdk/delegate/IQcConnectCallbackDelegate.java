package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 近场连接（qcConnect）的结果回调。
 */
public interface IQcConnectCallbackDelegate<T> extends ICallbackDelegate<T> {
}
