package com.galdarix.uhome.upcloud.common;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;

/**
 * Holds an interceptor that can be set after the clients using it were built.
 */
public class InterceptorHolder {
    private final AtomicReference<Interceptor> interceptorRef = new AtomicReference<>();

    public Interceptor getInterceptor() {
        return interceptorRef.get();
    }

    public void setInterceptor(Interceptor interceptor) {
        interceptorRef.set(interceptor);
    }
}
