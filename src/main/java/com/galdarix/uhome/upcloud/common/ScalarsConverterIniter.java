/*
 * Adds Retrofit's scalars converter to the builder and returns that same builder, so the next
 * initer can keep chaining on it.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lets a server API return plain strings.
 */
public class ScalarsConverterIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        if (builder == null) {
            // A null builder is replaced by a fresh one, so a null input still yields a usable
            // builder.
            builder = new Retrofit.Builder();
        }
        return builder.addConverterFactory(ScalarsConverterFactory.create());
    }
}
