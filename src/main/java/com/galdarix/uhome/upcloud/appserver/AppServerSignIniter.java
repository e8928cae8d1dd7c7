/*
 * Adds the request-signing interceptor to an OkHttp client builder, creating a builder when given
 * null. The interceptor reads its signing config from the ApiServer passed here.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;

import okhttp3.OkHttpClient;

public class AppServerSignIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {

        UpCloudLog.logger().info("AppServerSignIniter.initialize() called with: " +
                "builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // The returned builder is the one passed in, or the new one, now with the sign interceptor
        // appended.
        return builder.addInterceptor(new AppServerSignInterceptor(apiServer));
    }
}
