package com.galdarix.library.sumhttp.callback;

/**
 * Result of a cloud call: the parsed response, or the exception that ended it.
 */
public interface IResponseCallback<T> {

    void onSuccess(T t);

    void onError(Exception e);
}
