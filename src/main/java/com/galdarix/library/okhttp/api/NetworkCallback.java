package com.galdarix.library.okhttp.api;

import com.galdarix.library.okhttp.Response;

/**
 * Callback of the asynchronous NetworkManager calls. parseNetworkResponse runs on the OkHttp thread
 * while the response is still open; its result goes to onResponse, any exception it throws to
 * onError.
 */
public abstract class NetworkCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Response response, Exception e);

    public abstract void onResponse(Response response, T t);
}
