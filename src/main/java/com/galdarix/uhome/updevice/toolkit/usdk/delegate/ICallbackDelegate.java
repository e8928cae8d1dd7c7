/*
 * Generic asynchronous result: exactly one of the two methods reports a typed value on success or
 * a UsdkErrorDelegate on failure.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 异步调用的结果回调：成功带数据，失败带错误。
 */
public interface ICallbackDelegate<T> {

    void onSuccess(T result);

    void onFailure(UsdkErrorDelegate error);
}
