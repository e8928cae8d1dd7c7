/*
 * Setup step that returns the Retrofit builder the next initer receives.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;

import retrofit2.Retrofit;

public interface RetrofitIniter extends Initer {
    Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context);
}
