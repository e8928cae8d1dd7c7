/*
 * RetrofitIniter that lets server APIs return RxJava 2 types by registering the call adapter
 * factory.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Lets a server API return RxJava 2 types.
 */
public class RxJava2CallAdapterIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        if (builder == null) {
            builder = new Retrofit.Builder();
        }
        // create() makes calls run synchronously on the subscribing thread, so the scheduler the
        // caller subscribes on, such as UpScheduler's io, decides where requests run.
        return builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
