/*
 * Derives a DNS-routed client from a base client, keeping its other settings, and creates calls,
 * so both steps sit behind an interface.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.okhttp;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpDelegateImpl implements OkHttpDelegate {
    @Override
    public OkHttpClient dns(OkHttpClient base, Context context) {
        return base.newBuilder().dns(OkHttpDns.getInstance(context)).build();
    }

    @Override
    public Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
