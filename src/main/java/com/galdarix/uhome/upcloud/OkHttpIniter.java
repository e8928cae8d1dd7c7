/*
 * Setup step that returns the OkHttp builder the next initer receives.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;

import okhttp3.OkHttpClient;

public interface OkHttpIniter extends Initer {
    OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context);
}
