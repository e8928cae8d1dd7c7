/*
 * Builds and sends a signed device-center request through its own fluent chain, without the shared
 * builder classes. setHeader takes a millisecond timestamp, computes a sign from the app id, app
 * key, timestamp, body and path, and creates the full header map. build logs the settings, gets a
 * NetworkManager with HTTP DNS on, and issues a GET or JSON POST whose result goes to the
 * StringCallback. The sign uses the app id and key held at that moment, so setAppId and setAppKey
 * must come before setHeader.
 */
package com.galdarix.library.sumhttp.request;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.library.sumhttp.utils.SignUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceCenterRequestFactory {

    /**
     * Used for the appId header and the sign unless setAppId replaces it before setHeader.
     */
    private String mAppId = "YOUR_APP_ID";
    private String mAppKey = "YOUR_APP_KEY";
    private String mUrl;
    private int mRequestType;
    private HashMap<String, String> mHeadMap;
    private String mBody;
    private StringCallback mStringCallback;
    private int mTimeout;
    private boolean isCallTimeout;
    private boolean isPostMainThread = true;

    public static DeviceCenterRequestFactory create() {
        return new DeviceCenterRequestFactory();
    }

    public DeviceCenterRequestFactory setAppId(String appId) {
        this.mAppId = appId;
        return this;
    }

    public DeviceCenterRequestFactory setAppKey(String appKey) {
        this.mAppKey = appKey;
        return this;
    }

    public DeviceCenterRequestFactory setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public DeviceCenterRequestFactory setRequestType(int requestType) {
        this.mRequestType = requestType;
        return this;
    }

    /**
     * The body passed here is used only for the sign; setBody supplies the body that is actually
     * sent.
     */
    public DeviceCenterRequestFactory setHeader(String body, String path, String clientId, String accessToken,
                                                String uTraceId, Map<String, String> params) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SignUtil.getDeviceCenterSign(mAppId, mAppKey, timestamp, body, path);

        HashMap<String, String> headMap = new HashMap<>(12);
        headMap.put("appId", mAppId);
        headMap.put("appVersion", SDKRuntime.getInstance().getAppVersion());
        headMap.put("apiVersion", "v1");

        // clientId, accessToken and uTraceId are left out when null (a null header value fails the request).
        if (clientId != null) headMap.put("clientId", clientId);
        // sequenceId is the same timestamp followed by a fixed suffix.
        headMap.put("sequenceId", timestamp + "000010");
        if (accessToken != null) headMap.put("accessToken", accessToken);

        headMap.put("sign", sign);
        if (uTraceId != null) headMap.put("uTraceId", uTraceId);
        headMap.put("timestamp", timestamp);
        headMap.put("language", "zh-cn");
        headMap.put("timezone", "8");
        headMap.put("Content-Type", "application/json;charset=UTF-8");

        if (params != null && params.size() > 0) {
            // putAll runs last, so a param with the same name as a built header, such as sign or
            // timestamp, replaces it.
            headMap.putAll(params);
        }
        // Each call builds a new map and replaces the previous one entirely.
        mHeadMap = headMap;
        return this;
    }

    public DeviceCenterRequestFactory setHeader(String body, String path, String clientId,
                                                String accessToken, String uTraceId) {
        return setHeader(body, path, clientId, accessToken, uTraceId, null);
    }

    public DeviceCenterRequestFactory setBody(String body) {
        this.mBody = body;
        return this;
    }

    public DeviceCenterRequestFactory setCallback(StringCallback stringCallback) {
        this.mStringCallback = stringCallback;
        return this;
    }

    public DeviceCenterRequestFactory setTimeout(int timeout) {
        // Zero becomes 30, read as seconds in build; if setTimeout is never called, 0 is passed to
        // getNewClient.
        this.mTimeout = timeout == 0 ? 30 : timeout;
        return this;
    }

    public DeviceCenterRequestFactory postMainThread(boolean postMainThread) {
        isPostMainThread = postMainThread;
        return this;
    }

    public DeviceCenterRequestFactory callTimeout(boolean callTimeout) {
        isCallTimeout = callTimeout;
        return this;
    }

    public void build() {
        uSDKLogger.d("HttpRequest DeviceCenterRequestFactory mRequestType = %s", mRequestType);
        uSDKLogger.d("HttpRequest DeviceCenterRequestFactory mUrl = %s", mUrl);
        // only header names are logged, values carry token and sign
        uSDKLogger.d("HttpRequest DeviceCenterRequestFactory mHeadMap = %s",
                mHeadMap == null ? null : mHeadMap.keySet());
        uSDKLogger.d("HttpRequest DeviceCenterRequestFactory mBody = %s", mBody);
        // HTTP DNS is always on here; the call-timeout and main-thread flags come from callTimeout
        // and postMainThread.
        NetworkManager client = NetworkManager.getNewClient(
                mTimeout, TimeUnit.SECONDS, true, isCallTimeout, isPostMainThread);

        // 1: GET, 2: POST
        switch (mRequestType) {
            // Only 1 (GET) and 2 (POST) send; any other type does nothing and the callback is not
            // called.
            case 1:
                client.get(mUrl, mHeadMap, mStringCallback);
                break;
            case 2:
                client.postJson(mUrl, mHeadMap, mBody, mStringCallback);
                break;
        }
    }
}
