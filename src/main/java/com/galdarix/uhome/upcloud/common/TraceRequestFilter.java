/*
 * Decides which requests are traced by matching the URL against a fixed table of scheme, host,
 * port and path-prefix conditions. A request is accepted when any single condition matches all
 * four parts. It fits the filter slot of InterceptorRepeater.
 */
package com.galdarix.uhome.upcloud.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class TraceRequestFilter implements RequestFilter {
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String HOST_UWS = "web.example";
    private static final String HOST_UHOME = "cloud.example";

    private final List<Condition> conditions = new ArrayList<>();

    public TraceRequestFilter() {
        conditions.add(new Condition(SCHEME_HTTPS, HOST_UWS, 443, "/"));
        conditions.add(new Condition(SCHEME_HTTP, HOST_UWS, 80, "/"));

        conditions.add(new Condition(SCHEME_HTTPS, HOST_UHOME, 7343, "/serviceAgent"));
        conditions.add(new Condition(SCHEME_HTTP, HOST_UHOME, 7340, "/serviceAgent"));

        conditions.add(new Condition(SCHEME_HTTPS, HOST_UHOME, 6503, "/openapi"));
        conditions.add(new Condition(SCHEME_HTTP, HOST_UHOME, 6500, "/openapi"));

        conditions.add(new Condition(SCHEME_HTTPS, HOST_UHOME, 6003, "/commonapp"));
        conditions.add(new Condition(SCHEME_HTTP, HOST_UHOME, 6000, "/commonapp"));
    }

    @Override
    public boolean shouldIntercept(Request request) {
        HttpUrl url = request.url();
        String scheme = url.scheme();
        String host = url.host();
        int port = url.port();
        String path = url.encodedPath();
        for (Condition condition : conditions) {
            // Scheme and host are compared exactly. HttpUrl stores them in lowercase, so the table
            // entries must stay lowercase.
            if (TextUtils.equals(condition.scheme, scheme) && TextUtils.equals(condition.host, host)
                    && condition.port == port && startWithPrefix(path, condition.path)) {
                return true;
            }
        }

        return false;
    }

    private boolean startWithPrefix(String path, String prefix) {
        // An empty prefix matches any path, and the web.example entries use /, which every encoded
        // path starts with. The test is a plain string prefix, so /openapiX also passes for
        // /openapi.
        return TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(path) && path.startsWith(prefix);
    }

    private class Condition {
        String scheme;
        String host;
        int port;
        String path;

        Condition(String scheme, String host, int port, String path) {
            this.scheme = scheme;
            this.host = host;
            this.port = port;
            this.path = path;
        }
    }
}
