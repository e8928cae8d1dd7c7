/*
 * OkHttpIniter that adds the logging interceptor from Utils as an application interceptor.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.Utils;

import okhttp3.OkHttpClient;

/**
 * Logs requests and responses through UpCloudLog.
 */
public class LoggingIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // addInterceptor appends, so this interceptor runs after those added by earlier initers
        // and sees requests as they left them.
        return builder.addInterceptor(Utils.createLoggingInterceptor());
    }
}
