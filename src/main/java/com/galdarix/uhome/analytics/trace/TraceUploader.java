/*
 * Uploads analytics data over HTTP to two endpoints, chosen once in the static initializer from
 * the configured data-centre area. Trace batches go to TRACE_URL with gzip content type, carrying
 * parameters signed by an MD5 of app id, app key and timestamp. Events go to CLOUD_URL as a body
 * encrypted with NativeUtil.encrypt, under headers built from a ProtoBufHttpHead. Trace uploads
 * come in two forms: an asynchronous one that reports only failures to a listener, and a blocking
 * one that returns a boolean. Both forms count an upload as successful only when the JSON retCode
 * is in a fixed set.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.encode.NativeUtil;
import com.galdarix.uhome.analytics.model.HttpResponse;
import com.galdarix.uhome.analytics.model.ProtoBufHttpHead;
import com.galdarix.uhome.analytics.scheduling.TraceSendListener;
import com.galdarix.uhome.analytics.util.NetworkUtil;
import com.galdarix.uhome.uAnalytics.AnalysisConfig;
import com.galdarix.uhome.uAnalytics.AnalyticsIDCArea;
import com.galdarix.uhome.uAnalytics.AnalyticsIDCAreaData;
import com.galdarix.uhome.uAnalytics.LogLevel;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.okhttp.Call;
import com.galdarix.library.okhttp.Callback;
import com.galdarix.library.okhttp.MediaType;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.ResponseBody;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TraceUploader {

    private static final MediaType octetStreamType;

    /**
     * The content type declared for trace batches in both postTrace methods.
     */
    private static final MediaType gzipType;

    /**
     * Response retCodes that count as a successful trace upload.
     */
    private static final List<String> successCodes;

    static {
        octetStreamType = MediaType.parse("application/octet-stream;charset=utf-8");
        gzipType = MediaType.parse("application/gzip");

        successCodes = new ArrayList<>(6);
        successCodes.add("00000");
        successCodes.add("C00001");
        successCodes.add("D00001");
        successCodes.add("B00001");
        successCodes.add("B00004");
        successCodes.add("B00006");

        // These defaults apply to every area except SoutheastAsia and a Custom area with data.
        // Writing TRACE_URL and CLOUD_URL here, before their declarations at the end of the class,
        // is legal because the simple name stands on the left of an assignment. Those declarations
        // carry no initializer, so the values set here remain.
        String DEFAULT_TRACE_URL = "https://trace.cloud.example/utracelog/v1/collector";
        TRACE_URL = DEFAULT_TRACE_URL;

        String DEFAULT_CLOUD_URL = "https://data.cloud.example/loggateway/v3/usdklog";
        CLOUD_URL = DEFAULT_CLOUD_URL;

        // SdkConfig must hold its configuration before TraceUploader is first used. The area is
        // read only once, during class initialization, so later config changes do not move the
        // URLs.
        AnalysisConfig config = SdkConfig.getInstance().getConfig();
        uSDKLogger.d("AnalysisConfig area<%s>", config.getArea().name());
        AnalyticsIDCArea area = config.getArea();
        if (area == AnalyticsIDCArea.SoutheastAsia) {

            TRACE_URL = "https://trace-sea.iot.example/utracelog/v1/collector";

            CLOUD_URL = "https://bigdata-sea.iot.example/loggateway/v3/usdklog";
        } else if (area == AnalyticsIDCArea.Custom) {
            AnalyticsIDCAreaData data = config.getAnalyticsIDCAreaData();
            if (data != null) {
                TRACE_URL = "https://{domain}/utracelog/v1/collector".replace("{domain}", data.getAnalyticsDomain());
                CLOUD_URL = "https://data.cloud.example/loggateway/v3/usdklog";
            } else {
                TRACE_URL = DEFAULT_TRACE_URL;
                CLOUD_URL = DEFAULT_CLOUD_URL;
            }
        } else {

            TRACE_URL = DEFAULT_TRACE_URL;

            CLOUD_URL = DEFAULT_CLOUD_URL;
        }
        // The qualified names are needed here, because reading a static field by its simple name
        // before its declaration does not compile.
        uSDKLogger.d("TRACE_URL <%s> CLOUD_URL<%s>", TraceUploader.TRACE_URL, TraceUploader.CLOUD_URL);
    }

    private static NetworkManager networkManager() {
        // Each upload gets its client through getNewClient, with a 30-second timeout.
        return NetworkManager.getNewClient(30, TimeUnit.SECONDS);
    }

    /**
     * The listener hears only failures, at most once per callback, and is never told of success; a
     * null listener silences those reports.
     */
    static void postTraceAsync(Context appCtx, byte[] data, String bId, final TraceSendListener listener) {
        String url = TRACE_URL;
        Map<String, String> params = buildSignedParams(appCtx, bId);
        networkManager().postProtobuffer(url, params, data, gzipType, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uSDKLogger.w("onFailure postTrace excp -> %s", e);
                notifyFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String backLog = "protobuf send trace fail ";
                boolean failed = true;
                // A successful HTTP status alone is not enough: the body must also be non-empty
                // JSON whose retCode is in successCodes.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        notifyFailure();
                        uSDKLogger.e("protobuf send trace success but response body is empty!");
                        // Closed here because this early return skips the finally below.
                        response.close();
                        return;
                    }
                    try {
                        String result = body.string();
                        if (StringUtil.isEmpty(result)) {
                            notifyFailure();
                            uSDKLogger.e(backLog + "response response body is empty!");
                            return;
                        }
                        uSDKLogger.d("protobuf send trace success: " + response + "-" + result);
                        JSONObject root = new JSONObject(result);
                        // A missing or unlisted retCode leaves failed true, so the reply counts as
                        // a failure.
                        String retCode = root.optString("retCode");
                        if (successCodes.contains(retCode)) {
                            failed = false;
                        }
                    } catch (Exception e) {
                        uSDKLogger.w("onResponse postTrace excp -> %s", e);
                    } finally {
                        response.close();
                    }
                    if (failed) {
                        notifyFailure();
                    }
                    // Cleared after reporting so that the check at the end of the method does not
                    // notify a second time.
                    failed = false;
                } else {
                    notifyFailure();
                    failed = false;
                    uSDKLogger.e(backLog + "response code = %d", response.code());
                    response.close();
                }
                if (failed) {
                    notifyFailure();
                }
            }

            private void notifyFailure() {
                if (listener != null) {
                    listener.onTraceSendFail();
                }
            }
        });
    }

    /**
     * Returns true only when the body parses as JSON with a retCode in successCodes. The HTTP
     * status code itself is not checked, and any read or parse error yields false.
     */
    static boolean postTraceSync(Context appCtx, byte[] data, String bId) {
        String url = TRACE_URL;
        Map<String, String> params = buildSignedParams(appCtx, bId);
        Response response = networkManager().postProtobuffer(url, params, data, gzipType);
        final String backLog = "protobuf send trace fail ";
        if (response != null && response.body() != null) {
            try {
                String result = response.body().string();
                uSDKLogger.d("protobuf send trace success: " + response + "-" + result);
                JSONObject root = new JSONObject(result);
                String retCode = root.optString("retCode");
                return successCodes.contains(retCode);
            } catch (Exception e) {
                uSDKLogger.w("postTrace excp -> %s", e);
            } finally {
                response.close();
            }
        } else {
            uSDKLogger.e(backLog + "response null");
        }
        return false;
    }

    /**
     * sign is the lower-case MD5 of appId, the manifest app key and the timestamp, joined in that
     * order; for appId A, key K and timestamp 1000 it is md5 of AK1000. bId is not part of the
     * sign, and if md5 returns null the sign is sent empty.
     */
    private static Map<String, String> buildSignedParams(Context appCtx, String bId) {
        Map<String, String> params = new HashMap<>(4);
        params.put("appId", NetworkUtil.getManifestValue(appCtx, "U_ANALYTICS_APPID") + "");
        // The same timestamp string is reused in the sign, so the two values match.
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("bId", bId);
        String sign = Encrypt.md5(params.get("appId") + NetworkUtil.getManifestValue(appCtx, "U_ANALYTICS_APPKEY") + params.get("timestamp"));
        if (sign != null) {
            sign = sign.toLowerCase();
        } else {
            sign = "";
        }
        params.put("sign", sign);
        return params;
    }

    /**
     * Returns failure without sending when no network is available. Otherwise success reflects
     * only the HTTP status: the body is logged but not inspected.
     */
    public static HttpResponse sendEvent(Context mContext, byte[] body, ProtoBufHttpHead httpHead) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return new HttpResponse(false, "network error!");
        }
        // parseInt runs outside the try, so a non-numeric cmd type throws to the caller instead of
        // becoming a failed HttpResponse.
        int cmdType = Integer.parseInt(httpHead.getCmdType());
        // A null body and a null key are replaced by empty values before encryption, so an empty
        // body is still encrypted and sent.
        byte[] encryptBody = body == null ? new byte[]{} : body;
        String secretKey = httpHead.getSecretKey() == null ? "" : httpHead.getSecretKey();
        encryptBody = NativeUtil.encrypt(encryptBody, secretKey, cmdType);
        NetworkManager networkManager = networkManager();
        Map<String, String> params = buildHeaders(httpHead);
        // Non-null only at DEBUG log level, where it also selects the more detailed success log
        // below.
        String sign = logHeadersAndSign(params);
        // try-with-resources closes the response on every path; a null response is allowed and is
        // simply not closed.
        try (Response response = networkManager.postProtobuffer(CLOUD_URL, params, encryptBody, octetStreamType)) {
            HttpResponse commonResponse = new HttpResponse();
            if (response == null || !response.isSuccessful()) {
                commonResponse.setSuccess(false);
                commonResponse.setMessage("response null");
                uSDKLogger.w("protobuf send event fail response null");
            } else {
                String responseStr = "";
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseStr = responseBody.string();
                }
                if (sign != null) {
                    uSDKLogger.d("Sign: %s protobuf send event success %s - %s", sign, response, responseStr);
                } else {
                    uSDKLogger.i("protobuf send event success %d - %s", response.code(), responseStr);
                }
                commonResponse.setSuccess(true);
                commonResponse.setMessage("send event response ok");
            }
            return commonResponse;
        } catch (Exception e) {
            HttpResponse commonResponse = new HttpResponse();
            commonResponse.setSuccess(false);
            commonResponse.setMessage(e.toString());
            uSDKLogger.w("protobuf send event fail ->%s", e);
            return commonResponse;
        }
    }

    /**
     * At DEBUG level it logs each header, showing the secret key only as the last 16 characters of
     * its MD5, and returns that masked value. At other levels it logs nothing and returns null.
     * For a 32-character digest, substring keeps characters 16 to 31.
     */
    private static String logHeadersAndSign(Map<String, String> headers) {
        String sign = null;

        if (AnalyticsManager.getLogLevel2() == LogLevel.DEBUG) {
            String secretKey = Encrypt.md5(headers.get("secretKey"));
            if (secretKey != null && secretKey.length() >= 16) {
                secretKey = secretKey.substring(secretKey.length() - 16);
            }
            sign = secretKey;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                if ("secretKey".equals(key)) {
                    uSDKLogger.d("http header %s: %s", key, sign);
                } else {
                    uSDKLogger.d("http header %s: %s", key, entry.getValue());
                }
            }
        }
        return sign;
    }

    /**
     * Write order matters here. Extend headers can override aid and appKey, but cmd and secretKey
     * are written last and always win. aid falls back to the SDK app id when the head has none,
     * and appKey is left out when empty.
     */
    private static Map<String, String> buildHeaders(ProtoBufHttpHead httpHead) {
        Map<String, String> headers = new HashMap<>(10);

        if (!TextUtils.isEmpty(httpHead.getAppId())) {
            headers.put("aid", httpHead.getAppId());
        } else {
            headers.put("aid", SdkConfig.getInstance().getAppId());
        }
        if (!TextUtils.isEmpty(httpHead.getAppKey())) {
            headers.put("appKey", httpHead.getAppKey());
        }
        if (httpHead.getExtendHeaders().size() > 0) {
            headers.putAll(httpHead.getExtendHeaders());
        }
        headers.put("cmd", httpHead.getCmdType());
        // May be null here, because only the encryption step in sendEvent replaced a null key, and
        // it did so in a local copy.
        headers.put("secretKey", httpHead.getSecretKey());

        return headers;
    }

    // ---- URL 映射变化范围下

    private static String TRACE_URL;

    /**
     * Read by sendEvent; TRACE_URL above is read by both postTrace methods.
     */
    private static String CLOUD_URL;

}
