/*
 * Listener that receives router-switch progress steps one UpUpdateProgress at a time.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.outinterface;

import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateProgress;

/**
 * 切换路由器进度的监听。
 */
public interface UpdateRouterSsIdProgressListener {

    void updateSsIdProgress(UpUpdateProgress progress);
}
