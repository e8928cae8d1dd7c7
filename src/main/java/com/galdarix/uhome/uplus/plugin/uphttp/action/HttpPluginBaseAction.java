/*
 * Base for HTTP plugin actions. The constructor makes sure the plugin manager is initialised. The
 * entry execute stores the activity as context and passes the JSON arguments to the subclass's
 * execute, turning any thrown exception into a "999999" failure. Subclasses pick a client through
 * getRequestHttpClient, usually one of the lazily built clients cached here, and send requests
 * with enqueueRequest. Its callback turns the outcome into "000000" success or "900000" failure
 * JSON and stores cacheable successful responses in the cache database.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.action.model.RequestCallback;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheDao;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheInfo;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.UpHttpClientManager;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginHelper;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginLogger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpPluginBaseAction extends UpPluginAction {
    public static final int RET_DATA_DATA_STATUS_DEFAULT = 5;

    protected Context context;
    private OkHttpClient okHttpClient;
    private OkHttpClient okHttpClientDns;
    /**
     * The upload client field is shared by getUploadOkHttpClient and getUploadOkHttpClientDns.
     * Whichever getter runs first decides whether the DNS delegate is applied to it.
     */
    private OkHttpClient uploadOkHttpClient;

    public HttpPluginBaseAction(PluginPlatform platform) {
        // init(Context) is guarded by a run-once flag, so building more actions repeats nothing
        // after the first.
        UpHttpPluginManager.getInstance().init(AppContext.getContext());
        setPluginPlatform(platform);
    }

    public abstract void execute(JSONObject arguments) throws Exception;

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        try {
            // getOkHttpClientDns and getUploadOkHttpClientDns pass this context to the DNS
            // delegate, so they need this execute to have run first.
            context = activity;
            HttpPluginLogger.logger().info("execute action name:{},arguments:{}", getAction(), arguments);
            execute(arguments);
        } catch (Exception e) {
            HttpPluginLogger.logger().error("action:{}, error info:{} ", getAction(), e.toString(), e);
            // Any exception from the subclass, including argument parsing errors, is reported to
            // the caller only as the generic code "999999".
            onResult(createFailureResult("999999", "未知错误"));
        }
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData extraData) {
        // Overridden so that success results carry the code "000000".
        return ResultUtil.createJsonResult("000000", "操作成功", extraData);
    }

    protected void invokeSuccessResult(JSONObject data) {
        onResult(createSuccessResult(data));
    }

    protected void invokeIllegalArgument(JSONObject arguments) {
        onResult(createFailureResult("900003", String.format("非法参数错误(%s)", arguments.toString())));
    }

    /**
     * Builds {data, headers, status}. A JSONException is only printed, and the result is still
     * sent with whatever fields were set.
     */
    protected void invokeCommonFailed(String responseBody, Map<String, String> headers, int status) {
        JSONObject resultData = new JSONObject();
        try {
            resultData.put("data", responseBody);
            resultData.put("headers", JsonUtil.toJsonObject(headers));
            resultData.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeCommonFailed(resultData);
    }

    protected void invokeCommonFailed(JSONObject resultData) {
        onResult(ResultUtil.createJsonResult("900000", "操作失败", resultData));
    }

    protected void invokeUnknownError(String tempResultData) {
        onResult(createFailureResult("999999", tempResultData));
    }

    /**
     * Returns null when the key is missing or is not an object, so callers must check for null.
     */
    protected JSONObject optJsonObject(JSONObject arguments, String key) {
        JSONObject headers = null;
        try {
            headers = arguments.getJSONObject(key);
        } catch (Exception e) {
            HttpPluginLogger.logger().error("optJsonObject jsonObject exception:{}", e);
        }
        return headers;
    }

    protected synchronized OkHttpClient getOkHttpClientDns() {
        if (null == okHttpClientDns) {
            OkHttpClient base = UpHttpClientManager.getOkHttpClient(false);
            // Normal-client getters pass true to enableHttpLogging and upload-client getters pass
            // false, each after getting its client.
            UpHttpClientManager.enableHttpLogging(true);
            okHttpClientDns = UpHttpPluginManager.getInstance().getOkHttpDelegate().dns(base, context);
        }
        return okHttpClientDns;
    }

    protected synchronized OkHttpClient getOkHttpClient() {
        if (null == okHttpClient) {
            okHttpClient = UpHttpClientManager.getOkHttpClient(false);
            UpHttpClientManager.enableHttpLogging(true);
        }
        return okHttpClient;
    }

    protected synchronized OkHttpClient getUploadOkHttpClient() {
        if (null == uploadOkHttpClient) {
            uploadOkHttpClient = UpHttpClientManager.getOkHttpClient(true);
            UpHttpClientManager.enableHttpLogging(false);
        }
        return uploadOkHttpClient;
    }

    protected synchronized OkHttpClient getUploadOkHttpClientDns() {
        // If getUploadOkHttpClient ran first, this returns that client without the DNS delegate.
        if (null == uploadOkHttpClient) {
            OkHttpClient base = UpHttpClientManager.getOkHttpClient(true);
            uploadOkHttpClient = UpHttpPluginManager.getInstance().getOkHttpDelegate().dns(base, context);
            UpHttpClientManager.enableHttpLogging(false);
        }
        return uploadOkHttpClient;
    }

    public abstract OkHttpClient getRequestHttpClient();

    private JSONObject handleResponse(Response response, HttpCacheInfo cacheInfo) throws IOException {
        ResponseBody body = response.body();
        String respond = null;
        if (body != null) {
            // string() reads the whole body into memory and can be read only once, so this one
            // text is reused for both the result and the cache.
            respond = body.string();
        }
        // When there is no body, the response's status message stands in as the data.
        JSONObject jsonObject = HttpPluginHelper.createRetData(response, respond != null ? respond : response.message());
        if (response.isSuccessful()) {
            // Only successful (2xx) responses reach the cache; error responses go back as "900000"
            // without being stored.
            insertOrUpdateDb(response, cacheInfo, respond);
            return createSuccessResult(jsonObject);
        } else {
            return ResultUtil.createJsonResult("900000", "操作失败", jsonObject);
        }
    }

    private void insertOrUpdateDb(Response response, HttpCacheInfo cacheInfo, String respond) {
        // Nothing is cached without cache info or when it is not marked cacheable. Any cache error
        // is logged and swallowed, so the caller still gets its success result.
        if (cacheInfo != null && cacheInfo.isShouldCache()) {
            HttpPluginLogger.logger().info("insertOrUpdateResponse respond={}", respond);
            try {
                cacheInfo.setStatus(response.code());
                cacheInfo.setRespond(respond);
                cacheInfo.setRespheaders(HttpPluginHelper.createHeads(response.headers()).toString());
                ContentValues values = HttpCacheDao.generateDBValues(cacheInfo);
                UpHttpPluginManager.getInstance().getDatabaseDelegate().insertOrUpdateResponseByUrl(values);
            } catch (Exception e) {
                HttpPluginLogger.logger().error("insertOrUpdateDb error", e);
            }
        }
    }

    protected void enqueueRequest(Request request, final RequestCallback.AsyncCallback asyncCallback, final HttpCacheInfo cacheInfo) {
        HttpPluginLogger.logger().info("enqueueRequest request = " + request);

        // OkHttp runs these callbacks on its own background threads, so asyncCallback must not
        // assume it is on the main thread.
        UpHttpPluginManager
                .getInstance()
                .getOkHttpDelegate()
                .newCall(getRequestHttpClient(), request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures, such as connect errors or timeouts, are reported as
                        // "900000" with data built from the request and the exception.
                        JSONObject errorResult = ResultUtil.createJsonResult("900000", "操作失败", HttpPluginHelper.createRetData(request, e));
                        asyncCallback.requestAsyncCallback(errorResult);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject responseResult = handleResponse(response, cacheInfo);
                            asyncCallback.requestAsyncCallback(responseResult);
                        } catch (Exception e) {
                            HttpPluginLogger.logger().error("request onResponse Exception:{}", e);
                            JSONObject errorResult = ResultUtil.createJsonResult("900000", "操作失败", HttpPluginHelper.createRetData(response, e.getMessage()));
                            asyncCallback.requestAsyncCallback(errorResult);
                        } finally {
                            // Closing in finally releases the connection on both the success path
                            // and the error path.
                            response.close();
                        }
                    }
                });
    }
}
