/*
 * Builds signed JSON POST requests for the device and NFC endpoints and hands them to a retry
 * executor. Each request method serialises its parameters once, and buildHeaders signs that same
 * text with computeSign, so the body that is signed and the body that is sent are the same string.
 * Most calls run through RetryExecutor.execute and report through listeners. One
 * getDeviceInfoByIMEI overload blocks with executeBlock and returns the filled response.
 * getOpenWindowDevices goes through DeviceCenterRequestFactoryV2 and does not use these headers.
 */
package com.galdarix.uhome.nfc.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.Headers;
import com.galdarix.library.okhttp.MediaType;
import com.galdarix.library.okhttp.Request;
import com.galdarix.library.okhttp.RequestBody;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.plugin.HttpRetryTask;
import com.galdarix.library.sumhttp.plugin.OnCompletedListener;
import com.galdarix.library.sumhttp.plugin.OnErrorListener;
import com.galdarix.library.sumhttp.plugin.OnErrorReasonListener;
import com.galdarix.library.sumhttp.plugin.RetryExecutor;
import com.galdarix.library.sumhttp.plugin.RetryTask;
import com.galdarix.library.sumhttp.plugin.resp.JsonArrayResponse;
import com.galdarix.library.sumhttp.plugin.resp.JsonResponse;
import com.galdarix.library.sumhttp.plugin.resp.JsonStringResponse;
import com.galdarix.library.sumhttp.plugin.resp.VoidResponse;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactoryV2;
import com.galdarix.uhome.nfc.service.entity.BindingResultV6;
import com.galdarix.uhome.nfc.service.entity.ModuleDeviceInfoResultDto;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.nfc.service.entity.NFCInfoResp;
import com.galdarix.uhome.nfc.service.entity.ServiceDeviceRegisterResponseDto;
import com.galdarix.uhome.nfc.service.entity.UnRegisterDeviceResp;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHelper {
    /**
     * Only getNfc and updateNfcInfo pass this to HttpRetryTask; the other methods pass their own
     * literals or the caller's timeout.
     */
    public static final long TIMEOUT_MS = 4_000;

    // domain
    public static final String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain();

    /**
     * computeSign keeps only the path of each URL, so changing the host does not change the
     * signature but changing the path does.
     */
    public static final String nfcInfoUrl = baseUrl + "/dcs/device-service-2c/get/device/nfc/full-info";
    public static final String updateNfcInfoUrl = baseUrl + "/dcs/device-service-2c/update/device/nfc/full-info";
    public static final String deviceRegisterResultUrl = baseUrl + "/dcs/third-party-cloud/get/device/register/result";
    public static final String deviceUnRegisterUrl = baseUrl + "/dcs/third-party-cloud/delete/device-register";
    public static final String openWindowDevicesUrl = baseUrl + "/dcs/device-service-2c/get/cloud-device/module/device-info/open-window";
    public static final String challengeCodeUrl = baseUrl + "/dcs/device-service-2c/get/challenge-code/1";
    public static final String deviceRegisterV6Url = baseUrl + "/dcs/device-service-2c/device/register";
    public static final String userBindUrl = baseUrl+ "/dcs/device-service-2c/add/user/device/binding";

    public interface HeaderNames {
        String APP_ID = "appId";
        String APP_VERSION = "appVersion";
        String API_VERSION_HEADER = "apiVersion";
        String CLIENT_ID = "clientId";
        String SEQUENCE_ID = "sequenceId";
        String ACCESS_TOKEN = "accessToken";
        String SIGN = "sign";
        String TIMESTAMP = "timestamp";
        String LANGUAGE_HEADER = "language";
        String TIMEZONE_HEADER = "timezone";
        String CONTENT_TYPE = "Content-Type";
    }

    /**
     * These values are fixed on every request that buildHeaders builds; none of them is read from
     * the device.
     */
    public interface HeaderValues {
        String API_VERSION = "v1";
        String LANGUAGE = "zh-cn";
        String TIMEZONE = "8";
        String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    }

    /**
     * Serialises params, then signs and posts them, and parses the reply as one NFCInfoResp
     * object. The method returns at once and delivers the result or the error through the
     * listeners.
     */
    public static void getNfc(NFCInfo params, OnCompletedListener<NFCInfoResp> onCompleted, OnErrorListener onError) {
        String text = JSON.toJSONString(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);
        Headers header = buildHeaders(nfcInfoUrl, text);
        Request request = new Request.Builder().url(nfcInfoUrl).headers(header).post(requestBody).build();

        JsonResponse<NFCInfoResp> response = new JsonResponse<>(NFCInfoResp.class);

        RetryTask retryTask = new HttpRetryTask(request, response, onCompleted, onError, TIMEOUT_MS);
        RetryExecutor.execute(retryTask);
    }

    /**
     * Hashes path + normalised body + appId + secret + timestamp with SHA-256 and returns the
     * 64-character lowercase hex digest. It returns null if any step throws.
     */
    public static String computeSign(String appId, String appSecret, String timeStamp, String body, String apiPath) {
        String sign = null;
        try {
            // Only the path of the URL enters the hash; for example, challengeCodeUrl gives
            // "/dcs/device-service-2c/get/challenge-code/1". A malformed URL throws here, and the
            // method then returns null.
            apiPath = new URL(apiPath).getPath();
            // Surrounding whitespace and every double quote are dropped from the secret. A null
            // secret throws here and yields null.
            appSecret = appSecret.trim().replaceAll("\"", "");
            // A null body skips normalisation and is concatenated below as the text "null".
            if (body != null) {
                body = body.trim();
                if (!body.equals("")) {
                    // Removes every space, tab, CR and LF, including those inside JSON string
                    // values. So {"deviceName":"My Oven"} is hashed as {"deviceName":"MyOven"},
                    // while the request still carries the original text.
                    body = body.replaceAll(" ", "")
                            .replaceAll("\t", "")
                            .replaceAll("\r", "")
                            .replaceAll("\n", "");
                }
            }
            String digitalSignature = apiPath + body + appId + appSecret + timeStamp;
            byte[] mrbStr = MessageDigest.getInstance("SHA-256").digest(digitalSignature.getBytes(StandardCharsets.UTF_8));
            sign = toHex(mrbStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first, so a 32-byte digest
     * becomes 64 characters.
     */
    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        String hexDigits = "0123456789abcdef";
        for (byte aByte : buffer) {
            // Masking with 0xf0 before the shift drops the sign-extended bits of negative bytes.
            // Byte -1 (0xff) indexes 15 twice and gives "ff"; byte 0x3a gives "3a".
            sb.append(hexDigits.charAt((aByte & 0xf0) >> 4));
            sb.append(hexDigits.charAt((aByte & 0xf)));
        }
        return sb.toString();
    }



    /**
     * Reads the app identity and the token from SDKRuntime at call time. path must be the URL that
     * is posted to, and body the exact text that is sent, otherwise the signature covers different
     * data.
     */
    public static Headers buildHeaders(String path, String body) {
        // This one millisecond value feeds the timestamp header, sequenceId and the signature, so
        // all three agree.
        String timestamp = System.currentTimeMillis() + "";
        SDKRuntime instance = SDKRuntime.getInstance();
        String appId = instance.getAppId();
        String appKey = instance.getAppKey();
        String appClientId = instance.getAppClientId();
        String appVersion = instance.getAppVersion();
        String token = instance.getToken();
        // Appends a constant suffix to the timestamp, so timestamp 1234 gives "1234000110". Two
        // calls in the same millisecond get the same id.
        String sequenceId = timestamp + "000110";
        String sign = computeSign(appId, appKey, timestamp, body, path);
        // The assert catches a null sign only when assertions are enabled; otherwise a null sign
        // reaches the header builder.
        assert sign != null;
        return new Headers.Builder()
                .add(HeaderNames.APP_ID, appId)
                .add(HeaderNames.APP_VERSION, appVersion)
                .add(HeaderNames.API_VERSION_HEADER, HeaderValues.API_VERSION)
                .add(HeaderNames.CLIENT_ID, appClientId)
                .add(HeaderNames.SEQUENCE_ID, sequenceId)
                .add(HeaderNames.ACCESS_TOKEN, token)
                .add(HeaderNames.SIGN, sign)
                .add(HeaderNames.TIMESTAMP, timestamp)
                .add(HeaderNames.LANGUAGE_HEADER, HeaderValues.LANGUAGE)
                .add(HeaderNames.TIMEZONE_HEADER, HeaderValues.TIMEZONE)
                .add(HeaderNames.CONTENT_TYPE, HeaderValues.CONTENT_TYPE_JSON)
                .build();
    }

    // Copy of the headers for logging, with the access token hidden
    private static Headers maskedHeaders(Headers headers) {
        return headers.newBuilder().set(HeaderNames.ACCESS_TOKEN, "***").build();
    }

    /**
     * Signs and posts like getNfc, but the reply is not parsed; onCompleted receives a Void
     * result.
     */
    public static void updateNfcInfo(NFCInfo params, OnCompletedListener<Void> onCompleted, OnErrorListener onError) {
        String text = JSON.toJSONString(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);
        Headers header = buildHeaders(updateNfcInfoUrl, text);
        Request request = new Request.Builder().url(updateNfcInfoUrl).headers(header).post(requestBody).build();

        VoidResponse response = new VoidResponse();
        RetryTask retryTask = new HttpRetryTask(request, response, onCompleted, onError, TIMEOUT_MS);
        RetryExecutor.execute(retryTask);
    }

    /**
     * The caller supplies the response parser and gets back the executed task as a handle. Errors
     * reach only the reason listener: null is passed as the plain error listener, and onError is
     * attached before the task is executed.
     */
    public static RetryTask deviceRegister(String deviceId, long timeout, JsonResponse response,
                                       OnCompletedListener onCompleted, OnErrorReasonListener onError) {

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);

        String text = JSON.toJSONString(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);

        Headers header = buildHeaders(deviceRegisterResultUrl, text);
        Request request = new Request.Builder().url(deviceRegisterResultUrl).headers(header).post(requestBody).build();

        // The header line is logged from the masked copy, so the token appears as "***".
        uSDKLogger.d("body:" + text);
        uSDKLogger.d("header:" + maskedHeaders(header));

        // The per-request value is fixed at 5_000L, while the caller's timeout goes to
        // RetryExecutor.execute. deviceUnRegister passes the caller's timeout to both.
        RetryTask task = new HttpRetryTask(request, response, onCompleted, null, 5_000L);
        task.setOnErrorReasonListener(onError);
        RetryExecutor.execute(task, timeout);

        return task;
    }

    public static RetryTask deviceUnRegister(String deviceId, long timeout, OnCompletedListener<UnRegisterDeviceResp> onCompleted, OnErrorReasonListener onError) {

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);

        String text = JSON.toJSONString(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);

        Headers header = buildHeaders(deviceUnRegisterUrl, text);
        Request request = new Request.Builder().url(deviceUnRegisterUrl).headers(header).post(requestBody).build();

        uSDKLogger.d("body:" + text);
        uSDKLogger.d("header:" + maskedHeaders(header));

        JsonResponse response = new JsonResponse<>(UnRegisterDeviceResp.class);

        RetryTask task = new HttpRetryTask(request, response, onCompleted, null, timeout);
        task.setOnErrorReasonListener(onError);
        RetryExecutor.execute(task, timeout);

        return task;
    }

    /**
     * Blocking variant. executeBlock runs the task with no listeners, and the caller reads the
     * outcome from the returned JsonArrayResponse afterwards.
     */
    public static JsonArrayResponse<ModuleDeviceInfoResultDto> getDeviceInfoByIMEI(String moduleId, String moduleType) {
        Map<String, String> map = new HashMap<>();
        map.put("moduleId", moduleId);
        // A null or empty moduleType is left out, so the body becomes just {"moduleId":"m1"}.
        if (!TextUtils.isEmpty(moduleType)) {
            map.put("moduleType", moduleType);
        }

        String text = JSON.toJSONString(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);
        Headers header = buildHeaders(openWindowDevicesUrl, text);
        Request request = new Request.Builder().url(openWindowDevicesUrl).headers(header).post(requestBody).build();

        JsonArrayResponse<ModuleDeviceInfoResultDto> response = new JsonArrayResponse<>(ModuleDeviceInfoResultDto.class);
        RetryTask retryTask = new HttpRetryTask(request, response, null, null, 5_000L);
        RetryExecutor.executeBlock(retryTask, 5_000L);

        return response;
    }

    /**
     * Builds and signs the same body as the overload above. Here HttpRetryTask also gets 10_000L,
     * executeBlock gets 0L, and results arrive through onCompleted and onError.
     */
    public static void getDeviceInfoByIMEI(String moduleId, String moduleType, OnCompletedListener<List<ModuleDeviceInfoResultDto>> onCompleted, OnErrorListener onError) {
        Map<String, String> map = new HashMap<>();
        map.put("moduleId", moduleId);
        if (!TextUtils.isEmpty(moduleType)) {
            map.put("moduleType", moduleType);
        }

        String text = JSON.toJSONString(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);
        Headers header = buildHeaders(openWindowDevicesUrl, text);
        Request request = new Request.Builder().url(openWindowDevicesUrl).headers(header).post(requestBody).build();

        JsonArrayResponse<ModuleDeviceInfoResultDto> response = new JsonArrayResponse<ModuleDeviceInfoResultDto>(ModuleDeviceInfoResultDto.class);
        HttpRetryTask retryTask = new HttpRetryTask(request, response, onCompleted, onError, 5_000L, 10_000L);
        RetryExecutor.executeBlock(retryTask, 0L);
    }

    /**
     * Sends the same moduleId/moduleType body through DeviceCenterRequestFactoryV2, so
     * buildHeaders and computeSign are not used. Results come back through callback, wrapped in
     * ResponseCallControlV2.
     */
    public static void getOpenWindowDevices(String moduleId, String moduleType, IResponseCallback<List<ModuleDeviceInfoResultDto>> callback) {
        Map<String, String> map = new HashMap<>(2);
        map.put("moduleId", moduleId);
        if (!TextUtils.isEmpty(moduleType)) {
            map.put("moduleType", moduleType);
        }

        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(openWindowDevicesUrl)
                .setBody(JSON.toJSONString(map))
                .setCallback(new ResponseCallControlV2<>(callback))
                .setTimeout(5)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Posts an empty body, so the signature hashes only path, appId, secret and timestamp. The
     * reply is parsed as a plain string, and errors go to the reason listener.
     */
    public static void getChallengeCode1(long timeout, OnCompletedListener<String> onCompleted, OnErrorReasonListener onError) {
        String text = "";
        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);

        Headers header = buildHeaders(challengeCodeUrl, text);
        Request request = new Request.Builder().url(challengeCodeUrl).headers(header).post(requestBody).build();

        uSDKLogger.d("timeout:" + timeout);
        uSDKLogger.d("header:" + maskedHeaders(header));

        JsonStringResponse response = new JsonStringResponse();
        RetryTask task = new HttpRetryTask(request, response, onCompleted, null, 5_000L, 1_000L);
        task.setOnErrorReasonListener(onError);
        RetryExecutor.execute(task, timeout);
    }

    /**
     * Sends the five registration fields as one JSON object and parses the reply as
     * ServiceDeviceRegisterResponseDto, with the same execution pattern as getChallengeCode1.
     */
    public static void deviceRegisterV6(String deviceTmpId, String challengeCode1, String challengeCode2,
                                        String swShortId, String registerCiphertext, long timeout,
                                        OnCompletedListener<ServiceDeviceRegisterResponseDto> onCompleted, OnErrorReasonListener onError) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceTmpId", deviceTmpId);
        map.put("challengeCode1", challengeCode1);
        map.put("challengeCode2", challengeCode2);
        map.put("swShortId", swShortId);
        map.put("registerCiphertext", registerCiphertext);

        String text = JSON.toJSONString(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);

        Headers header = buildHeaders(deviceRegisterV6Url, text);
        Request request = new Request.Builder().url(deviceRegisterV6Url).headers(header).post(requestBody).build();

        uSDKLogger.d("body:" + text);
        uSDKLogger.d("header:" + maskedHeaders(header));

        JsonResponse<ServiceDeviceRegisterResponseDto> response = new JsonResponse<>(ServiceDeviceRegisterResponseDto.class);
        RetryTask task = new HttpRetryTask(request, response, onCompleted, null, 5_000L, 1_000L);
        task.setOnErrorReasonListener(onError);
        RetryExecutor.execute(task, timeout);
    }

    public static void userBindV6(String deviceName, long bindCode, long timeout,
            OnCompletedListener<BindingResultV6> onCompleted, OnErrorReasonListener onError) {

        Map<String, String> map = new HashMap<>();
        if(!TextUtils.isEmpty(deviceName)){
            map.put("deviceName", deviceName);
        }
        // bindCode is sent as a decimal string, so 123456 becomes "123456". deviceName is included
        // only when it is non-empty.
        map.put("bindCode", bindCode+"");

        String text = JSON.toJSONString(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(HeaderValues.CONTENT_TYPE_JSON), text);

        Headers header = buildHeaders(userBindUrl, text);
        Request request = new Request.Builder().url(userBindUrl).headers(header).post(requestBody).build();

        uSDKLogger.d("body:" + text);
        uSDKLogger.d("header:" + maskedHeaders(header));

        JsonResponse<BindingResultV6> response = new JsonResponse<>(BindingResultV6.class);
        RetryTask task = new HttpRetryTask(request, response, onCompleted, null, 5_000L, 1_000L);
        task.setOnErrorReasonListener(onError);
        RetryExecutor.execute(task, timeout);

    }

}
