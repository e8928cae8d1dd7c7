/*
 * Rewrites each request's host through the app-wide MultiDataCenterProvider, which chooses a host
 * from the old host and the encoded path. With no provider, or when the provider returns an empty
 * or unchanged host, the request passes through untouched.
 */
package com.galdarix.uhome.upcloud.common;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.UpCloudLog;
import com.galdarix.uhome.upcloud.helper.MultiDataCenterProvider;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostInterceptor implements Interceptor {

    private Request handleHost(Request request) {
        MultiDataCenterProvider multiDataCenterProvider = UpCloud.getInstance().getMultiDataCenterProvider();
        if (multiDataCenterProvider == null) {
            return request;
        }
        String oldHost = request.url().host();
        String newHost = multiDataCenterProvider.handleHost(oldHost, request.url().encodedPath());
        if (!TextUtils.isEmpty(newHost) && !newHost.equals(oldHost)) {
            // Only the host is replaced; scheme, port, path and query carry over from the old URL.
            HttpUrl newUrl = request.url().newBuilder().host(newHost).build();
            request = request.newBuilder().url(newUrl).build();
        }
        return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // If choosing a host throws, the error is logged and the original request is sent, so
        // routing failures do not stop the call.
        try {
            request = handleHost(request);
        } catch (Exception e){
            UpCloudLog.logger().error("HostInterceptor handleHost error=" + e);
        }
        return chain.proceed(request);
    }
}
