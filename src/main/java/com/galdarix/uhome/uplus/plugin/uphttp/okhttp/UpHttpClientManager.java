/*
 * Lazily builds and caches two OkHttp clients that share one logging interceptor whose level is
 * set globally. getOkHttpClient is synchronized, so each client is built at most once.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.okhttp;

import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The two shared clients of the plugin: requests (15 s) and uploads (60 s). Logging of bodies
 * is switched on for requests and off for uploads.
 */
public class UpHttpClientManager {
    private static final HttpLoggingInterceptor LOGGING =
            new HttpLoggingInterceptor(message -> HttpPluginLogger.logger().debug(message));
    private static volatile OkHttpClient client;
    private static volatile OkHttpClient uploadClient;

    public static synchronized OkHttpClient getOkHttpClient(boolean upload) {
        if (upload) {
            if (uploadClient == null) {
                OkHttpClient.Builder builder = build(60).newBuilder();
                // The upload client starts from a full build and then has the shared interceptor
                // removed, so upload bodies are never logged.
                builder.interceptors().remove(LOGGING);
                uploadClient = builder.build();
            }
            return uploadClient;
        }
        if (client == null) {
            client = build(15);
        }
        return client;
    }

    public static void enableHttpLogging(boolean enable) {
        // The request client reads this level on each request, so switching it takes effect even
        // after that client has been built.
        LOGGING.setLevel(enable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    }

    private static OkHttpClient build(int timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(LOGGING)
                .build();
    }
}
