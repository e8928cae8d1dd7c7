package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of a public SDK call: data, or the error code.
 */
public interface IuSDKResultCallback<T> {

    void onSuccess(T result);

    void onFail(uSDKErrorConst error);
}
