/*
 * Plugs the header-adding interceptor into an OkHttp client builder, creating a new builder when
 * given null. The interceptor is built from the ApiServer passed in, so each server gets its own
 * instance.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;
import com.galdarix.uhome.upcloud.seasia.AppServerHeadersInterceptor;

import okhttp3.OkHttpClient;

public class AppServerHeadersIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        UpCloudLog.logger().info("AppServerHeadersIniter.initialize() called with: " +
                "builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // addInterceptor returns the same builder, so callers can keep chaining on the result.
        return builder.addInterceptor(new AppServerHeadersInterceptor(apiServer));
    }
}
