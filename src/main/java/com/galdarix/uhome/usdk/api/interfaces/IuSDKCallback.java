package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Outcome of a public SDK call that returns no data (RET_USDK_OK on success).
 */
public interface IuSDKCallback {
    void onCallback(uSDKErrorConst result);
}
