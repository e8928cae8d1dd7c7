package com.galdarix.uhome.usdk.base.api;

/**
 * Result of an asynchronous SDK call: either data or an error.
 */
public interface ICallback<T> {

    void onSuccess(T result);

    void onFailure(uSDKError error);
}
