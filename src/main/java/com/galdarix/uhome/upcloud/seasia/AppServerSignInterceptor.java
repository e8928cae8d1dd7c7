/*
 * Adds a SHA-256 sign header to each request. The hash covers the URL without its scheme and host,
 * the body with whitespace stripped, the configured appId and appKey, and the request's timestamp
 * header. This class adds no other header, so the timestamp must already be on the request for the
 * signature to use it.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import lombok.val;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AppServerSignInterceptor implements Interceptor {

    private ApiServer apiServer;

    public AppServerSignInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    /*--sign-- sha256(
     URL 去掉 protocol://host 后的部分 + body(去掉空格、\t、\r、\n) + appId + appKey + timestamp)
    */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = signRequest(request);
        return chain.proceed(request);
    }

    private Request signRequest(Request request) throws IOException {
        String uri = request.url().url().toString();
        if (!TextUtils.isEmpty(uri)) {
            uri = uri.replaceAll("^(http://|https://)[^/]*", "");
        }
        String bodyString = Utils.getRequestBodyAsString(request);

        if (bodyString != null) {
            // Spaces, tabs, CRs and LFs are removed everywhere, including inside JSON strings; a
            // null body is signed as an empty string.
            bodyString = bodyString
                    .replaceAll(" ", "")
                    .replaceAll("\t", "")
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");
        } else {
            bodyString = "";
        }
        // If there is no timestamp header, the concatenation contains the text null.
        val timestamp = request.header("timestamp");
        val sign = Utils.sha256(uri +
                bodyString +
                apiServer.getConfig("appId") +
                apiServer.getConfig("appKey") +
                timestamp);
        val builder = request.newBuilder();
        builder.addHeader("sign", sign);
        return builder.build();
    }
}
