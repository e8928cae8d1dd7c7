/*
 * Adds a fixed set of common headers to each outgoing OkHttp request before passing it down the
 * chain. Most values come from the ApiServer's config and the client id comes from ApiServer. Each
 * header name is paired with a lazy Callable, and only headers the request lacks get a value, so
 * caller-set headers are kept.
 */
package com.galdarix.uhome.upcloud.common;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloudConstants;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加公共Header                <br>
 * 从ApiServer中获取配置值后，加到Headers中，除“sign”以外都是如此  <br>
 * 已经有的Header不覆盖
 */

public class UpCommonHeadersInterceptor implements Interceptor
{
    private ApiServer apiServer;
    
    public UpCommonHeadersInterceptor(ApiServer apiServer)
    {
        this.apiServer = apiServer;
    }
    
    private Request addCommonHeaders(Request request)
    {
        Request.Builder builder = request.newBuilder();
        
        Set<String> headerNames = request.headers().names();
        
        // Formatted once per request, before any header is added, so the lambda below returns this
        // same value no matter when it runs.
        String timestamp = UpCloudConstants.TIMESTAMP_FORMAT.format(new Date());
        
        // fromArray emits synchronously on the calling thread, so every addHeader has finished
        // before build. A Callable runs only for an absent header name: a request that already
        // carries accessToken skips that config lookup.
        Observable.<Pair<String, Callable<String>>>fromArray(
                pair("Content-Type", () -> apiServer.getConfig("contentType")),
                pair("appId", () -> apiServer.getConfig("appId")),
                pair("appVersion", () -> apiServer.getConfig("appVersion")),
                pair("clientId", ApiServer::getClientId),
                pair("accessToken", () -> apiServer.getConfig("accessToken")),
                pair("timestamp", () -> timestamp)
        )
                      .filter(pair -> !headerNames.contains(pair.first))
                      .forEach(pair -> builder.addHeader(pair.first, pair.second.call()));

        return builder.build();
    }

    private Pair<String, Callable<String>> pair(String header, Callable<String> callable)
    {
        return Pair.create(header, callable);
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        return chain.proceed(addCommonHeaders(chain.request()));
    }
}
