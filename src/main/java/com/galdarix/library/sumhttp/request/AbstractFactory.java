/*
 * Takes a finished builder's settings and sends one request with them. The constructor copies each
 * builder field. execute logs the settings, gets a NetworkManager set up with the timeout in
 * seconds plus the DNS, call-timeout and main-thread flags, and then issues a GET or a JSON POST.
 * The result goes to the stored callback. Subclass builders only fill in the headers.
 */
package com.galdarix.library.sumhttp.request;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.api.NetworkCallback;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

abstract class AbstractFactory {
    private final String mUrl;
    private final int mRequestType;
    private final HashMap<String, String> mHeadMap;
    private final String mBody;
    private final int mTimeout;
    private final NetworkCallback<?> mStringCallback;
    private final boolean mHttpDnsEnable;
    private final boolean mIsCallTimeout;
    private final boolean mIsMainThread;

    AbstractFactory(AbstractBuilder builder) {
        this.mUrl = builder.url;
        this.mRequestType = builder.requestType;
        // The map itself is shared with the builder, not copied, so setHeader calls on the same
        // builder afterwards change this request's headers.
        this.mHeadMap = builder.headMap;
        this.mBody = builder.body;
        // Seconds, because execute passes TimeUnit.SECONDS.
        this.mTimeout = builder.timeout;
        this.mStringCallback = builder.networkCallback;
        this.mHttpDnsEnable = builder.httpDnsEnable;
        this.mIsCallTimeout = builder.isCallTimeout;
        this.mIsMainThread = builder.isMainThread;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public HashMap<String, String> getHeadMap() {
        return mHeadMap;
    }

    public String getBody() {
        return mBody;
    }

    public NetworkCallback<?> getNetworkCallback() {
        return mStringCallback;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isHttpDnsEnable() {
        return mHttpDnsEnable;
    }

    public boolean isCallTimeout() {
        return mIsCallTimeout;
    }

    public boolean isMainThread() {
        return mIsMainThread;
    }

    /**
     * start execute request
     */
    public void execute() {
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mRequestType = %s", getRequestType());
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mUrl = %s", getUrl());
        // only header names are logged, values carry token and sign
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mHeadMap = %s",
                getHeadMap() == null ? null : getHeadMap().keySet());
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mBody = %s", getBody());
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mIsCallTimeout = %s", isCallTimeout());
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mHttpDnsEnable = %s", isHttpDnsEnable());
        uSDKLogger.d("HttpRequest OpenPlatformRequestFactory mIsMainThread = %s", isMainThread());

        // Each execute gets a manager from getNewClient with this request's settings.
        NetworkManager manager = NetworkManager.getNewClient(getTimeout(), TimeUnit.SECONDS, isHttpDnsEnable(), isCallTimeout(), isMainThread());
        // 1: GET, 2: POST
        if (getRequestType() == 1) {
            manager.get(getUrl(), getHeadMap(), getNetworkCallback());
        } else if (getRequestType() == 2) {
            manager.postJson(getUrl(), getHeadMap(), getBody(), getNetworkCallback());
        }
    }
}
