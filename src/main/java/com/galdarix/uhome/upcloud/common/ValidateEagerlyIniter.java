package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;

/**
 * Checks an API interface's methods when the API is created, not on first call.
 */
public class ValidateEagerlyIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        if (builder == null) {
            builder = new Retrofit.Builder();
        }
        return builder.validateEagerly(true);
    }
}
