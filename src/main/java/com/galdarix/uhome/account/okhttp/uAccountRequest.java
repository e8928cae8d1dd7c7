/*
 * Sends account requests through NetworkManager and turns each reply into a call on
 * IAccountListener. Each public method reads the URL, headers, body and timeout from a ReqModel,
 * passes the headers through delHeaderEmptyItem, logs them, builds a client with that timeout in
 * seconds and sends the request with an anonymous callback. The POST, DELETE and GET JSON
 * callbacks share one flow: an empty body gives -40002, status 403 goes to onResponseFailed,
 * retCode "00000" goes to onResponseSuccess and any other code to onResponseFailed, while
 * transport errors go to onHttpError. Only httpsPost stores a returned access token in the
 * AccountManager singleton.
 */
package com.galdarix.uhome.account.okhttp;

import android.text.TextUtils;

import account.AccountManager;

import validator.Validator;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.BytesCallback;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; everything a request needs comes from its ReqModel and lives in that
 * request's callback.
 */
public class uAccountRequest implements IRequest {

    public static final String KEY_RET_CODE = "retCode";
    /**
     * Name of the body field copied into failure results as retInfo.
     */
    public static final String KEY_RET_INFO = "retInfo";
    /**
     * Name of the response header, not body field, that carries the access token.
     */
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    /**
     * Sends the ReqModel's string body by postJson; unlike the DELETE and GET variants, it honours
     * isNotFixResult and saves any returned token globally.
     */
    @Override
    public void httpsPost(final ReqModel reqModel, final IAccountListener listener) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResponse(Response response, String data) {
                // TextUtils.isEmpty is true for both null and "", so either case stops here with
                // -40002 before any parsing, and the listener never gets a null body.
                if (TextUtils.isEmpty(data)) {
                    RespCommonModel result = new RespCommonModel();
                    result.setRetCode("-40002");
                    result.setRetInfo("云平台应答数据异常");
                    listener.onResponseFailed(result);
                } else {

                    uSDKLogger.d("httpsPost response: %s", data);
                    RespModel result = JSON.parseObject(data, RespModel.class);
                    // retCode is read before the remap below, so the success check later sees the
                    // server's code while failure results see the remapped one: a body with
                    // retCode "B00002-22100" is not "00000", so it fails, and failedResult carries
                    // "B00002-00002".
                    String retCode = result.getRetCode();
                    if ("B00002-22100".equals(retCode))
                        result.setRetCode("B00002-00002");

                    if (response != null) {
                        // A 403 status is reported through onResponseFailed using the code and
                        // info from the body. Processing then stops, skipping the token and retCode
                        // handling below.
                        if (403 == response.code()) {
                            RespCommonModel result_403 = new RespCommonModel();
                            try {
                                // If the body is not a JSON object this constructor throws before
                                // setRetCode runs, so the listener gets a result with neither
                                // field set here; if only the retInfo field is absent, retCode is
                                // set but retInfo is not.
                                JSONObject dataJson = new JSONObject(data);
                                result_403.setRetCode(result.getRetCode());
                                result_403.setRetInfo(dataJson.getString(KEY_RET_INFO));
                            } catch (JSONException e) {

                            }
                            listener.onResponseFailed(result_403);
                            return;
                        }
                    }

                    if (null != response) {
                        // The token is read from the network response's headers, not from the
                        // parsed body.
                        String token = response.networkResponse().header(KEY_ACCESS_TOKEN);
                        result.setAccessToken(token);
                        // Only a non-empty token replaces the stored one, so a reply without the
                        // header leaves the earlier token in AccountManager as it was.
                        if (!Validator.isNullOrEmpty(token)) {
                            uSDKLogger.d("set token");
                            AccountManager.getInstance().setAccessToken(token);
                        }
                    }

                    // With isNotFixResult set, any non-empty, non-403 body is handed over raw as
                    // success whatever its retCode, and the caller must check the code itself.
                    if (reqModel.isNotFixResult()) {
                        listener.onResponseSuccess(data);
                    } else if ("00000".equals(retCode)) {
                        listener.onResponseSuccess(data);
                    } else {
                        // Built the same way as the 403 result, including the silent fallback when
                        // the body cannot be read as JSON.
                        RespCommonModel failedResult = new RespCommonModel();
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            failedResult.setRetCode(result.getRetCode());
                            failedResult.setRetInfo(dataJson.getString(KEY_RET_INFO));
                        } catch (JSONException e) {

                        }
                        listener.onResponseFailed(failedResult);
                    }
                }
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsPost onError: %s", e);
                RespCommonModel result = new RespCommonModel();
                // This method tests the exception's own type, whereas the other methods test
                // e.getCause(); a timeout and a ConnectException both map to -40004, and only an
                // unknown host gets -40003.
                if (e != null && e instanceof SocketTimeoutException) {
                    // 连接超时 SocketTimeoutException
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                } else if (e != null && e instanceof UnknownHostException) {
                    // 域名无法解析
                    result.setRetCode("-40003");
                    result.setRetInfo("域名无法解析");
                } else if (e != null && e instanceof ConnectException) {
                    // 网络连接失败
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                } else {
                    result.setRetCode("-40000");
                    // responseCode is filled only in this fallback branch: the HTTP status as text
                    // when a response exists, else "-40000" again.
                    result.setResponseCode(response != null ? response.code() + "" : "-40000");
                    // When e is null, a fixed message stands in for e.getMessage().
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                }
                listener.onHttpError(result);
            }
        };
        String url = reqModel.getUrl();
        String bodys = reqModel.getBodys();
        Map<String, String> headers = reqModel.getHeaders();
        // The map is passed on exactly as delHeaderEmptyItem returns it.
        headers = delHeaderEmptyItem(headers);
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post headers: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", bodys);
        int timeOut = reqModel.getTimeout();
        // A new client is built for every call, with the ReqModel timeout read as seconds.
        NetworkManager.getNewClient(timeOut, TimeUnit.SECONDS).postJson(url, headers, bodys, callback);
    }

    /**
     * Sends the ReqModel's map body with post() and does not parse retCode at all; the raw body
     * string is passed on as success.
     */
    @Override
    public void httpsPostBody(ReqModel reqModel, final IAccountListener listener) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResponse(Response response, String data) {
                // response.code() is called on entry, so this callback relies on the library
                // passing a non-null response.
                uSDKLogger.d("uAccount response : response = %s, data = %s", response.code(), data);
                // Only status 200 with a non-null body reaches onResponseSuccess. Any other status,
                // or a null body, is reported as -40002 through onResponseFailed.
                if (response.code() == 200 && data != null) {
                    listener.onResponseSuccess(data);
                } else {
                    RespCommonModel result = new RespCommonModel();
                    result.setRetCode("-40002");
                    result.setRetInfo("云平台应答数据异常");
                    listener.onResponseFailed(result);
                }
            }

            @Override
            public void onError(Response response, Exception e) {
                // e.toString() is called directly, so this path relies on a non-null exception.
                uSDKLogger.d("uAccount response : exception = %s", e.toString());
                RespCommonModel result = new RespCommonModel();
                // Only the cause is tested, so a SocketTimeoutException passed as e itself falls
                // through to -40000.
                if (e.getCause() instanceof SocketTimeoutException) {
                    // 连接超时 SocketTimeoutException
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    listener.onHttpError(result);
                } else {
                    result.setRetCode("-40000");
                    result.setRetInfo(e.getMessage());
                    listener.onHttpError(result);
                }
            }
        };
        String url = reqModel.getUrl();
        Map<String, String> parames = reqModel.getBodysMap();
        Map<String, String> headers = reqModel.getHeaders();
        headers = delHeaderEmptyItem(headers);
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post header: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", parames);
        int timeOut = reqModel.getTimeout();
        NetworkManager.getNewClient(timeOut, TimeUnit.SECONDS).post(url, headers, parames, callback);
    }

    /**
     * Same reply handling as httpsPost, except there is no isNotFixResult shortcut and the token
     * is not saved to AccountManager.
     */
    @Override
    public void httpsDelete(ReqModel reqModel, final IAccountListener listener) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResponse(Response response, String data) {
                if (TextUtils.isEmpty(data)) {
                    RespCommonModel result = new RespCommonModel();
                    result.setRetCode("-40002");
                    result.setRetInfo("云平台应答数据异常");
                    listener.onResponseFailed(result);
                } else {
                    uSDKLogger.d("response: %s", data);
                    RespModel result = JSON.parseObject(data, RespModel.class);
                    String retCode = result.getRetCode();
                    if ("B00002-22100".equals(retCode))
                        result.setRetCode("B00002-00002");

                    if (response != null) {
                        if (403 == response.code()) {
                            RespCommonModel result_403 = new RespCommonModel();
                            try {
                                JSONObject dataJson = new JSONObject(data);
                                result_403.setRetCode(result.getRetCode());
                                result_403.setRetInfo(dataJson.getString(KEY_RET_INFO));
                            } catch (JSONException e) {

                            }
                            listener.onResponseFailed(result_403);
                            return;
                        }
                    }

                    if (null != response) {
                        // The token is set on the local model only; the listener receives the body
                        // string or a RespCommonModel, not this model.
                        result.setAccessToken(response.networkResponse().header(KEY_ACCESS_TOKEN));
                    }
                    // Uses the code as received, before the B00002 remap, exactly as in httpsPost.
                    if ("00000".equals(retCode)) {
                        listener.onResponseSuccess(data);
                    } else {
                        RespCommonModel failedResult = new RespCommonModel();
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            failedResult.setRetCode(result.getRetCode());
                            failedResult.setRetInfo(dataJson.getString(KEY_RET_INFO));
                        } catch (JSONException e) {

                        }
                        listener.onResponseFailed(failedResult);
                    }
                }
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsDelete onError: %s", e);
                RespCommonModel result = new RespCommonModel();
                // As in httpsPostBody, the timeout test looks at the cause, but a null e is
                // tolerated here.
                if (e != null && e.getCause() instanceof SocketTimeoutException) {
                    // 连接超时 SocketTimeoutException
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    listener.onHttpError(result);
                } else {
                    result.setRetCode("-40000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    listener.onHttpError(result);
                }
            }
        };
        String url = reqModel.getUrl();
        String bodys = reqModel.getBodys();
        Map<String, String> headers = reqModel.getHeaders();
        headers = delHeaderEmptyItem(headers);
        uSDKLogger.d("uAccount delete url: %s", url);
        uSDKLogger.d("uAccount delete header: %s", headers);
        uSDKLogger.d("uAccount delete bodys:%s", bodys);
        int timeOut = reqModel.getTimeout();
        // DELETE carries the string body and the same cleaned headers as a POST.
        NetworkManager.getNewClient(timeOut, TimeUnit.SECONDS).deleteJson(url, headers, bodys, callback);
    }

    /**
     * Sends a GET with headers only, no body, and applies the same reply rules as httpsDelete.
     */
    @Override
    public void httpsGet(ReqModel reqModel, final IAccountListener listener) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResponse(Response response, String data) {
                if (TextUtils.isEmpty(data)) {
                    RespCommonModel result = new RespCommonModel();
                    result.setRetCode("-40002");
                    result.setRetInfo("云平台应答数据异常");
                    listener.onResponseFailed(result);
                } else {
                    uSDKLogger.d("response: %s", data);
                    RespModel result = JSON.parseObject(data, RespModel.class);
                    String retCode = result.getRetCode();
                    if ("B00002-22100".equals(retCode))
                        result.setRetCode("B00002-00002");

                    if (response != null) {
                        if (403 == response.code()) {
                            RespCommonModel result_403 = new RespCommonModel();
                            try {
                                JSONObject dataJson = new JSONObject(data);
                                result_403.setRetCode(result.getRetCode());
                                result_403.setRetInfo(dataJson.getString(KEY_RET_INFO));
                            } catch (JSONException e) {

                            }
                            listener.onResponseFailed(result_403);
                            return;
                        }
                    }

                    if (null != response) {
                        result.setAccessToken(response.networkResponse().header(KEY_ACCESS_TOKEN));
                    }
                    if ("00000".equals(retCode)) {
                        listener.onResponseSuccess(data);
                    } else {
                        RespCommonModel failedResult = new RespCommonModel();
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            failedResult.setRetCode(result.getRetCode());
                            failedResult.setRetInfo(dataJson.getString(KEY_RET_INFO));
                        } catch (JSONException e) {

                        }
                        listener.onResponseFailed(failedResult);
                    }
                }
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsGet onError:%s", e);
                RespCommonModel result = new RespCommonModel();
                if (e != null && e.getCause() instanceof SocketTimeoutException) {
                    // 连接超时 SocketTimeoutException
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    listener.onHttpError(result);
                } else {
                    result.setRetCode("-40000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    listener.onHttpError(result);
                }
            }
        };
        String url = reqModel.getUrl();
        Map<String, String> headers = reqModel.getHeaders();
        headers = delHeaderEmptyItem(headers);
        uSDKLogger.d("uAccount get url: %s", url);
        uSDKLogger.d("uAccount get header:%s", headers);
        int timeOut = reqModel.getTimeout();
        // Uses the same per-call client and timeout units as the other methods.
        NetworkManager.getNewClient(timeOut, TimeUnit.SECONDS).get(url, headers, callback);
    }

    /**
     * Posts the string body like httpsPost but reads the reply as bytes and hands the raw array to
     * onResponseSuccess.
     */
    @Override
    public void sendRequestPic(ReqModel reqModel, final IAccountListener listener) {
        BytesCallback callback = new BytesCallback() {
            @Override
            public void onResponse(Response response, byte[] data) {
                // data.length is read without a check, so a null array would throw here; no status
                // code or retCode is checked, so any delivered response counts as success.
                uSDKLogger.d("byte length: %d", data.length);
                listener.onResponseSuccess(data);
            }

            @Override
            public void onError(Response response, Exception e) {
                RespCommonModel result = new RespCommonModel();
                // Error mapping matches httpsGet: a timeout cause gives -40004, anything else
                // -40000.
                if (e != null && e.getCause() instanceof SocketTimeoutException) {
                    // 连接超时 SocketTimeoutException
                    result.setRetCode("-40004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    listener.onHttpError(result);
                } else {
                    result.setRetCode("-40000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    listener.onHttpError(result);
                }
            }
        };
        String url = reqModel.getUrl();
        String bodys = reqModel.getBodys();
        Map<String, String> headers = reqModel.getHeaders();
        headers = delHeaderEmptyItem(headers);
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post header: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", bodys);
        int timeOut = reqModel.getTimeout();
        // Goes through postJson, the same call httpsPost uses, with a bytes callback in place of a
        // string one.
        NetworkManager.getNewClient(timeOut, TimeUnit.SECONDS).postJson(url, headers, bodys, callback);
    }

    /**
     * Returns the map it is given, unchanged; every request method passes its headers through here
     * before logging and sending.
     */
    private Map<String, String> delHeaderEmptyItem(Map<String, String> headers) {
        return headers;
    }
}
