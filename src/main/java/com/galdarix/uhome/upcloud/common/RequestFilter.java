package com.galdarix.uhome.upcloud.common;

import okhttp3.Request;

/**
 * Decides whether an interceptor handles a request.
 */
public interface RequestFilter {
    boolean shouldIntercept(Request request);
}
