package com.galdarix.uhome.usdk.base.api;

/**
 * Outcome of an SDK call that has no data, as an error object (code 0 on success).
 */
public interface SimpleCallback {
    void onCallback(uSDKError error);
}
