/*
 * Sends a signed HTTP request in four steps. First, when useCache is set, it looks in the
 * URL-keyed cache. On a miss it fixes the signer's timestamp, gets the sign asynchronously, and
 * sends the request through OkHttp with the caller's headers plus sign and timestamp. A successful
 * answer may be written back to the cache. Every outcome, whether cache hit, sign failure, network
 * failure or HTTP answer, is reported through action.invokeCallback. The DNS switch and
 * Application set by setHttpDnsEnable decide which OkHttpClient is used.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import android.app.Application;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheDao;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheInfo;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.UpHttpClientManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action.UpSignRequestPluginAction;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.RequestParamter;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpSigner;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a sign request: the sign of the signer goes in the "sign" header (with the timestamp it
 * was made for), the request goes to the original url. GET answers are cached by url; with
 * useCache a cached answer is given without a request, with updateCache the answer replaces it.
 * A request that gets no answer fails with DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL.
 */
public class UpHttpPlugin {
    /**
     * Volatile because it is set by setHttpDnsEnable and read in client() on whatever thread
     * sends.
     */
    private volatile boolean httpDnsEnable;
    private volatile Application application;

    /**
     * Takes effect for requests sent after the call. It also makes sure the HTTP plugin manager is
     * initialised with the Application.
     */
    public void setHttpDnsEnable(Application application, boolean enable) {
        this.application = application;
        this.httpDnsEnable = enable;
        UpHttpPluginManager.getInstance().optInit(application);
    }

    public void request(final UpSigner upSigner, final RequestParamter paramter,
                        final UpSignRequestPluginAction action, final UpBaseCallback<String> callback) {
        if (paramter.isUseCache()) {
            HttpCacheInfo cached = UpHttpPluginManager.getInstance().getDatabaseDelegate().queryResponseByUrl(paramter.getUrl());
            // On a cache miss the method falls through and sends a real request.
            if (cached != null) {
                action.invokeCallback(action.createHttpSuccessResult(cached.getStatus(), cached.getRespond()), callback);
                return;
            }
        }
        // The fixed timestamp is written back to the signer before signing. The sign and the
        // "timestamp" header are then made from the same value.
        final String timestamp = UpSignRequestHelper.fixTimestamp(upSigner.getTimestamp());
        upSigner.setTimestamp(timestamp);
        UpSignRequestHelper.getUpSignature(upSigner, action, new UpBaseCallback<String>() {
            @Override
            public void onResult(UpBaseResult<String> sign) {
                // A failed sign result is passed to the caller unchanged, and nothing is sent.
                if (!sign.isSuccessful()) {
                    action.invokeCallback(sign, callback);
                    return;
                }
                send(sign.getExtraData(), timestamp, paramter, action, callback);
            }
        });
    }

    private void send(String sign, String timestamp, final RequestParamter paramter,
                      final UpSignRequestPluginAction action, final UpBaseCallback<String> callback) {
        Map<String, String> headers = paramter.getHeaders();
        Request.Builder builder = new Request.Builder().url(paramter.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Header entries with a null key or value are skipped.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // These are set after the caller's headers, and header() replaces earlier values. A
        // caller's own "sign" or "timestamp" header is overwritten.
        builder.header("sign", sign);
        builder.header("timestamp", timestamp);
        // A blank method means GET, and others are upper-cased: "post" becomes "POST".
        String method = UpBaseHelper.isBlank(paramter.getMethod()) ? "GET" : paramter.getMethod().toUpperCase();
        RequestBody body = paramter.getBody() == null ? null
                : RequestBody.create(UpSignRequestHelper.getMediaType(headers), paramter.getBody());
        // For methods such as POST, PUT or PATCH, OkHttp rejects a null body in builder.method. An
        // empty body of the same media type is sent instead.
        if (body == null && okhttp3.internal.http.HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(UpSignRequestHelper.getMediaType(headers), "");
        }
        builder.method(method, body);
        // enqueue returns at once. The callbacks below run on an OkHttp thread.
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.logger().warn("sign request failed: {}", e.getMessage());
                action.invokeCallback(action.createHttpFailureResult(
                        UpSignRequestHelper.DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL, e.getMessage()), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    // A response without a body is treated as the text "".
                    String text = responseBody == null ? "" : responseBody.string();
                    if (response.isSuccessful()) {
                        // Only successful (2xx) answers are offered to the cache. Failed statuses
                        // go to the caller with their text and are not stored.
                        cache(paramter, response.code(), text);
                        action.invokeCallback(action.createHttpSuccessResult(response.code(), text), callback);
                    } else {
                        action.invokeCallback(action.createHttpFailureResult(response.code(), text), callback);
                    }
                } finally {
                    // The response is closed even if reading or a callback throws.
                    response.close();
                }
            }
        });
    }

    private void cache(RequestParamter paramter, int status, String text) {
        // Stores only when shouldCache is set and at least one of updateCache or useCache is set.
        // For example, shouldCache with useCache stores; shouldCache alone does not.
        if (!paramter.isShouldCache() || !(paramter.isUpdateCache() || paramter.isUseCache())) {
            return;
        }
        HttpCacheInfo info = new HttpCacheInfo(paramter.getUrl(), true);
        info.setStatus(status);
        info.setRespond(text);
        // The row is inserted or updated by URL, so a later answer for the same URL replaces the
        // earlier one.
        UpHttpPluginManager.getInstance().getDatabaseDelegate().insertOrUpdateResponseByUrl(HttpCacheDao.generateDBValues(info));
    }

    /**
     * Uses the shared client from UpHttpClientManager. When HTTP DNS is enabled, the client is
     * wrapped by the OkHttp delegate with the saved Application.
     */
    private OkHttpClient client() {
        OkHttpClient client = UpHttpClientManager.getOkHttpClient(false);
        return httpDnsEnable
                ? UpHttpPluginManager.getInstance().getOkHttpDelegate().dns(client, application) : client;
    }
}
