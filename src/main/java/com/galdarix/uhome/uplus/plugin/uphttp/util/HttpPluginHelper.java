/*
 * Converts between OkHttp objects and the JSON the plugin answers with. Responses and failed
 * requests both end in retData, which returns an object even when a put fails, because such errors
 * are only logged. parseBody keeps a body as text unless it parses as a JSON object or array, and
 * toHeaders works in the other direction, building request headers from a JSON map.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.util;

import java.util.Iterator;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The retData of an answer: {data, headers, status}; data is the body as JSON when it is JSON.
 */
public class HttpPluginHelper {

    public static JSONObject createRetData(Response response, String body) {
        return retData(parseBody(body), createHeads(response.headers()), response.code());
    }

    /**
     * A request that got no response: status 0, data the error's message.
     */
    public static JSONObject createRetData(Request request, Exception e) {
        HttpPluginLogger.logger().warn("request {} failed", request.url(), e);
        // Status 0 marks that no response arrived, and the headers are those of the request
        // itself.
        return retData(e == null ? null : e.getMessage(), createHeads(request.headers()), 0);
    }

    public static JSONObject createHeads(Headers headers) {
        JSONObject json = new JSONObject();
        if (headers == null) {
            return json;
        }
        // headers.get returns the last value of a repeated name, so duplicate headers collapse
        // into one entry.
        for (String name : headers.names()) {
            try {
                json.put(name, headers.get(name));
            } catch (JSONException e) {
                HttpPluginLogger.logger().warn("header {}", name, e);
            }
        }
        return json;
    }

    /**
     * The headers of a request argument object as name/value strings.
     */
    public static Headers toHeaders(JSONObject headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text; Headers.Builder.add throws on an
                // empty name or illegal characters.
                builder.add(key, headers.optString(key));
            }
        }
        return builder.build();
    }

    public static Object parseBody(String body) {
        if (body == null) {
            return null;
        }
        String trimmed = body.trim();
        // Only text starting with { or [ is tried, so a body such as "42" or "true" stays a
        // string.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                Object value = new JSONTokener(trimmed).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    return value;
                }
            } catch (JSONException e) {
                HttpPluginLogger.logger().debug("body is not JSON");
            }
        }
        return body;
    }

    private static JSONObject retData(Object data, JSONObject headers, int status) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null data leaves no data
            // key.
            json.put("data", data);
            json.put("headers", headers);
            json.put("status", status);
        } catch (JSONException e) {
            HttpPluginLogger.logger().warn("retData", e);
        }
        return json;
    }
}
