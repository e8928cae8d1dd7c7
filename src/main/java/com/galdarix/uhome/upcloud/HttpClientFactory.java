/*
 * Builds OkHttp clients that log each call, may add a HostInterceptor, cap each whole call at a
 * timeout in seconds and resolve hosts through the given Dns.
 */
package com.galdarix.uhome.upcloud;

import com.galdarix.uhome.upcloud.common.HostInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

final class HttpClientFactory {

    static OkHttpClient createClient(Dns dns) {
        // Default call timeout is 15 seconds.
        return createClientWithTimeout(dns, 15);
    }

    static OkHttpClient createClientWithTimeout(Dns dns, long timeout) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.addInterceptor(Utils.createLoggingInterceptor());
        // Throws IllegalStateException before UpCloud is initialized; the flag is read only when
        // the client is built.
        if (UpCloud.getInstance().isHostInterceptorEnabled()) {
            okHttpBuilder.addInterceptor(new HostInterceptor());
        }
        // 使用超时控制.
        okHttpBuilder.callTimeout(timeout, TimeUnit.SECONDS);
        // 启用HTTPDNS功能.
        okHttpBuilder.dns(dns);
        return okHttpBuilder.build();
    }
}
