/*
 * Parses a network response by reading its whole body as one String, which then reaches
 * onResponse.
 */
package com.galdarix.library.okhttp.api;

import com.galdarix.library.okhttp.Response;

/**
 * Delivers the response body as text.
 */
public abstract class StringCallback extends NetworkCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
