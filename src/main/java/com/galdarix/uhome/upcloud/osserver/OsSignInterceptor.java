/*
 * Adds the common uOS headers to each request, then adds a sign header hashed over the path, body,
 * appId, appKey and timestamp. Unlike the open-API variant, signRequest reads appId, appKey and
 * timestamp back from the request headers. So addCommonHeaders must run first, and any
 * caller-supplied value for those headers is the one that gets signed. The per-instance sequence
 * counter, guarded by the synchronized nextSequenceId, is the only shared mutable state.
 */
package com.galdarix.uhome.upcloud.osserver;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloudLog;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.val;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OsSignInterceptor implements Interceptor {
    private final ApiServer apiServer;

    /*请求头取自 apiServer 的配置：
        "contentType"：作为 Content-Type
        "accessToken"：用户身份认证凭证
        "appId"
        "proVersion"：作为 appVersion
        "appKey"
        "uuid"：作为 clientId*/

    public OsSignInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    /**
     * 先补齐公共请求头，再添加签名头 sign。
     */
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
        // The timestamp is captured once as a string so that the timestamp header and the
        // sequenceId prefix match.
        val timestamp = String.valueOf(System.currentTimeMillis());
        // Existing header names are filtered out before their Callables run, so an existing header
        // is neither overwritten nor duplicated and its config value is never fetched. The config
        // key proVersion feeds the appVersion header.
        Observable.<Pair<String, Callable<String>>>fromArray(
                createHeaderPair("Content-Type", () -> apiServer.getConfig("contentType")),
                createHeaderPair("appId", () -> apiServer.getConfig("appId")),
                createHeaderPair("appVersion", () -> apiServer.getConfig("proVersion")),
                createHeaderPair("accessToken", () -> apiServer.getConfig("accessToken")),
                createHeaderPair("appKey", () -> apiServer.getConfig("appKey")),
                createHeaderPair("clientId", () -> apiServer.getConfig("uuid")),
                createHeaderPair("sequenceId", () -> nextSequenceId(timestamp)),
                createHeaderPair("timestamp", () -> timestamp)
        ).filter(pair -> !setUnionHeader.contains(pair.first))
                .forEach(pair -> builder.addHeader(pair.first, pair.second.call()));
        return builder.build();
    }

    private Pair<String, java.util.concurrent.Callable<String>> createHeaderPair(String name, java.util.concurrent.Callable<String> value) {
        return Pair.create(name, value);
    }
    private Request signRequest(Request request) throws IOException {
        // Uri.getPath keeps only the path, dropping the scheme, host and query string.
        val url = Uri.parse(request.url().toString()).getPath();
        val bodyString = Utils.getRequestBodyAsString(request);
        // The body, or an empty string when the body is null or empty, is passed on as the method
        // argument.
        val method = TextUtils.isEmpty(bodyString) ? "" : bodyString;

        // These are read after addCommonHeaders, so they hold either the config values or the
        // caller's own overrides.
        val appId = request.header("appId");
        val appKey = request.header("appKey");
        val timestamp = request.header("timestamp");
        val sign = computeSignature(url, method, appId, appKey, timestamp);
        val builder = request.newBuilder();
        builder.addHeader("sign", sign);
        return builder.build();
    }

    private int requestCounter = 0;
    /**
     * Increments first, then formats the counter as six zero-padded digits after the timestamp.
     * For example, timestamp 1000 with counter 42 gives 1000000042.
     */
    private synchronized String nextSequenceId(String timestamp){
        incrementCounter();
        return String.format(Locale.US, "%s%06d", timestamp, requestCounter);
    }

    private void incrementCounter() {
        // Resets to 0 after 999999 so the suffix stays six digits.
        if (++requestCounter > 999999) {
            requestCounter = 0;
        }
    }

    /**
     * 密钥计算
     * <p>
     * 将URL、METHOD、appId、appKey、timestamp; 5项内容串联后进行SHA256加密，结果转为16进制字符串。
     *
     * @param url 请求的URL路径
     * @param method 请求体内容
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @param timestamp 时间戳
     * @return 签名的16进制字符串
     */
    private String computeSignature(String url, String method, String appId, String appKey, String timestamp) {
        // If the value parses as a URL, its path replaces it. Otherwise the error is logged and
        // the value is used unchanged.
        try {
            URL mURL = new URL(url);
            url = mURL.getPath();
        } catch (Exception e) {
            UpCloudLog.logger().error("url："+ url +", e:" + e);
        }

        // Surrounding whitespace and every double quote are removed from the key before it is
        // signed.
        appKey = appKey.trim().replaceAll("\"", "");

        if (null != method) {
            method = method.trim();
        }

        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(method)) {
            // Every space, tab, CR and LF is stripped, including those inside JSON strings; for
            // example, { "a": 1 } becomes {"a":1}.
            method = method
                    .replaceAll(" ", "")
                    .replaceAll("\t", "")
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");
            stringBuffer.append(url)
                    .append(method)
                    .append(appId)
                    .append(appKey)
                    .append(timestamp);
        } else {
            stringBuffer.append(url)
                    .append(method)
                    .append(appId)
                    .append(appKey)
                    .append(timestamp);
        }
        byte[] resultByte = null;
        try {
            // SHA 的加密是用 MessageDigest 类
            MessageDigest mMessageDigest = MessageDigest.getInstance("SHA256");
            // 用 MessageDigest 类的 digest() 方法实现的， digest() 方法需要字节参数
            resultByte = mMessageDigest.digest((stringBuffer.toString()).getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Utils.binaryToHexString(resultByte);
    }
}
