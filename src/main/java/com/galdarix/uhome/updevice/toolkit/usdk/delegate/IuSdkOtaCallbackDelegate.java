/*
 * Upgrade callback that adds repeated progress reports to the inherited single-result onCallback.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 模块升级的回调：升级中多次进度，结束时一次结果。
 */
public interface IuSdkOtaCallbackDelegate extends IuSdkCallbackDelegate {

    void progressNotify(UsdkOtaStatusInfoDelegate statusInfo);
}
