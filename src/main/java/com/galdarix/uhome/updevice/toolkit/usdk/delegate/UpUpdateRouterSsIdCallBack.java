/*
 * Router-switch callback that adds progress steps to the inherited Integer success and error
 * failure results.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 切换路由器的回调：进度、成功与失败。
 */
public interface UpUpdateRouterSsIdCallBack extends ICallbackDelegate<Integer> {

    void updateSsIdProgress(UpUpdateProgress progress);
}
