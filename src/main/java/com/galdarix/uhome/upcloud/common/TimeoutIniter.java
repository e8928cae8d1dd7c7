/*
 * Applies one timeout value to the call, connect, read and write timeouts of an OkHttp builder, 15
 * seconds unless the constructor gives another. A static switch, checked when initialize runs,
 * also sets a 30-second ping interval.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TimeoutIniter implements OkHttpIniter {
    /**
     * Static and shared by every instance, so it must be set before initialize runs to affect a
     * client.
     */
    public static boolean enablePing = false;
    private long timeout = 15;
    private int pingInterval = 30;
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    public TimeoutIniter() {
    }

    public TimeoutIniter(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        UpCloudLog.logger().debug("TimeoutIniter.initialize() called with: " +
                "builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        if (enablePing) {
            builder.pingInterval(pingInterval, TimeUnit.SECONDS);
        }
        // callTimeout bounds the whole call. With equal values it can end a call that is slow
        // overall even when each connect, read or write stays under its own limit.
        return builder.callTimeout(timeout, timeUnit).connectTimeout(timeout, timeUnit)
                .readTimeout(timeout, timeUnit).writeTimeout(timeout, timeUnit);
    }
}
