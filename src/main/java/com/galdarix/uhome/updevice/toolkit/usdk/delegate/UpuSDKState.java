/*
 * Lifecycle of the uSDK runtime: not started, starting, started.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 运行状态。
 */
public enum UpuSDKState {
    UNSTART,
    STARTING,
    STARTED
}
