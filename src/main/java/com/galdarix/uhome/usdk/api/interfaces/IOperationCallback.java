package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Result of a device operation: the data it returned, or the error.
 */
public interface IOperationCallback {

    void success(String data);

    void failure(uSDKError error);
}
