/*
 * Adds an UpCommonHeadersInterceptor, built for the given server, to the OkHttp builder and
 * returns the builder; the context goes unused.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

/**
 * Adds an UpCommonHeadersInterceptor bound to the given server.
 */
public class UpCommonHeadersIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // A second call on one builder adds a second interceptor.
        return builder.addInterceptor(new UpCommonHeadersInterceptor(apiServer));
    }
}
