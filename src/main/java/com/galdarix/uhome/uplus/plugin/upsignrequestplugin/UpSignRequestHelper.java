/*
 * Static helpers for signed HTTP requests: they fill in missing header values, normalise the
 * request text, hash it into a signature and turn callback results into RxJava Observables.
 * signRequest hands the request to UpHttpPlugin and emits the response text or an error. The kind
 * of error depends on UpSignRequestPluginManager's returnHttpErrorCodeWhenRequestFail flag.
 * getUpSignature picks SHA-256 or MD5 from the signer's sign type. upSha256 and upMd5 build the
 * input string, and md5 and sha256 digest its UTF-8 bytes and give them to SignRequestManager for
 * the final signature text.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action.UpSignRequestPluginAction;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.HttpCodeException;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.HttpCodeResult;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.RequestParamter;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpNebulaException;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpSignType;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpSigner;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpSignRequestHelper {

    public static final int DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL = 480;
    /**
     * Fallback for getMediaType when the headers have no Content-Type.
     */
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Process-wide switch that is ANDed with each setHttpDnsEnable request, so false here
     * overrides a true argument.
     */
    private static boolean dnsEnable = true; // 是否允许启用HttpDns
    // 这些appId的请求头缺少timestamp、appKey、appId时自动补全
    private static final List<String> AUTO_COMPLETE_APPID_LIST = new ArrayList<String>() {{
        add("APP_ID_PLACEHOLDER_1");
        add("APP_ID_PLACEHOLDER_2");
    }};

    public static boolean isDnsEnable() {
        return dnsEnable;
    }

    public static void setDnsEnable(boolean dnsEnable) {
        UpSignRequestHelper.dnsEnable = dnsEnable;
    }

    /**
     * Cold Observable: each subscription sends a new request through upHttpPlugin and ends with
     * either one onNext plus onComplete or one onError. The error mode is read when the result
     * arrives, so changing the manager flag also affects requests already in flight.
     */
    public static Observable<String> signRequest(final UpSigner upSigner, final RequestParamter
            paramter, final UpHttpPlugin upHttpPlugin,
                                                 final UpSignRequestPluginAction action) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                upHttpPlugin.request(upSigner, paramter, action, new UpBaseCallback<String>() {
                    @Override
                    public void onResult(UpBaseResult<String> result) {
                        if (UpSignRequestPluginManager.getInstance().isReturnHttpErrorCodeWhenRequestFail()) {
                            UpSignRequestHelper.onHttpResult(result, emitter);
                        } else {
                            // Default mode: success emits the extra data, and failure becomes an
                            // UpNebulaException with code, info and data, whatever the HTTP
                            // status.
                            String extraData = result.getExtraData();
                            if (result.isSuccessful()) {
                                emitter.onNext(extraData);
                                emitter.onComplete();
                            } else {
                                String extraCode = result.getExtraCode();
                                String extraInfo = result.getExtraInfo();
                                emitter.onError(new UpNebulaException(extraCode, extraInfo, extraData));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Strict mode: a successful result that is an HttpCodeResult must carry JSON, so a 200 whose
     * body is the plain text ok becomes HttpCodeException(200, ...). A successful result of any
     * other type emits its data unchecked. A failure carries its HTTP code in an HttpCodeException
     * when the result has one, and is otherwise an UpNebulaException.
     */
    private static void onHttpResult(UpBaseResult<String> result, ObservableEmitter<String> emitter) {
        String extraData = result.getExtraData();
        if (result.isSuccessful()) {
            if (result instanceof HttpCodeResult && !isValidJson(extraData)) {
                String extraCode = result.getExtraCode();
                String extraInfo = result.getExtraInfo();
                int httpCode = ((HttpCodeResult) result).getHttpCode();
                Log.logger().info("onHttpResult isSuccessful !isValidJson httpCode=" + httpCode);
                emitter.onError(new HttpCodeException(httpCode, extraCode, extraInfo, extraData));
            } else {
                emitter.onNext(extraData);
                emitter.onComplete();
            }
        } else {
            String extraCode = result.getExtraCode();
            String extraInfo = result.getExtraInfo();
            if (result instanceof HttpCodeResult) {
                int httpCode = ((HttpCodeResult) result).getHttpCode();
                Log.logger().info("onHttpResult is not Successful httpCode=" + httpCode);
                emitter.onError(new HttpCodeException(httpCode, extraCode, extraInfo, extraData));
            } else {
                emitter.onError(new UpNebulaException(extraCode, extraInfo, extraData));
            }
        }
    }

    /**
     * Returns the timestamp header. Only when it is blank and this app's id is in
     * AUTO_COMPLETE_APPID_LIST is the current time in milliseconds written into headers and
     * returned; otherwise a blank value is returned as it is. The caller's map is changed in
     * place.
     */
    public static String getTimestamp(Context context, Map<String, String> headers) {
        String timestamp = headers.get("timestamp");
        String appId = SignRequestManager.getInstance().getAppId(context);
        if (UpBaseHelper.isBlank(timestamp) && AUTO_COMPLETE_APPID_LIST.contains(appId)) {
            timestamp = String.valueOf(System.currentTimeMillis());
            headers.put("timestamp", timestamp);
        }
        return timestamp;
    }

    /**
     * Same rule as getTimestamp, for appKey, with the missing value taken from AppUtils.getAppKey.
     */
    public static String getAppKey(Context context, Map<String, String> headers) {
        String appKey = headers.get("appKey");
        String appId = SignRequestManager.getInstance().getAppId(context);
        if (UpBaseHelper.isBlank(appKey) && AUTO_COMPLETE_APPID_LIST.contains(appId)) {
            appKey = AppUtils.getAppKey();
            headers.put("appKey", appKey);
        }
        return appKey;
    }

    /**
     * Same rule for appId, except that the filled value is the app id itself, so the header then
     * matches the id that qualified it.
     */
    public static String getAppId(Context context, Map<String, String> headers) {
        String appId = headers.get("appId");
        if (UpBaseHelper.isBlank(appId) &&
                AUTO_COMPLETE_APPID_LIST.contains(SignRequestManager.getInstance().getAppId(context))) {
            appId = SignRequestManager.getInstance().getAppId(context);
            headers.put("appId", appId);
        }
        return appId;
    }

    /**
     * A null header gives an empty map. getString turns non-string values into text. A key whose
     * read throws is logged and left out, so the map can hold fewer keys than the object.
     */
    public static Map<String, String> convertToMap(JSONObject header) {
        Map<String, String> headers = new HashMap<>();
        if (header == null) {
            return headers;
        }
        Iterator<String> keys = header.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                headers.put(key, header.getString(key));
            } catch (JSONException e) {
                Log.logger().error("convertToMap:" + e.getMessage());
            }

        }
        return headers;
    }

    public static String getSignUrl(String url) {
        Uri uri = Uri.parse(url);
        String domain = uri.getAuthority();
        String scheme = uri.getScheme();
        return url.replace(scheme + "://" + domain, "");
    }

    /**
     * A blank timestamp is replaced by the current time in milliseconds, so the signed text never
     * lacks one.
     */
    public static String fixTimestamp(String timestamp) {
        return UpBaseHelper.isBlank(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp;
    }

    /**
     * Deletes every space, tab, carriage return and line feed, including those inside JSON string
     * values, so the signed body does not depend on formatting: { "a": 1 } becomes {"a":1}. body
     * must not be null.
     */
    public static String removeInvalidCharacters(String body) {
        return body.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");
    }

    /**
     * A blank sign type means SHA256; any other text is passed to UpSignType.fromText.
     */
    public static UpSignType getSignType(String signType) {
        if (UpBaseHelper.isBlank(signType)) {
            return UpSignType.SHA256;
        }
        return UpSignType.fromText(signType);
    }

    /**
     * Uses the Content-Type header when present and the form type otherwise; OkHttp's
     * MediaType.parse returns null for text it cannot parse.
     */
    public static MediaType getMediaType(Map<String, String> headers) {
        String mediaType = headers.get("Content-Type");
        return MediaType.parse(UpBaseHelper.isBlank(mediaType) ? CONTENT_TYPE_FORM : mediaType);
    }

    /**
     * The plugin gets enable AND the global dnsEnable, so enable true after setDnsEnable(false)
     * passes false.
     */
    public static void setHttpDnsEnable(UpHttpPlugin upHttpPlugin, boolean enable, Application application) {
        upHttpPlugin.setHttpDnsEnable(application, enable && UpSignRequestHelper
                .isDnsEnable());
    }

    /**
     * Digests the UTF-8 bytes of source, has SignRequestManager.getSignResult turn them into the
     * signature text and sends that as a success result. Any exception from the algorithm lookup,
     * the digest or the conversion is logged and sent as a failure result carrying its message.
     */
    public static void md5(String source, final UpBaseCallback<String> callback,
                           UpSignRequestPluginAction action) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(source.getBytes(StandardCharsets.UTF_8));
            UpBaseResult<String> sign =
                    action.createBaseSuccessResult(SignRequestManager.getInstance().getSignResult(bytes));
            action.invokeCallback(sign, callback);
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
            UpBaseResult<String> errorResult = action.createBaseFailureResult(e.getMessage());
            action.invokeCallback(errorResult, callback);
        }
    }

    /**
     * Same flow as md5, using SHA-256.
     */
    public static void sha256(String source, final UpBaseCallback<String> callback,
                              UpSignRequestPluginAction action) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("sha-256");
            byte[] bytes = sha256.digest(source.getBytes(StandardCharsets.UTF_8));
            UpBaseResult<String> sign =
                    action.createBaseSuccessResult(SignRequestManager.getInstance().getSignResult(bytes));
            action.invokeCallback(sign, callback);
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
            UpBaseResult<String> errorResult = action.createBaseFailureResult(e.getMessage());
            action.invokeCallback(errorResult, callback);
        }
    }

    /**
     * The signed text is url + cleaned body + appId + appKey + timestamp with no separators: url
     * /p, body { "a":1 }, appId A, appKey K and timestamp 100 give /p{"a":1}AK100. A null url,
     * appId or appKey is appended as the text null.
     */
    public static void upSha256(UpSigner upSigner, final UpBaseCallback<String> callback,
                                UpSignRequestPluginAction action) {
        String body = UpSignRequestHelper.removeInvalidCharacters(upSigner.getBody());
        String timestamp = fixTimestamp(upSigner.getTimestamp());
        String appId = upSigner.getAppId();
        String appKey = upSigner.getAppKey();
        String params = upSigner.getUrl() + body + appId + appKey + timestamp;
        sha256(params, callback, action);
    }

    /**
     * Like upSha256 but without the url: the same values give {"a":1}AK100, hashed with MD5.
     */
    public static void upMd5(UpSigner upSigner, final UpBaseCallback<String> callback,
                             UpSignRequestPluginAction action) {
        String body = UpSignRequestHelper.removeInvalidCharacters(upSigner.getBody());
        String timestamp = fixTimestamp(upSigner.getTimestamp());
        String params = body + upSigner.getAppId() + upSigner.getAppKey() + timestamp;
        md5(params, callback, action);
    }

    /**
     * SHA256 is chosen for a blank or SHA256 sign type; every other UpSignType value falls through
     * to MD5.
     */
    public static void getUpSignature(UpSigner upSigner, UpSignRequestPluginAction action,
                                      UpBaseCallback<String> callback) {
        UpSignType signType = getSignType(upSigner.getSignType());
        if (UpSignType.SHA256 == signType) {
            upSha256(upSigner, callback, action);
        } else {
            upMd5(upSigner, callback, action);
        }
    }

    /**
     * Wraps the callback form as a cold Observable: each subscription computes the signature again
     * and emits it, or fails with an UpNebulaException built from the failure's code, info and
     * data.
     */
    public static Observable<String> getUpSignature(final UpSigner upSigner, final UpSignRequestPluginAction action) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                getUpSignature(upSigner, action, new UpBaseCallback<String>() {
                    @Override
                    public void onResult(UpBaseResult<String> result) {
                        String extraData = result.getExtraData();
                        if (result.isSuccessful()) {
                            emitter.onNext(extraData);
                            emitter.onComplete();
                        } else {
                            String extraCode = result.getExtraCode();
                            String extraInfo = result.getExtraInfo();
                            emitter.onError(new UpNebulaException(extraCode, extraInfo, extraData));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a response object with retCode set to the code in decimal and retInfo set to msg, so
     * code 404 gives retCode "404". Gson leaves out null fields, and if its output cannot be
     * parsed an empty JSONObject is returned.
     */
    public static JSONObject getHttpCodeResponseJSONObject(int code, String msg) {
        CommonDataResponse<Map<String, String>> commonDataResponse = new CommonDataResponse<>();
        commonDataResponse.setRetCode(String.valueOf(code));
        commonDataResponse.setRetInfo(msg);
        String json = new Gson().toJson(commonDataResponse);
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array: "[1]" passes on
     * the second try, while plain ok fails both and returns false.
     */
    private static boolean isValidJson(String extraData) {
        boolean valid = false;
        try {
            new JSONObject(extraData);
            valid = true;
        } catch (Exception e) {
            try {
                new JSONArray(extraData);
                valid = true;
            } catch (Exception ex) {
            }
        }
        return valid;
    }
}
