package com.galdarix.library.sumhttp.plugin;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Like OnErrorListener, with the SDK error behind the failure.
 */
public interface OnErrorReasonListener {

    void error(uSDKError error, int code, String msg);
}
