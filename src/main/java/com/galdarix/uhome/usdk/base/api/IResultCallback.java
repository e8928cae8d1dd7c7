package com.galdarix.uhome.usdk.base.api;

/**
 * Result of an SDK call: data, or an error code.
 */
public interface IResultCallback<T> {

    void onSuccess(T result);

    void onFail(ErrorConst error);
}
