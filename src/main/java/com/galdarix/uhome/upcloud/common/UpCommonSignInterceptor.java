/*
 * Adds a sign header to each request. The sign is a SHA-256 digest of the URL path and query, the
 * body with all spaces, tabs and line breaks removed, the configured appId and appKey, and the
 * request's timestamp header.
 */
package com.galdarix.uhome.upcloud.common;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 就是计算签名<p>
 * URL标准化：去除“http://”或者“https://”，去除主机名和端口<br>
 * 主机名后可能没有“/”，可能有多个“/”<br>
 * sign=sha256(URL标准化 + Content标准化 + appId + appKey + timestamp)
 */

public class UpCommonSignInterceptor implements Interceptor
{
    private ApiServer apiServer;
    
    public UpCommonSignInterceptor(ApiServer apiServer)
    {
        this.apiServer = apiServer;
    }
    
    private Request signRequest(Request request) throws IOException
    {
        String urlParam = request.url().url().toString();
        String urlParamSign = TextUtils.isEmpty(urlParam) ? urlParam : urlParam.replaceAll("^(http://|https://)[^/]*", "");
        
        String body = Utils.getRequestBodyAsString(request);
        String bodyFotSign = body == null ? "" : body.replaceAll(" ", "")
                                                     .replaceAll("\t", "")
                                                     .replaceAll("\r", "")
                                                     .replaceAll("\n", "");
        
        String appId = apiServer.getConfig("appId");
        String appSecret = apiServer.getConfig("appKey");
        // The timestamp is read from the request, not generated here. It must be added before this
        // interceptor runs, and the signed value then matches the value sent.
        String timestamp = request.header("timestamp");
        
        String sign = Utils.sha256(urlParamSign + bodyFotSign + appId + appSecret + timestamp);
        
        return request.newBuilder()
                      .addHeader("sign", sign)
                      .build();
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        return chain.proceed(signRequest(chain.request()));
    }
}
