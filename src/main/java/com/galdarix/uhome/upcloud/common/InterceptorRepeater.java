/*
 * Forwards requests to whatever interceptor the InterceptorHolder currently holds, so the real
 * interceptor can be swapped or cleared after the client is built. A request reaches that
 * interceptor only when the optional filter accepts it. Otherwise, or when the holder is empty,
 * the request proceeds unchanged.
 */
package com.galdarix.uhome.upcloud.common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorRepeater implements Interceptor, RequestFilter {
    private final InterceptorHolder holder;
    private RequestFilter filter;

    public InterceptorRepeater() {
        this(new InterceptorHolder(), null);
    }

    public InterceptorRepeater(InterceptorHolder holder, RequestFilter filter) {
        this.holder = holder;
        this.filter = filter;
    }

    public InterceptorHolder getHolder() {
        return holder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Interceptor interceptor = holder.getInterceptor();
        if (interceptor != null && shouldIntercept(request)) {
            // The held interceptor gets the chain itself and must call proceed on it.
            return interceptor.intercept(chain);
        } else {
            return chain.proceed(request);
        }
    }

    public void setFilter(RequestFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean shouldIntercept(Request request) {
        // A null filter accepts every request.
        return filter == null || filter.shouldIntercept(request);
    }
}
