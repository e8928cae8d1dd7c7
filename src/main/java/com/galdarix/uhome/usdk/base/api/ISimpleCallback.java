package com.galdarix.uhome.usdk.base.api;

/**
 * Outcome of an SDK call that has no data, as an error code (RET_USDK_OK on success).
 */
public interface ISimpleCallback {
    void onCallback(ErrorConst error);
}
