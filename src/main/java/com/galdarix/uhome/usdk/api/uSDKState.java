package com.galdarix.uhome.usdk.api;

/**
 * Life-cycle state of the SDK.
 */
public enum uSDKState {
    STATE_UNSTART,
    STATE_STARTING,
    STATE_STARTED
}
