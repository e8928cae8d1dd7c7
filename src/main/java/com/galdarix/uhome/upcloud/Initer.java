package com.galdarix.uhome.upcloud;

/**
 * One step of an {@link ApiServer}'s client setup: an {@link OkHttpIniter} configures its
 * OkHttpClient.Builder, a {@link RetrofitIniter} its Retrofit.Builder.
 */
public interface Initer {
}
