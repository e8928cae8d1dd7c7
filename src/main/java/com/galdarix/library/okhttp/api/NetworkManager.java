/*
 * Wraps an OkHttp client in instances cached by timeout and flags, and builds GET, POST, DELETE,
 * multipart and download requests on top of it. getNewClient returns one instance per distinct
 * combination of timeout in milliseconds, HTTP DNS, call-timeout mode and main-thread delivery.
 * Every instance shares one Dispatcher and one ConnectionPool, so concurrency limits and pooled
 * connections are common to all of them. Each request method builds a Request. It then either
 * enqueues it through the callback form of handRequest, which turns the outcome into
 * NetworkCallback.onError or onResponse, or executes it synchronously and returns the Response, or
 * null on IOException.
 */
package com.galdarix.library.okhttp.api;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.Call;
import com.galdarix.library.okhttp.Callback;
import com.galdarix.library.okhttp.ConnectionPool;
import com.galdarix.library.okhttp.Dispatcher;
import com.galdarix.library.okhttp.FormBody;
import com.galdarix.library.okhttp.Headers;
import com.galdarix.library.okhttp.HttpUrl;
import com.galdarix.library.okhttp.MediaType;
import com.galdarix.library.okhttp.MultipartBody;
import com.galdarix.library.okhttp.OkHttpClient;
import com.galdarix.library.okhttp.Request;
import com.galdarix.library.okhttp.RequestBody;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.httpdns.HttpDns;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NetworkManager {

    /**
     * Content type for the bodies built by buildJsonRequest and deleteJson.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mOkHttpClient;

    // 客户端全局统一进行请求分发
    private static final Dispatcher sHttpDispatcher = new Dispatcher();
    /**
     * With these values the shared pool keeps at most 5 idle connections, and each is evicted
     * after 1 second of idleness.
     */
    private static final int OKHTTP_MAX_IDLE_CONNECTIONS = 5;
    private static final long OKHTTP_KEEP_ALIVE_DURATION = 1;
    private static final ConnectionPool sConnectionPool = new ConnectionPool(OKHTTP_MAX_IDLE_CONNECTIONS, OKHTTP_KEEP_ALIVE_DURATION, TimeUnit.SECONDS);
    /**
     * Keyed by the string from createCacheKey and guarded by synchronizing on the map itself in
     * getNewClient. Entries are never removed, so each distinct key keeps its instance for the
     * life of the process.
     */
    private static final Map<String, NetworkManager> cacheInstances = new HashMap<>();

    /**
     * Bound to the main looper. It is used only when isPostMainThread is true, to move
     * NetworkCallback invocations onto the main thread.
     */
    private final Handler mDelivery;
    private final boolean isPostMainThread; // 异步回调是否需要post到主线程

    /**
     * Only one timeout is set, depending on enableCallTimeout: callTimeout limits the whole call,
     * while connectTimeout limits only connection setup. The other timeouts keep the builder
     * defaults.
     */
    private NetworkManager(long timeout, TimeUnit timeUnit, boolean enableHttpDns, boolean enableCallTimeout, boolean isPostMainThread) {
        OkHttpClient.Builder okHttpBuilder;
        if (enableCallTimeout) {
            okHttpBuilder = new OkHttpClient.Builder().callTimeout(timeout, timeUnit);
        } else {
            okHttpBuilder = new OkHttpClient.Builder().connectTimeout(timeout, timeUnit);
        }

        // When disabled, the builder's default DNS resolution is left in place.
        if (enableHttpDns) {
            okHttpBuilder.dns(new HttpDns());
        }

        // 统一进行请求分发
        okHttpBuilder.dispatcher(sHttpDispatcher);
        // Sharing the static pool lets instances with different timeouts reuse the same TCP
        // connections.
        okHttpBuilder.connectionPool(sConnectionPool);
        mOkHttpClient = okHttpBuilder.build();
        // Main looper is fetched explicitly, so construction works from any thread, including one
        // without a looper.
        mDelivery = new Handler(Looper.getMainLooper());
        this.isPostMainThread = isPostMainThread;
        uSDKLogger.d("NetworkManager: create new instance %d, timeout = %s, httpdns = %s, isCallTimeout = %s, isMainThread", hashCode(), timeout, enableHttpDns, enableCallTimeout, isPostMainThread);
    }

    /**
     * 创建自定义timeout的实例（共用tcp连接，共用分发器）
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit) {
        // Defaults to HTTP DNS enabled.
        return getNewClient(timeout, timeUnit, true);
    }

    /**
     * 创建自定义timeout的实例，同时设置是否启用httpdns（共用tcp连接，共用分发器）
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit, boolean enableHttpDns) {
        // Defaults to connectTimeout mode rather than callTimeout.
        return getNewClient(timeout, timeUnit, enableHttpDns, false);
    }

    /**
     * 创建自定义timeout的实例，同时设置是否启用httpdns、是否设置callTimeout模式（共用tcp连接，共用分发器）
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit, boolean enableHttpDns, boolean enableCallTimeout) {
        // Defaults to delivering NetworkCallback results on the main thread.
        return getNewClient(timeout, timeUnit, enableHttpDns, enableCallTimeout, true);
    }

    /**
     * 创建自定义timeout的实例，同时设置是否启用httpdns、是否设置callTimeout模式、以及回调是否托管到主线程（共用tcp连接，共用分发器）
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit, boolean enableHttpDns, boolean enableCallTimeout, boolean isPostMainThread) {
        // Timeout is normalised to milliseconds, so 1 SECONDS and 1000 MILLISECONDS, both with
        // flags true/false/true, share the key "1000:1:0:1". The cached instance keeps whichever
        // unit it was first built with.
        String timeoutKey = createCacheKey(timeUnit.toMillis(timeout), enableHttpDns, enableCallTimeout, isPostMainThread);
        // Lookup and insert run under one lock, so concurrent callers with the same key get the
        // same instance and only one is constructed.
        synchronized (cacheInstances) {
            NetworkManager instance = cacheInstances.get(timeoutKey);
            if (instance == null) {
                instance = new NetworkManager(timeout, timeUnit, enableHttpDns, enableCallTimeout, isPostMainThread);
                cacheInstances.put(timeoutKey, instance);
            }

            return instance;
        }
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    public Handler getHandler() {
        return mDelivery;
    }

    /**
     * Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is, so equal settings
     * always produce equal keys.
     */
    private static String createCacheKey(long timeout, boolean enableHttpDns, boolean enableCallTimeout, boolean isPostMainThread) {
        return String.format(Locale.ENGLISH, "%d:%d:%d:%d", timeout, enableHttpDns ? 1 : 0, enableCallTimeout ? 1 : 0, isPostMainThread ? 1 : 0);
    }

    /**
     * Sent asynchronously. No body method is called, so the builder's default GET is used. Header
     * map entries become the request headers; a null or empty map leaves none.
     */
    public void get(String url, Map<String, String> headerParams, final NetworkCallback<?> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        Request request = requestBuilder.build();
        handRequest(callback, request);
    }

    public void postJson(String url, Map<String, String> headerParams, String bodyJson, final NetworkCallback<?> callback) {
        Request request = buildJsonRequest(url, headerParams, bodyJson);
        handRequest(callback, request);
    }

    /**
     * Synchronous. It returns null if the call throws IOException, and a non-2xx response is still
     * returned. The caller must close the Response.
     */
    public Response postJson(String url, Map<String, String> headerParams, String bodyJson) {
        Request request = buildJsonRequest(url, headerParams, bodyJson);
        return handRequest(request);
    }

    /**
     * When bodyJson is null no post() is applied, so the built request remains a GET.
     */
    private Request buildJsonRequest(String url, Map<String, String> headerParams, String bodyJson) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyJson != null) {
            RequestBody body = RequestBody.create(JSON, bodyJson);
            requestBuilder.post(body);
        }

        return requestBuilder.build();
    }

    /**
     * Synchronous form post with the same null-on-IOException behaviour as handRequest(Request).
     */
    public Response post(String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
        Request request = buildFromRequest(url, headerParams, bodyParams);
        return handRequest(request);
    }

    public void post(String url, Map<String, String> headerParams, Map<String, String> bodyParams, final NetworkCallback<?> callback) {
        Request request = buildFromRequest(url, headerParams, bodyParams);
        handRequest(callback, request);
    }

    /**
     * Null bodyParams leaves the request as a GET. An empty map still makes a POST, with an empty
     * form body.
     */
    private Request buildFromRequest(String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null) {
            FormBody.Builder builder = new FormBody.Builder();
            // 遍历添加 body 里的 参数
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            RequestBody body = builder.build();
            requestBuilder.post(body);
        }

        return requestBuilder.build();
    }

    /**
     * Asynchronous raw-bytes post whose body is typed by mediaType. Null bytes leave the request
     * as a GET.
     */
    public void postProtobuffer(String url, Map<String, String> headerParams, byte[] bodyParams, MediaType mediaType, final NetworkCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null) {
            RequestBody body = RequestBody.create(mediaType, bodyParams);
            requestBuilder.post(body);
        }

        Request request = requestBuilder.build();
        handRequest(callback, request);
    }

    /**
     * Synchronous twin of the callback overload. The caller closes the returned Response, which is
     * null on IOException.
     */
    public Response postProtobuffer(String url, Map<String, String> headerParams, byte[] bodyParams, MediaType mediaType) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null) {
            RequestBody body = RequestBody.create(mediaType, bodyParams);
            requestBuilder.post(body);
        }

        Request request = requestBuilder.build();
        return handRequest(request);
    }

    /**
     * The body is attached only when fileInfo is non-null. It is a multipart form with a "file"
     * part named after file.getName() and a "fileInfo" text part. Otherwise a bodiless GET is
     * executed and the file is ignored.
     */
    public Response postFile(String url, Map<String, String> headerParams, String fileInfo, File file, MediaType mediaType) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (fileInfo != null) {
            RequestBody fileBody = RequestBody.create(mediaType, file);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("fileInfo", fileInfo).build();
            requestBuilder.post(requestBody);
        }

        Request request = requestBuilder.build();
        return handRequest(request);
    }

    /**
     * Enqueues directly with a plain OkHttp Callback and bypasses handRequest. There is no cancel
     * or status check, no main-thread posting and no automatic close, so the callback owns the
     * Response. A null or empty array is only logged: nothing is sent and the callback is never
     * invoked.
     */
    public void postProtobuffer(String url, Map<String, String> headerParams, byte[] bodyParams, MediaType mediaType, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headerParams != null && headerParams.size() > 0) {
            builder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null && bodyParams.length != 0) {
            Request request = builder
                    .post(RequestBody.create(mediaType, bodyParams))
                    .build();
            mOkHttpClient.newCall(request).enqueue(callback);
        } else {
            uSDKLogger.e("Post proto buffer data empty!");
        }
    }

    /**
     * Without a body, delete() is never called and the request stays a GET rather than a DELETE.
     */
    public void deleteJson(String url, Map<String, String> headerParams, String bodyParams, final NetworkCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null) {
            RequestBody body = RequestBody.create(JSON, bodyParams);
            requestBuilder.delete(body);
        }

        Request request = requestBuilder.build();
        handRequest(callback, request);
    }

    /**
     * Form-encoded DELETE. As in deleteJson, null bodyParams yields a plain GET, while an empty
     * map yields a DELETE with an empty form.
     */
    public void delete(String url, Map<String, String> headerParams, Map<String, String> bodyParams, final NetworkCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBuilder.headers(Headers.of(headerParams));
        }

        if (bodyParams != null) {
            FormBody.Builder builder = new FormBody.Builder();
            //遍历添加 body 里的 参数
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            FormBody body = builder.build();
            requestBuilder.delete(body);
        }

        Request request = requestBuilder.build();
        handRequest(callback, request);
    }

    /**
     * Synchronous HTTPS lookup against the host in HttpDnsHelper.wsDomain, passing the domain to
     * resolve and asking for a JSON reply. The result is null on IOException, and the caller must
     * close it.
     */
    public Response getIpByHost(String newHost) {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(HttpDnsHelper.wsDomain)
                .addQueryParameter("ws_domain", newHost)
                .addQueryParameter("ws_ret_type", "json")
                .build();
        uSDKLogger.d("HttpDns httpUrl<%s>", httpUrl);

        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        return handRequest(request);
    }

    /**
     * Same query, but over plain HTTP to a host given directly as wsIp.
     */
    public Response getIpByHost(String newHost, String wsIp) {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("http")
                .host(wsIp)
                .addQueryParameter("ws_domain", newHost)
                .addQueryParameter("ws_ret_type", "json")
                .build();
        uSDKLogger.d("HttpDns httpUrl wsIp <%s>", httpUrl);

        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        return handRequest(request);
    }

    /**
     * Bridges OkHttp's Callback to NetworkCallback. Network failures report a null Response.
     * Cancelled calls, non-2xx codes and parse exceptions report the Response together with an
     * Exception. Only a 2xx response that parses reaches onResponse.
     */
    private void handRequest(final NetworkCallback callback, Request request) {
        Callback okHttpCallback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                uSDKLogger.d("handRequest IOException<%s>", e.getMessage());
                // The Exception passed on is the IOException itself, so callers can inspect its
                // type.
                sendFailResultCallback(null, e, callback);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                uSDKLogger.d("handRequest onResponse<%s>", response);
                try {
                    // Cancellation is checked first, so a cancelled call whose response happened
                    // to succeed still reports an error.
                    if (call.isCanceled()) {
                        sendFailResultCallback(response, new Exception("request canceled"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        int code = response.code();
                        // For example, a 404 produces "request failed,error code is 404". The body
                        // is not read.
                        sendFailResultCallback(response, new Exception("request failed,error code is " + code), callback);
                        return;
                    }

                    // Parsing runs here on OkHttp's callback thread, before the finally block
                    // closes the response, so parseNetworkResponse can still read the body. With
                    // main-thread posting, the Response handed to the callback is already closed
                    // when the callback runs.
                    if (callback != null) {
                        Object processedResult = callback.parseNetworkResponse(response);
                        sendSuccessResultCallback(response, processedResult, callback);
                    }
                } catch (Exception e) {
                    // Any exception thrown by parseNetworkResponse becomes onError with the same
                    // response.
                    sendFailResultCallback(response, e, callback);
                } finally {
                    // 释放资源
                    response.close();
                }
            }
        };

        //请求加入调度
        uSDKLogger.d("handRequest <%s>", request.toString());
        mOkHttpClient.newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Returns null on IOException instead of throwing, so every synchronous caller must null-check
     * the result.
     */
    private Response handRequest(Request request) {
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * IOException from execute propagates to the caller. On success the body is streamed in
     * 8192-byte chunks into destFileDir/destFileName, creating or overwriting that file. On a
     * non-2xx status the response is closed and null is returned.
     */
    public File download(String url, final String destFileDir, final String destFileName) throws Exception {

        Request request = new Request.Builder().url(url).build();
        Response response = mOkHttpClient.newCall(request).execute();

        if (response.isSuccessful()) {
            File file = new File(destFileDir, destFileName);

            FileOutputStream fileOutputStream = null;
            try {
                InputStream is = response.body().byteStream();
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int len = 0;
                // read returns -1 only at end of stream, and only len bytes of buf are valid on
                // each pass.
                while ((len = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    fileOutputStream.flush();
                }
            } finally {
                // The body and the file stream are both closed even when a read or write throws;
                // that exception still propagates.
                response.body().close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            return file;
        }

        response.close();
        return null;
    }

    /**
     * With a null callback the error is silently dropped. Otherwise it runs on the main thread
     * when isPostMainThread is set, or directly on the calling OkHttp thread.
     */
    private void sendFailResultCallback(final Response reply, final Exception e, final NetworkCallback networkCallback) {
        if (null == networkCallback) {
            return;
        }

        if (isPostMainThread) {
            mDelivery.post(() -> networkCallback.onError(reply, e));
        } else {
            networkCallback.onError(reply, e);
        }
    }


    /**
     * Delivery rules match sendFailResultCallback: null callback means nothing happens, and the
     * flag chooses between the main thread and the current thread.
     */
    private void sendSuccessResultCallback(final Response reply, final Object processedResult, final NetworkCallback networkCallback) {
        if (null == networkCallback) {
            return;
        }

        if (isPostMainThread) {
            mDelivery.post(() -> networkCallback.onResponse(reply, processedResult));
        } else {
            networkCallback.onResponse(reply, processedResult);
        }
    }
}
