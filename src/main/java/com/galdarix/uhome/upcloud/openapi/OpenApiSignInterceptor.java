/*
 * Stamps each outgoing open-API request with common identity headers and then an MD5 sign header.
 * intercept runs addCommonHeaders before signRequest because the signature reads the timestamp
 * header that the first step adds. Each step builds a new Request instead of changing the old one.
 * The sequence counter is the only mutable state; all requests through one instance share it, and
 * it is guarded by the synchronized nextSequenceId.
 */
package com.galdarix.uhome.upcloud.openapi;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.val;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OpenApiSignInterceptor implements Interceptor {

    private final ApiServer apiServer;

    /**
     * 请求头取自 apiServer 的配置：
     * "accessToken"：用户身份认证凭证
     * "appId"、"appVersion"、"appKey"
     * "uuid"：用作 clientId
     * "language"、"timeZone"
     * */
    public OpenApiSignInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = addCommonHeaders(request);
        request = signRequest(request);
        return chain.proceed(request);
    }

    private Request addCommonHeaders(Request request) {
        val builder = request.newBuilder();
        val setUnionHeader = request.headers().names();
        // One timestamp is taken per request so that the timestamp header and the sequenceId
        // prefix match.
        val timestamp = System.currentTimeMillis();
        // Headers already on the request are skipped, so a caller can override any of them. Values
        // are Callables, so config lookups and the counter increment happen only for headers that
        // are actually added.
        Observable.<Pair<String, Callable<String>>>fromArray(
                createHeaderPair("accessToken", () -> apiServer.getConfig("accessToken")),
                createHeaderPair("appId", () -> apiServer.getConfig("appId")),
                createHeaderPair("appVersion", () -> apiServer.getConfig("appVersion")),
                createHeaderPair("appKey", () -> apiServer.getConfig("appKey")),
                createHeaderPair("clientId", () -> apiServer.getConfig("uuid")),
                createHeaderPair("sequenceId", () -> nextSequenceId(timestamp)),
                createHeaderPair("timestamp", () -> Long.toString(timestamp)),
                createHeaderPair("language", () -> apiServer.getConfig("language")),
                createHeaderPair("timezone", () -> apiServer.getConfig("timeZone"))
        ).filter(pair -> !setUnionHeader.contains(pair.first))
        .forEach(pair -> builder.addHeader(pair.first, pair.second.call()));
        return builder.build();
    }

    private Pair<String, java.util.concurrent.Callable<String>> createHeaderPair(String name, java.util.concurrent.Callable<String> value) {
        return Pair.create(name, value);
    }

    /**
     * 签名
     *
     * sign = md5(【body】 + appId + appKey + 【timestamp】)串联后md5加密。
     */
    private Request signRequest(Request request) throws IOException {
        val bodyString = Utils.getRequestBodyAsString(request);
        // Every space, tab, CR and LF is removed, including those inside JSON strings; for
        // example, the body { "a": 1 } is signed as {"a":1}. A null body adds an empty string.
        val source = bodyString != null
                ? bodyString
                .replaceAll(" ", "")
                .replaceAll("\t", "")
                .replaceAll("\r", "")
                .replaceAll("\n", "")
                : "";
        // The timestamp is read back from the header, so a caller-supplied timestamp is the one
        // that gets signed. If no such header exists, the concatenation contains the text null.
        val timestamp = request.header("timestamp");
        val md5 = Utils.md5(source +
                apiServer.getConfig("appId") +
                apiServer.getConfig("appKey") +
                timestamp);
        val builder = request.newBuilder();
        builder.addHeader("sign", md5);
        return builder.build();
    }


    private int requestCounter = 0;
    /**
     * Increments first, then appends the counter as six zero-padded digits after the timestamp.
     * For example, timestamp 1000 with counter 7 gives 1000000007, and the first id from an
     * instance ends in 000001.
     */
    public synchronized String nextSequenceId(long timestamp){
        incrementCounter();
        return String.format(Locale.US, "%s%06d", timestamp, requestCounter);
    }

    private void incrementCounter() {
        // Wraps back to 0 after 999999 so the suffix never grows beyond six digits.
        if (++requestCounter > 999999) {
            requestCounter = 0;
        }
    }
}
