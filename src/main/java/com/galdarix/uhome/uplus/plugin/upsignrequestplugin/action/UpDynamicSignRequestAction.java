/*
 * Builds a DynamicSignRequest from a bridge call's parameters and hands it to SignRequestManager.
 * execute parses the params through getDynamicSignRequest, which reads url, signKey, method, body
 * and headers. Within it, convertToMap flattens the headers object and creatDynamicSignRequest
 * assembles the request. An empty url, or a JSONException while reading the headers, ends the call
 * with an argument failure. Otherwise the manager's callback maps the UpResult to a success result
 * carrying its extra data, or to a failure carrying its extra info, and reports it through
 * onResult.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpResult;
import com.galdarix.uhome.upcloud.omsappapi.DynamicSignRequest;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.NebulaHelper;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.SignRequestManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDynamicSignRequestAction extends UpSignRequestPluginAction {

    private static final String TAG = UpDynamicSignRequestAction.class.getSimpleName();

    /**
     * Holds the callback created by the latest execute; each call replaces it.
     */
    private UpBaseCallback callback;

    public static final String ACTION = "dynamicSignRequestForSignRequest";

    public UpDynamicSignRequestAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        DynamicSignRequest dynamicSignRequest = null;
        try {
            dynamicSignRequest = getDynamicSignRequest(params);
        } catch (JSONException e) {
            Log.logger().error("getDynamicSignRequest:" + e.getMessage());
        }

        // Null here covers both an empty url and a JSONException from reading the headers, so both
        // report the raw params as an argument error.
        if (dynamicSignRequest == null) {
            invokeArgumentFailResult(params.toString());
            return;
        }

        Log.logger().info("dynamicSignRequest request={}", dynamicSignRequest);
        callback = new UpBaseCallback() {
            @Override
            public void onResult(UpResult result) {
                Log.logger().info("dynamicSignRequest result={}", result);

                JSONObject jsonResult;
                if (result.isSuccessful()) {
                    jsonResult = ResultUtil.createJsonResult("000000", "执行成功",
                            result.getExtraData());
                } else {
                    jsonResult = ResultUtil.createJsonResult("000001", "执行失败",
                            result.getExtraInfo());
                }
                UpDynamicSignRequestAction.this.onResult(jsonResult);
            }
        };
        SignRequestManager.getInstance().dynamicSignRequest(dynamicSignRequest, callback);
    }

    protected DynamicSignRequest getDynamicSignRequest(JSONObject params) throws JSONException {

        String url = NebulaHelper.optString(params, "url");
        // Returning null makes execute answer with an argument failure before anything is sent to
        // the manager.
        if (url.isEmpty()) {
            return null;
        }
        String signKey = NebulaHelper.optString(params, "signKey");
        String method = NebulaHelper.optString(params, "method");

        String body = NebulaHelper.optString(params, "body");
        // okhttp's permitsRequestBody is false for GET and HEAD, and for those a blank body
        // becomes null; e.g. GET with body "" sends no content, while POST with "" keeps the empty
        // string.
        if (!HttpMethod.permitsRequestBody(method) && UpBaseHelper.isBlank(body)) {
            body = null;
        }

        return creatDynamicSignRequest(url, signKey, method, convertToMap(NebulaHelper.optJsonObject(params, "headers")), body);
    }


    /**
     * Copies each top-level key through getString; a null object gives an empty map, and a
     * JSONException from getString propagates up to getDynamicSignRequest.
     */
    public static Map<String, String> convertToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keyIterator = jsonObject.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    public static DynamicSignRequest creatDynamicSignRequest(String url, String signKey, String method, Map<String, String> headers, String body) {
        return new DynamicSignRequest.Builder()
                .setMethod(method)
                .setUrl(url)
                .setHeaders(headers)
                .setContent(body)
                .setSignKey(signKey)
                .build();
    }
}
