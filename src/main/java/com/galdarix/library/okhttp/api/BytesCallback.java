/*
 * Parses a network response by reading its whole body as a byte array, which then reaches
 * onResponse.
 */
package com.galdarix.library.okhttp.api;

import com.galdarix.library.okhttp.Response;

/**
 * Delivers the response body as bytes.
 */
public abstract class BytesCallback extends NetworkCallback<byte[]> {

    @Override
    public byte[] parseNetworkResponse(Response response) throws Exception {
        return response.body().bytes();
    }
}
