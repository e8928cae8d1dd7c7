/*
 * Callback for batch work, typed by progress item P and final result R. Each step and the final
 * completion both carry their own error argument.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 批量操作的回调：每项一次进度，最后一次完成。
 */
public interface IProgressCallbackDelegate<P, R> {

    void onProgress(P progress, UsdkErrorDelegate error);

    void onComplete(R result, UsdkErrorDelegate error);
}
