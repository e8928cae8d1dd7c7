package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * The reply of a video transfer request: null error and the data, or the error.
 */
public interface VideoTransferCallback {

    void onCallback(uSDKError error, String data);
}
