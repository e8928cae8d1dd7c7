/*
 * Turns a CustomReqInfo into a signed ReqModel and hands it to one shared uAccountRequest, whose
 * outcome reaches the caller's IAccountListener. sendCustomRequest reads app id, key, version,
 * client id and token from SDKRuntime. It settles the timestamp first because the sign and
 * sequenceId both depend on it, then builds the default headers, merges the caller's, drops null
 * values and picks GET or POST.
 */
package com.galdarix.uhome.account.api;

import android.content.Context;
import android.net.Uri;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.utils.SignUtil;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.okhttp.uAccountRequest;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's custom cloud requests. Each request gets the app's identity headers, the user
 * token and a sign over its body and url path; headers the caller set (its own timestamp and sign,
 * say) take their place.
 */
public class uAccount {

    /**
     * One sender shared by every call through the singleton.
     */
    private final IRequest mRequest = new uAccountRequest();

    /**
     * Holder class: the JVM creates the instance once, when getSingleInstance first touches it.
     */
    private static class SingletonFactory {
        private static final uAccount sInstance = new uAccount();
    }

    public static uAccount getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    private uAccount() {
    }

    public void sendCustomRequest(Context context, CustomReqInfo reqInfo, IAccountListener<String> listener) {
        SDKRuntime runtime = SDKRuntime.getInstance();
        // This same string is sent and signed; SignUtil strips spaces, tabs and line breaks only
        // for the signed copy.
        String body = reqInfo.getBody() == null ? "" : JSON.toJSONString(reqInfo.getBody());
        String timestamp = reqInfo.getTimestamp() != null ? reqInfo.getTimestamp() : String.valueOf(System.currentTimeMillis());
        // Only the url's path is signed: a url whose path is /api/x signs /api/x, without host or
        // query.
        String sign = reqInfo.getSign() != null ? reqInfo.getSign()
                : SignUtil.getDeviceCenterSign(runtime.getAppId(), runtime.getAppKey(), timestamp, body, Uri.parse(reqInfo.getUrl()).getPath());

        Map<String, String> headers = new HashMap<>();
        headers.put("appId", runtime.getAppId());
        headers.put("appVersion", runtime.getAppVersion());
        headers.put("clientId", runtime.getAppClientId());
        headers.put("apiVersion", reqInfo.getApiVersion() != null ? reqInfo.getApiVersion() : "v1");
        // E.g. timestamp 123 gives sequenceId 123000010.
        headers.put("sequenceId", timestamp + "000010");
        headers.put("accessToken", reqInfo.getToken() != null ? reqInfo.getToken() : runtime.getToken());
        headers.put("timestamp", timestamp);
        headers.put("sign", sign);
        headers.put("language", "zh-cn");
        headers.put("timezone", "8");
        headers.put("Content-Type", "application/json;charset=UTF-8");
        // Merged last, so a caller's sign or timestamp header replaces the computed one; the sign
        // is not recomputed to match.
        if (reqInfo.getHeaders() != null) {
            headers.putAll(reqInfo.getHeaders());
        }
        // headers the caller gives no value (e.g. a null uTraceId) are left out: OkHttp refuses null values
        headers.values().removeIf(java.util.Objects::isNull);

        ReqModel reqModel = new ReqModel();
        reqModel.setUrl(reqInfo.getUrl());
        reqModel.setBodys(body);
        reqModel.setHeaders(headers);
        // The long timeout is narrowed to int here.
        reqModel.setTimeout((int) reqInfo.getTimeout());
        reqModel.setNotFixResult(reqInfo.isNotFixResult());
        uSDKLogger.d("uAccount sendCustomRequest %s %s", reqInfo.getRequestType(), reqInfo.getUrl());
        // Every type but GET, null included, is posted.
        if (reqInfo.getRequestType() == HttpRequestType.GET) {
            mRequest.httpsGet(reqModel, listener);
        } else {
            mRequest.httpsPost(reqModel, listener);
        }
    }
}
