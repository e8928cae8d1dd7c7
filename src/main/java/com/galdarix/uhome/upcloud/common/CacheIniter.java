/*
 * OkHttpIniter that attaches a disk cache, giving each server class its own folder so servers
 * never share cached responses.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Gives the client an HTTP cache in the app's cache folder, one folder per server class.
 */
public class CacheIniter implements OkHttpIniter {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes, the size OkHttp evicts entries to stay under.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        UpCloudLog.logger().debug("CacheIniter.initialize() called with: " +
                "builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        if (context == null) {
            // Without a context there is no cache folder, so the builder is returned without a
            // cache.
            return builder;
        }
        // For UplusAppServer, the folder is the app cache directory plus "upcloud/UplusAppServer".
        File cacheDir = new File(context.getCacheDir(), "upcloud/" + apiServer.getClass().getSimpleName());
        return builder.cache(new Cache(cacheDir, CACHE_SIZE));
    }
}
