package com.galdarix.uhome.uplus.plugin.uphttp.okhttp;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public interface OkHttpDelegate {
    /**
     * A client like base that resolves host names through the plugin's DNS.
     */
    OkHttpClient dns(OkHttpClient base, Context context);

    Call newCall(OkHttpClient client, Request request);
}
