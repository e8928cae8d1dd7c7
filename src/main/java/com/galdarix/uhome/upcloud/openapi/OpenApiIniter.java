/*
 * Plugs the open-API signing step into an OkHttp client. initialize takes a builder, or creates a
 * new one when given null, adds an OpenApiSignInterceptor bound to the given server, and returns
 * the same builder so later initers can keep configuring it.
 */
package com.galdarix.uhome.upcloud.openapi;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;

import okhttp3.OkHttpClient;

public class OpenApiIniter implements OkHttpIniter {

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        UpCloudLog.logger().info("OpenApiIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]",
                builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        builder.addInterceptor(new OpenApiSignInterceptor(apiServer));
        return builder;
    }

}
