/*
 * Turns call arguments into one OkHttp request for the method a subclass names and sends it
 * through the base action. execute checks the url, records useDns, appends params to the query,
 * and builds headers and body; the final url also becomes the cache key, passed along with
 * shouldCache. getRequestHttpClient picks the client from useDns, which execute sets before
 * enqueueing. Results go through answer, which a subclass may override before onResult.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.action.HttpPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheInfo;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginHelper;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * One HTTP request from the arguments: "url" (required), "headers" {name: value}, "params"
 * {name: value} added to the query, "body" (object as JSON, else text) for methods with a body,
 * "useDns" to resolve through the plugin's HTTP-DNS. The answer's retData is {data, headers,
 * status}; a non-2xx answer or a failed request gives 900000.
 */
public abstract class HttpRequestAction extends HttpPluginBaseAction {
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Instance state overwritten on each execute, so it holds the choice made by the latest call.
     */
    private boolean useDns;

    public HttpRequestAction(PluginPlatform platform) {
        super(platform);
    }

    /**
     * GET, POST, PUT or DELETE.
     */
    protected abstract String method();

    protected boolean shouldCache() {
        return false;
    }

    @Override
    public void execute(JSONObject arguments) throws Exception {
        String url = JsonUtil.optString(arguments, "url");
        // A blank url and one that HttpUrl.parse rejects, such as one without an http or https
        // scheme, both give an illegal argument.
        HttpUrl httpUrl = StringsUtil.isNullOrBlank(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            invokeIllegalArgument(arguments);
            return;
        }
        useDns = arguments.optBoolean("useDns", false);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        JSONObject params = arguments.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values go through optString, so {page: 2} appends page=2; addQueryParameter
                // encodes each value and keeps any query the url already has.
                urlBuilder.addQueryParameter(key, params.optString(key));
            }
        }
        HttpUrl requestUrl = urlBuilder.build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .headers(HttpPluginHelper.toHeaders(optJsonObject(arguments, "headers")))
                .method(method(), body(arguments))
                .build();
        // The cache key is the full url including the added params, so the same path with
        // different params is stored separately.
        enqueueRequest(request, this::answer, new HttpCacheInfo(requestUrl.toString(), shouldCache()));
    }

    private RequestBody body(JSONObject arguments) {
        // GET never carries a body, DELETE carries one only if the caller supplies it, and any
        // other method defaults to "{}".
        if ("GET".equals(method())) {
            return null;
        }
        Object body = arguments.opt("body");
        if (body == null) {
            return "DELETE".equals(method()) ? null : RequestBody.create(JSON, "{}");
        }
        // Objects and arrays are sent as JSON; anything else, such as a string or number, is sent
        // as plain text of its toString.
        return body instanceof JSONObject || body instanceof org.json.JSONArray
                ? RequestBody.create(JSON, body.toString()) : RequestBody.create(TEXT, body.toString());
    }

    /**
     * Results are answered on the plugin's ui scheduler.
     */
    protected void answer(final JSONObject result) {
        UpHttpPluginManager.getInstance().getScheduler().ui().scheduleDirect(() -> onResult(result));
    }

    @Override
    public OkHttpClient getRequestHttpClient() {
        return useDns ? getOkHttpClientDns() : getOkHttpClient();
    }
}
