/*
 * Builds and sends the SDK's cloud HTTP calls: device-model lookup, binding and session-key
 * queries, OTA reporting, edge-scene sync, video and cloud-storage queries, and QR-code login
 * steps. Nearly every method reads the domain, app id, app key, client id and token from
 * SDKRuntime at call time. It then serializes a map, bean or caller string to JSON and hands the
 * URL, body and header inputs to one of the request factory builders. Results return
 * asynchronously through an adapter such as ResponseCallControl, BaseDataResponseCallback or
 * ResponseCallControlV3, or through a raw StringCallback or NetworkCallback. getTlvDeviceData7D is
 * the synchronous exception, and the static helpers classify return codes and exceptions for
 * callers deciding on retries.
 */
package com.galdarix.library.sumhttp.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Base64Util;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.TypeReference;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.NetworkCallback;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.library.sumhttp.bean.CreateGroupDevListRequestBean;
import com.galdarix.library.sumhttp.bean.DeviceModelInfoRequestBean;
import com.galdarix.library.sumhttp.bean.DeviceOTAProgressCheckRes;
import com.galdarix.library.sumhttp.bean.TransConfigGuide;
import com.galdarix.library.sumhttp.bean.TransDeviceModelInfo;
import com.galdarix.library.sumhttp.bean.UpgradeStatusReport;
import com.galdarix.library.sumhttp.bean.dto.Data7DDto;
import com.galdarix.library.sumhttp.bean.dto.DeviceVersionInfoDto;
import com.galdarix.library.sumhttp.bean.dto.LocalSceneListDto;
import com.galdarix.library.sumhttp.bean.dto.MasterDeviceDto;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindCodeResultDto;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindResultDto;
import com.galdarix.library.sumhttp.bean.dto.SubDeviceDto;
import com.galdarix.library.sumhttp.bean.dto.TempIdInfoDto;
import com.galdarix.library.sumhttp.bean.dto.UpDevFoundDto;
import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.library.sumhttp.callback.BaseDataResponseCallback;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControl;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV3;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.library.sumhttp.response.BindInfoResponse;
import com.galdarix.library.sumhttp.response.CommonIntegerResponse;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.library.sumhttp.response.CommonStringResponse;
import com.galdarix.library.sumhttp.response.FirmwareDetailResponse;
import com.galdarix.library.sumhttp.response.NahuiDevInfo;
import com.galdarix.library.sumhttp.response.OriginalDeviceModelInfoResponse;
import com.galdarix.library.sumhttp.response.ProductCodeResponse;
import com.galdarix.library.sumhttp.response.QRCodeStatusResponse;
import com.galdarix.library.sumhttp.response.ServiceDeviceFindResultResponse;
import com.galdarix.library.sumhttp.response.SessionKeyResponse;
import com.galdarix.library.sumhttp.response.ShortCodeToLongCodeResponse;
import com.galdarix.library.sumhttp.response.TypedResponse;
import com.galdarix.library.sumhttp.utils.SignUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no per-call state of its own. Because credentials and the domain are fetched from
 * SDKRuntime inside each method, a token or domain change in the runtime affects the next request
 * without rebuilding this object.
 */
public class HttpRequestManager {

    /**
     * 需要降低频率
     */
    private final static String RETRY_RET_CODE[] = {
            "1701429",
            "1702429",
            "1703429",
            "170504"
    };

    /**
     * 需要重新触发授权的业务码
     */
    private final static String UNAUTHORIZED_CODE[] = {
            "1230006"
    };

    /**
     * Created lazily by getInstance. No code in this class clears it, so after the first call
     * every caller shares the same instance.
     */
    private static HttpRequestManager mHttpRequestManager;

    public static HttpRequestManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check at 99 stops a
        // thread that was waiting on the lock from creating a second instance after another thread
        // already did.
        if (mHttpRequestManager == null) {
            synchronized (HttpRequestManager.class) {
                if (mHttpRequestManager == null) {
                    mHttpRequestManager = new HttpRequestManager();
                }
            }
        }
        return mHttpRequestManager;
    }

    /**
     * @param shortCode 短码
     * @param timeout   超时时间(秒)
     * @param callback  IResponseCallback<ShortCodeToLongCodeResponse>
     */
    public void shortCodeToLongCode(String shortCode, int timeout, IResponseCallback<ShortCodeToLongCodeResponse> callback) {

        // A null or empty short code returns without touching the callback, so a caller waiting
        // only on the callback gets no signal at all.
        if (shortCode == null || shortCode.isEmpty()) {
            return;
        }

        // Unlike the other requests here, this one uses the haigeek URL from SDKRuntime rather
        // than the uws domain. The short code is spliced into the path as given, so "ABC" yields
        // <haigeekUrl>/ddc/app/deviceModel/ABC/productCode.
        String url = SDKRuntime.getInstance().getHaigeekUrl() + "/ddc/app/deviceModel/" + shortCode + "/productCode";

        // requestType 1 is the value commonHttpGetRequest uses, where commonHttpPostRequest uses
        // 2. HTTP DNS is off here, while the DeviceCenterRequestFactoryV2 calls in this class turn
        // it on. The Builder-style factories need build().execute() to finish the chain.
        new OpenPlatformRequestFactory
                .Builder()
                .requestType(1)
                .setUrl(url)
                .setCallback(new ResponseCallControl(callback))
                .setTimeout(timeout)
                .isMainThread(false)
                .httpDnsEnable(false)
                .isCallTimeout(true)
                .build().execute();
    }

    /**
     * 默认超时5秒
     *
     * @see #shortCodeToLongCode(String, int, IResponseCallback)
     */
    public void shortCodeToLongCode(String shortCode, IResponseCallback<ShortCodeToLongCodeResponse> callback) {
        // Fixes the timeout at 5 seconds and forwards everything else unchanged, including the
        // empty-code early return.
        shortCodeToLongCode(shortCode, 5, callback);
    }

    public <T> void getCreateGroupDevList(String appId, String appKey, String appClientID, String token, String deviceId, String traceID, IResponseCallback<T> packageCallback) {

        // Only a null deviceId is rejected, so an empty string is still sent. The early return
        // does not invoke packageCallback.
        if (deviceId == null) {
            return;
        }
        CreateGroupDevListRequestBean createGroupDevListRequestBean = new CreateGroupDevListRequestBean();
        createGroupDevListRequestBean.setDeviceId(deviceId);
        // The serialized body is handed to setHeader together with the service path, and the same
        // string goes to setBody. Keep these arguments in step whenever the body is edited. The
        // same pattern repeats in every DeviceCenterRequestFactory call below.
        String body = JSON.toJSONString(createGroupDevListRequestBean);
        String uwsDomain = SDKRuntime.getInstance().getUwsDomain();
        // servicePath on the next line repeats the URL's path literally, which is what
        // getTlvDeviceData7D derives with Uri.getPath. The two literals need to agree whenever the
        // endpoint changes.
        String url = "https://" + uwsDomain + "/dcs/deviceInfo/find/createGroupDevList";
        String servicePath = "/dcs/deviceInfo/find/createGroupDevList";

        // Unlike most methods here, this one takes appId, appKey, client id and token from its
        // parameters instead of SDKRuntime. The DeviceCenterRequestFactory chain ends at build(),
        // with no separate execute() call as the Builder-style factories have. The timeout is 15
        // seconds.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, servicePath, appClientID, token, traceID)
                .setCallback(new ResponseCallControl(packageCallback))
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    public <T> void getDeviceModelInfo(int timeout, String productCode, String name, String wifiMac, ICallback<TransDeviceModelInfo> packageCallback) {

        getDeviceModelInfo(timeout, "", productCode, name, wifiMac, packageCallback);
    }

    public void getDeviceModelInfo(String wifiMac, ICallback<TransDeviceModelInfo> packageCallback) {

        // Sends only the MAC, using the top of the allowed timeout range (15) and empty product
        // and self-discovery codes. Because selfDiscCode is empty, the validation in the
        // six-argument overload then requires wifiMac to be non-empty.
        getDeviceModelInfo(15, "", "", wifiMac, "", packageCallback);
    }

    /**
     * 获取型号信息
     *
     * @param timeout        超时时间，取值[5, 15]秒
     * @param productCode    产品码
     * @param wifiMac        WiFi的MAC
     * @param selfDiscCode   品类自发现码
     * @param packageCallback
     */
    public <T> void getDeviceModelInfo(int timeout, String productCode, String selfDiscCode, String wifiMac, String traceID, ICallback<TransDeviceModelInfo> packageCallback) {

        // With no callback there is nowhere to report failure, so the method only logs and returns
        // without sending anything.
        if (packageCallback == null) {
            uSDKLogger.d("getDeviceModelInfo iCallback is null");
            return;
        }

        // The bounds are inclusive: 5 and 15 pass, while 4 fails with ERR_USDK_INVALID_PARAM and
        // the reason "Parameter exception timeout is 4". The check runs before the token check, so
        // a bad timeout is reported even when no token exists.
        if (timeout < 5 || timeout > 15) {
            uSDKLogger.d("getDeviceModelInfo Parameter exception");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("Parameter exception timeout is " + timeout);
            packageCallback.onFailure(error);
            return;
        }

        // The private overload sends this token in the header. A blank token is rejected here,
        // before any request is built, with the gateway-connect error.
        String token = SDKRuntime.getInstance().getToken();
        if (StringUtil.isBlank(token)) {
            uSDKLogger.d("getDeviceModelInfo Token is null");
            packageCallback.onFailure(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }
        // At least one of selfDiscCode or wifiMac must be non-empty; productCode alone is not
        // enough. For example, productCode "X" with both others empty still fails with
        // ERR_USDK_NAME_MAC_NULL.
        if (TextUtils.isEmpty(selfDiscCode) && TextUtils.isEmpty(wifiMac)) {
            uSDKLogger.d("getDeviceModelInfo name and wifiMac is null");
            packageCallback.onFailure(ErrorConst.ERR_USDK_NAME_MAC_NULL.toError());
            return;
        }

        // The anonymous IResponseCallback argument resolves to the private overload at 287 rather
        // than recursing into this one. Its handlers turn the raw cloud response or exception into
        // either a TransDeviceModelInfo or a uSDKError on the caller's ICallback.
        getDeviceModelInfo(timeout, productCode, selfDiscCode, wifiMac, traceID, new IResponseCallback<OriginalDeviceModelInfoResponse>() {
            @Override
            public void onSuccess(OriginalDeviceModelInfoResponse originalDeviceModelInfo) {

                if (originalDeviceModelInfo != null) {
                    // Only the exact string "00000" counts as success. Any other code, including a
                    // null retCode, takes the branch at 263.
                    if ("00000".equals(originalDeviceModelInfo.getRetCode())) {

                        if (originalDeviceModelInfo.getPayload() != null) {
                            uSDKLogger.d("onSuccess to getDeviceModelInfo deviceMac = %s", wifiMac);

                            // Copies the five step texts and images from the payload into a config
                            // guide, which is attached to the result at 253.
                            TransConfigGuide transConfigGuide = new TransConfigGuide();
                            transConfigGuide.setStep1(originalDeviceModelInfo.getPayload().getStep1());
                            transConfigGuide.setStep1(originalDeviceModelInfo.getPayload().getStep1());
                            transConfigGuide.setStep1Img(originalDeviceModelInfo.getPayload().getStep1Img());
                            transConfigGuide.setStep2(originalDeviceModelInfo.getPayload().getStep2());
                            transConfigGuide.setStep2Img(originalDeviceModelInfo.getPayload().getStep2Img());
                            transConfigGuide.setStep3(originalDeviceModelInfo.getPayload().getStep3());
                            transConfigGuide.setStep3Img(originalDeviceModelInfo.getPayload().getStep3Img());
                            transConfigGuide.setStep4(originalDeviceModelInfo.getPayload().getStep4());
                            transConfigGuide.setStep4Img(originalDeviceModelInfo.getPayload().getStep4Img());
                            transConfigGuide.setStep5(originalDeviceModelInfo.getPayload().getStep5());
                            transConfigGuide.setStep5Img(originalDeviceModelInfo.getPayload().getStep5Img());

                            // A field-by-field copy from the raw payload into the public model. A
                            // new payload field reaches callers only if a matching line is added
                            // here. The payload's apptype getters feed the setAppType setters.
                            TransDeviceModelInfo transDeviceModelInfo = new TransDeviceModelInfo();
                            transDeviceModelInfo.setProductCode(originalDeviceModelInfo.getPayload().getProductCode());
                            transDeviceModelInfo.setAppTypeCode(originalDeviceModelInfo.getPayload().getApptypeCode());
                            transDeviceModelInfo.setAppTypeName(originalDeviceModelInfo.getPayload().getApptypeName());
                            transDeviceModelInfo.setBindFailed(originalDeviceModelInfo.getPayload().getBindFailed());
                            transDeviceModelInfo.setBindFailedImg(originalDeviceModelInfo.getPayload().getBindFailedImg());
                            transDeviceModelInfo.setBindSuccess(originalDeviceModelInfo.getPayload().getBindSuccess());
                            transDeviceModelInfo.setBindSuccessImg(originalDeviceModelInfo.getPayload().getBindSuccessImg());
                            transDeviceModelInfo.setBrandCode(originalDeviceModelInfo.getPayload().getBrandCode());
                            transDeviceModelInfo.setConfigMode(originalDeviceModelInfo.getPayload().getConfigMode());
                            transDeviceModelInfo.setDeviceRole(originalDeviceModelInfo.getPayload().getDeviceRole());
                            transDeviceModelInfo.setHotspotName(originalDeviceModelInfo.getPayload().getHotspotName());
                            transDeviceModelInfo.setModelCode(originalDeviceModelInfo.getPayload().getModelCode());
                            transDeviceModelInfo.setProductDesc(originalDeviceModelInfo.getPayload().getProductDesc());
                            transDeviceModelInfo.setProductImg1(originalDeviceModelInfo.getPayload().getProductImg1());
                            transDeviceModelInfo.setProductImg2(originalDeviceModelInfo.getPayload().getProductImg2());
                            transDeviceModelInfo.setSelfDiscoverySignCode(originalDeviceModelInfo.getPayload().getSelfDiscoverySignCode());
                            transDeviceModelInfo.setState(originalDeviceModelInfo.getPayload().getState());
                            transDeviceModelInfo.setTypeId(originalDeviceModelInfo.getPayload().getTypeId());
                            transDeviceModelInfo.setConfigGuide(transConfigGuide);
                            packageCallback.onSuccess(transDeviceModelInfo);
                        } else {

                            // A success code with no payload still fails, reported as
                            // ERR_USDK_CLOUD_COMMON_ERROR with a fixed reason string.
                            uSDKLogger.d("OriginalDeviceModelInfo Payload is null");
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason("OriginalDeviceModelInfo Payload is null");
                            packageCallback.onFailure(error);
                        }
                    } else {
                        uSDKLogger.d("Failed to get model information deviceMac = %s, RetCode = %s, RetInfo = %s",
                                wifiMac, originalDeviceModelInfo.getRetCode(), originalDeviceModelInfo.getRetInfo());
                        uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                        // The failure reason carries the raw retCode string rather than the
                        // retInfo text, which only goes to the log line above.
                        error.setFailureReason(originalDeviceModelInfo.getRetCode());
                        packageCallback.onFailure(error);
                    }
                } else {
                    uSDKLogger.d("originalDeviceModelInfo is null");
                    uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    error.setFailureReason("originalDeviceModelInfo is null");
                    packageCallback.onFailure(error);
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport exceptions map to ERR_USDK_NETWORK_EXCEPTION. The exception message
                // goes into the description, while the other branches use the failure reason.
                uSDKLogger.d("getDeviceModelInfo exception = %s", e.toString());
                uSDKError error = ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError();
                error.setDescription(e.getMessage());
                packageCallback.onFailure(error);
            }
        });
    }

    /**
     * Performs no validation of its own and relies on the public overload. Empty strings for
     * productCode or selfDiscCode are serialized into the bean as given.
     */
    private <T> void getDeviceModelInfo(
            final int timeout, final String productCode, final String selfDiscCode, final String wifiMac, String traceID, IResponseCallback<T> packageCallback) {

        DeviceModelInfoRequestBean deviceModelInfoRequestBean = new DeviceModelInfoRequestBean();
        deviceModelInfoRequestBean.setProductCode(productCode);
        deviceModelInfoRequestBean.setSelfDiscoveryInformationCode(selfDiscCode);
        deviceModelInfoRequestBean.setMac(wifiMac);

        String body = JSON.toJSONString(deviceModelInfoRequestBean);
        String uwsDomain = SDKRuntime.getInstance().getUwsDomain();
        String url = "https://" + uwsDomain + "/dcs/netdeviceinfo/find/deviceInfomation";
        String servicePath = "/dcs/netdeviceinfo/find/deviceInfomation";
        // Credentials are read from SDKRuntime at send time, so this overload always uses the
        // runtime's current token, not one supplied by the caller.
        String appId = SDKRuntime.getInstance().getAppId();
        String appKey = SDKRuntime.getInstance().getAppKey();
        String clientID = SDKRuntime.getInstance().getAppClientId();
        String token = SDKRuntime.getInstance().getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, servicePath, clientID, token, traceID)
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setBody(body)
                .setTimeout(timeout)
                .build();
    }

    public <T> void getDeviceStrategy(IResponseCallback<T> packageCallback) {

        // The capacity of 3 matches the three keys. strategyType asks for two strategy kinds,
        // while getDeviceStrategyV2 asks for four.
        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("appVersion", sdkRuntime.getAppVersion());
        map.put("usdkVersion", SDKManager.getInstance().getSDKVersion());
        map.put("strategyType", new String[]{"nc", "to"});

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/get/device/strategy";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        // No setTimeout is called, so whatever default the factory applies is used here. The trace
        // id is an empty string.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setBody(body)
                .build();
    }

    /**
     * The V2 builder receives only the URL, body and callback here, with no appId, appKey, client
     * id or token. Timeout is 15 seconds, HTTP DNS is on, isCallTimeout is true, and the chain
     * ends with execute().
     */
    public <T> void getDeviceStrategyV2(IResponseCallback<T> packageCallback) {

        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("appVersion", sdkRuntime.getAppVersion());
        map.put("usdkVersion", SDKManager.getInstance().getSDKVersion());
        // Adds two more strategy types to the pair in getDeviceStrategy, against the same endpoint
        // path.
        map.put("strategyType", new String[]{"nc", "to","blerssistrategy","qcrssistrategy"});

        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/get/device/strategy";
        String url = url_domain + url_path;

        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setBody(JSON.toJSONString(map))
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .isCallTimeout(true)
                .build().execute();
    }

    /**
     * Queries a single device under the key deviceId with a 5-second timeout. getTempAccessInfos
     * is the batch form and uses a different path.
     */
    public <T> void getTempAccessInfo(String deviceUuid, String traceId, IResponseCallback<T> packageCallback) {

        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("deviceId", deviceUuid);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/tencent/device/temp-access";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * The list is serialized as a JSON array under deviceIds. A null list is put into the map as
     * is, with no local check.
     */
    public <T> void getTempAccessInfos(List<String> deviceUuids, String traceId, IResponseCallback<T> packageCallback) {

        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("deviceIds", deviceUuids);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/tencent/devices/temp-access";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * 安防：获取视频AppId
     *
     * @param packageCallback
     * @param <T>
     */
    public <T> void getVideoAppID(IResponseCallback<T> packageCallback) {

        // Sends no payload. An empty string is given both as the body and as the body argument of
        // setHeader, and the trace id is empty.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/video/appId/get";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader("", url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody("")
                .build();
    }

    /**
     * 安防：获取设备 sdk 能力
     *
     * @param devId
     * @param packageCallback
     * @param <T>
     */
    public <T> void getVideoDeviceAbility(String devId, IResponseCallback<T> packageCallback) {

        // The video calls that follow share one shape: a deviceId-only body, a 5-second timeout
        // and an empty trace id. Only the path differs.
        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("deviceId", devId);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/video/device/ability";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * 安防：获取设备临时访问信息
     *
     * @param devId
     * @param packageCallback
     * @param <T>
     */
    public <T> void getVideoDeviceTempAccessInfo(String devId, IResponseCallback<T> packageCallback) {

        // Same body and settings as getVideoDeviceAbility, against the temp-access path under
        // /rcs/avm/video.
        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("deviceId", devId);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/video/device/temp-access";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * 安防：获取设备解密密钥
     *
     * @param devId
     * @param packageCallback
     * @param <T>
     */
    public <T> void getVideoDecodeSecret(String devId, IResponseCallback<T> packageCallback) {

        // Same deviceId-only body and 5-second timeout. The response passes straight to the
        // caller's callback through ResponseCallControl.
        Map<String, Object> map = new HashMap<>(3);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        map.put("deviceId", devId);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/avm/video/app/get-decode-secret-key";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * The token is read twice, once for the header at 571 and once for userToken in the body at
     * 576. Both reads come from SDKRuntime, so they match unless the token changes between the two
     * lines.
     */
    public <T> void getVideoCloudPlayablelistByDate(String devId, int timezone, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/cloud-storage/user/playableList/byDate";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(3);
        map.put("deviceId", devId);
        map.put("timezone", timezone);
        map.put("userToken", sdkRuntime.getToken());
        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * startTime and endTime are passed through unchanged, and no check here requires startTime to
     * be no later than endTime.
     */
    public <T> void getVideoCloudPlayablelistByTime(String devId, long startTime, long endTime, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/cloud-storage/user/playableList/byDateTime";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(4);
        map.put("deviceId", devId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("userToken", sdkRuntime.getToken());
        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * Adds eventTypeMask to the same fields that the byDateTime call sends. The mask is forwarded
     * as an int without interpretation.
     */
    public <T> void getVideoCloudPlayablelistByEvent(String devId, long startTime, long endTime, int eventTypeMask, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/cloud-storage/user/playableList/byEvent";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(5);
        map.put("deviceId", devId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("eventTypeMask", eventTypeMask);
        map.put("userToken", sdkRuntime.getToken());
        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * Uses the same body as the byDateTime call (deviceId, time range, userToken), differing only
     * in the path.
     */
    public <T> void getVideoCloudPlayablelistM3u8File(String devId, long startTime, long endTime, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/cloud-storage/user/playableList/getM3u8File";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(4);
        map.put("deviceId", devId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("userToken", sdkRuntime.getToken());
        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * Uses the same body shape as the M3u8 call. Whatever the server deletes for the range is
     * decided by the endpoint, with no confirmation step here.
     */
    public <T> void getVideoCloudDeleteStoragefile(String devId, long startTime, long endTime, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/cloud-storage/user/deleteStorageFile";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(4);
        map.put("deviceId", devId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("userToken", sdkRuntime.getToken());
        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setTimeout(5)
                .setBody(body)
                .build();
    }

    /**
     * 监控服务：视频封面图获取
     *
     * @param imgUrl
     * @param secretKey
     * @param callback
     */
    public void getMonitorResourceImg(String imgUrl, String secretKey, NetworkCallback<InputStream> callback) {
        // imgUrl is used whole rather than joined to the uws domain. The secretKey is sent as a
        // header, and the callback receives the raw InputStream with no ResponseCallControl
        // parsing.
        new ResourceServiceRequestFactory
                .Builder()
                .requestType(1)
                .setHeader("secretKey", secretKey)
                .setUrl(imgUrl)
                .setCallback(callback)
                .setTimeout(15)
                .build()
                .execute();
    }

    /**
     * 获取型号支持情况
     *
     * @param version
     * @param packageCallback
     * @param <T>
     */
    public <T> void getDeviceTypeInfo(String version, IResponseCallback<T> packageCallback) {

        // Sends only the version. The extra header map adds apiVersion v1 and a fixed language of
        // zh-cn, passed through the six-argument setHeader.
        Map<String, Object> param = new HashMap<>(1);
        param.put("version", version);
        String body = JSON.toJSONString(param);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlDomain = "https://" + sdkRuntime.getUwsDomain();
        String urlPath = "/dcs/device-service-2c/get/netDevice/type/info";
        String url = urlDomain + urlPath;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, String> h = new HashMap<>(2);
        h.put("apiVersion", "v1");
        h.put("language", "zh-cn");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(body, urlPath, clientID, token, "", h)
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setBody(body)
                .build();
    }

    public <T> void getDeviceUserList(List<String> deviceIdList, IResponseCallback<T> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        Map<String, Object> map = new HashMap<>(1);
        map.put("devIds", deviceIdList);

        // isShowSceneGroup follows the runtime's virtual-group setting, while isShowUserGroup is
        // always true.
        map.put("isShowSceneGroup", sdkRuntime.isGetAppVirtualGroupDevice());
        map.put("isShowUserGroup", true);

        String body = JSON.toJSONString(map);
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/get/user/device-list";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, String> h = new HashMap<>(2);
        h.put("apiVersion", "v1");
        h.put("language", "zh-cn");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .postMainThread(false)
                .setHeader(body, url_path, clientID, token, "", h)
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .build();
    }

    /**
     * 端注册：网关功能注册
     *
     * @param gatewayDevId
     * @param familyId
     * @param version
     */
    public void sceneRegister(String gatewayDevId, String familyId, String version, String traceId, StringCallback packageCallback) {

        // The StringCallback is passed straight to the factory without a ResponseCallControl
        // wrapper, so the caller gets the unparsed response. The scene methods below do the same.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/scs/edge/device/gateway-functions-register";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, Object> map = new HashMap<>(3);
        map.put("deviceId", gatewayDevId);
        map.put("familyId", familyId);
        map.put("version", version);

        String body = JSON.toJSONString(map);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    /**
     * 端注册：上报本地场景联网执行日志
     *
     * @param requestBody
     * @param packageCallback
     */
    public void sceneLogUp(String requestBody, String traceId, StringCallback packageCallback) {

        // The caller's requestBody is sent exactly as given and is also handed to setHeader. This
        // method does no serialization or validation.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/iftttscene/edge/report/edge-scene-execute-log";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(requestBody, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(requestBody)
                .setTimeout(15)
                .build();
    }

    /**
     * 端注册：获取本地场景脚本
     *
     * @param sceneId
     * @param familyId
     * @param packageCallback
     */
    public void sceneScript(String sceneId, String familyId, String traceId, StringCallback packageCallback) {

        // Builds a two-key body from the scene and family ids, with a 15-second timeout and the
        // caller's trace id.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/iftttscene/edge/get/scene-script";
        String url = url_domain + url_path;

        Map<String, Object> map = new HashMap<>(2);
        map.put("sceneId", sceneId);
        map.put("familyId", familyId);
        String body = JSON.toJSONString(map);

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    /**
     * 设备上报：上报发现设备信息
     */
    public <T> void upDevsFound(MasterDeviceDto gateway, List<SubDeviceDto> devices, String traceId, IResponseCallback<T> packageCallback) {

        // The gateway goes into the DTO's aDev slot and the discovered sub-devices into zDev. The
        // whole DTO is serialized as the body.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/channel-m2m/dev-rpt-gw/add/device/localscene-devsfound";
        String url = url_domain + url_path;

        UpDevFoundDto devFoundRequestVo = new UpDevFoundDto();
        devFoundRequestVo.setaDev(gateway);
        devFoundRequestVo.setzDev(devices);
        String body = JSON.toJSONString(devFoundRequestVo);

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    /**
     * 端注册：获取场景列表
     *
     * @param packageCallback
     */
    public void localSceneList(String gatewayId, int limit, int cursor, String traceId, StringCallback packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/iftttscene/edge/find/scene-by-gateway-device";
        String url = url_domain + url_path;

        // limit and cursor are copied into the DTO unchanged. Paging through results means calling
        // again with the next cursor the server returns.
        LocalSceneListDto bodyDto = new LocalSceneListDto();
        bodyDto.setGatewayId(gatewayId);
        bodyDto.setLimit(limit);
        bodyDto.setCursor(cursor);

        String body = JSON.toJSONString(bodyDto);

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    /**
     * 端执行场景：GW上报场景执行结果
     *
     * @param requestBody
     * @param traceId
     * @param packageCallback
     */
    public void sceneReportResult(String requestBody, String traceId, StringCallback packageCallback) {

        // The caller supplies the serialized result body. It is used unchanged for both setHeader
        // and setBody.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/iftttscene/edge/report/result";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(requestBody, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(requestBody)
                .setTimeout(15)
                .build();
    }

    /**
     * 通知uws清空此网关下的场景信息
     */
    public void sceneReset(String requestBody, String traceId, StringCallback packageCallback) {

        // Sends the caller's body to the clean endpoint with the caller's trace id and a 15-second
        // timeout.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/iftttscene/edge/gateway-device/clean";
        String url = url_domain + url_path;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(requestBody, url_path, clientID, token, traceId)
                .setCallback(packageCallback)
                .setBody(requestBody)
                .setTimeout(15)
                .build();
    }

    /**
     * 根据MAC查询产品码
     *
     * @param mac
     * @param packageCallback
     */
    public void queryProductCodeByMac(String mac, IResponseCallback<ProductCodeResponse> packageCallback) {

        // The body holds only the MAC. The extra header map carries apiVersion v1 but, unlike
        // getDeviceTypeInfo, no language.
        Map<String, Object> map = new HashMap<>(1);
        map.put("mac", mac);
        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/get/device/model-info/productcode";
        String url = url_domain + url_path;
        String appToken = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, String> header = new HashMap<>(2);
        header.put("apiVersion", "v1");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(body, url_path, clientID, appToken, "", header)
                .setCallback(new ResponseCallControl<ProductCodeResponse>(packageCallback))
                .setBody(body)
                .build();

    }

    /**
     * 查询品类信息
     *
     * @param mac
     * @param packageCallback
     */
    public void queryProductInfo(String mac, String devId, IResponseCallback<CommonStringResponse> packageCallback) {

        Map<String, Object> map = new HashMap<>(1);
        // The MAC wins when both are given. For example, mac "M" and devId "D" sends only mac.
        // When both are null the map stays empty and is serialized as it stands.
        if (mac != null) {
            map.put("mac", mac);
        } else if (devId != null) {
            map.put("deviceId", devId);
        }

        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/get/device/model-info/find/info";
        String url = url_domain + url_path;

        String appToken = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, String> header = new HashMap<>(2);
        header.put("apiVersion", "v1");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(body, url_path, clientID, appToken, "", header)
                .setCallback(new ResponseCallControl<CommonStringResponse>(packageCallback))
                .setBody(body)
                .build();
    }

    /**
     * 查询WiFi增强配网状态
     */
    public void queryWifiEnhanced(String mac, String devId, IResponseCallback<CommonIntegerResponse> packageCallback) {

        Map<String, Object> map = new HashMap<>(1);
        // Uses the same MAC-first choice as queryProductInfo. The response is read as an
        // integer-valued CommonIntegerResponse.
        if (mac != null) {
            map.put("mac", mac);
        } else if (devId != null) {
            map.put("deviceId", devId);
        }

        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlDomain = "https://" + sdkRuntime.getUwsDomain();
        String urlPath = "/dcs/device-service-2c/get/device/model-info/wifi-enhanced";
        String url = urlDomain + urlPath;

        String appToken = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, String> header = new HashMap<>(2);
        header.put("apiVersion", "v1");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(body, urlPath, clientID, appToken, "", header)
                .setCallback(new ResponseCallControl<CommonIntegerResponse>(packageCallback))
                .setBody(body)
                .build();
    }

    /**
     * 提交WiFi增强配网状态
     */
    public void submitWifiEnhanced(String mac, String devId, int wifiEnhanced, IResponseCallback<CommonResponse> packageCallback) {

        Map<String, Object> map = new HashMap<>(2);
        if (mac != null) {
            map.put("mac", mac);
        } else if (devId != null) {
            map.put("deviceId", devId);
        }

        // wifiEnhanced is always included, even when neither mac nor devId was put into the map.
        map.put("wifiEnhanced", wifiEnhanced);

        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String uwsDomain = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/update/device/model-info/wifi-enhanced";
        String url = uwsDomain + servicePath;

        String appToken = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, String> header = new HashMap<>(2);
        header.put("apiVersion", "v1");

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(body, servicePath, clientID, appToken, "", header)
                .setCallback(new ResponseCallControl<CommonResponse>(packageCallback))
                .setBody(body)
                .build();
    }

    public void queryDevBindCodeSessionKey(Map<String, Object> requestMap, final IResponseCallback<BindInfoResponse> packageCallback) {

        String body = JSON.toJSONString(requestMap);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String uwsDomain = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/get/device/binding/bindCode-sessionKey";
        String url = uwsDomain + servicePath;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        Map<String, String> h = new HashMap<>(2);
        h.put("apiVersion", "v1");
        requestMap.putAll(h);

        // Sets both callTimeout(true) and postMainThread(false), with a 15-second timeout and an
        // empty trace id.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(15)
                .setHeader(body, servicePath, clientID, token, "", h)
                .setCallback(new ResponseCallControl<>(packageCallback))
                .callTimeout(true)
                .postMainThread(false)
                .setBody(body)
                .build();
    }

    /**
     * 获取二维码以及对应的sessionKey
     */
    public void queryDevAuthSessionKey(final Map<String, Object> map, final IResponseCallback<SessionKeyResponse> packageCallback) {

        // Defaults the trace id to an empty string.
        queryDevAuthSessionKey(map, "", packageCallback);
    }

    public void queryDevAuthSessionKey(final Map<String, Object> map, String traceId,
                                       final IResponseCallback<SessionKeyResponse> packageCallback) {

        // 组建json串
        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String uwsDomain = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/get/device/binding/auth-sessionKey";
        String url = uwsDomain + servicePath;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        // Passes null as the extra header map to the six-argument setHeader, so no apiVersion
        // header is added here.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(15)
                .setHeader(body, servicePath, clientID, token, traceId, null)
                .setCallback(new ResponseCallControl<SessionKeyResponse>(packageCallback))
                .setBody(body)
                .build();
    }

    /**
     * 通过二维码获取网关绑定码
     */
    public void getBindCodeOnceByHttp(final Map<String, Object> map,
                                      final IResponseCallback<BindCodeInfoResponse> packageCallback) {

        // Defaults to an empty trace id, and the overload at 1291 then adds the 15-second timeout.
        getBindCodeOnceByHttp(map, "", packageCallback);
    }

    /**
     * 通过二维码获取网关绑定码
     */
    public void getBindCodeOnceByHttp(final Map<String, Object> map, int timeout,
                                      final IResponseCallback<BindCodeInfoResponse> packageCallback) {

        // Keeps the caller's timeout but uses an empty trace id.
        getBindCodeOnceByHttp(map, "", timeout, packageCallback);
    }

    public void getBindCodeOnceByHttp(final Map<String, Object> map, String traceId,
                                      final IResponseCallback<BindCodeInfoResponse> packageCallback) {

        // Supplies the 15-second default timeout for the trace-id overload.
        getBindCodeOnceByHttp(map, traceId, 15, packageCallback);
    }

    public void getBindCodeOnceByHttp(final Map<String, Object> map, String traceId, int timeout,
                                      final IResponseCallback<BindCodeInfoResponse> packageCallback) {

        // 组建json串
        String body = JSON.toJSONString(map);

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String uwsDomain = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/get/device/binding/bindCode";
        String url = uwsDomain + servicePath;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        // Every overload ends here. The timeout is whatever the chain supplied, and
        // callTimeout(true) with postMainThread(false) is always set.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(timeout)
                .setHeader(body, servicePath, clientID, token, traceId, null)
                .setCallback(new ResponseCallControl<BindCodeInfoResponse>(packageCallback))
                .callTimeout(true)
                .postMainThread(false)
                .setBody(body)
                .build();
    }

    /**
     * 任务状态上报
     */

    public <T> void upgradeOtaMsgReport(Map<String, Object> param, String traceId, IResponseCallback<T> packageCallback) {

        // The caller's map becomes the body as is, with no keys added. The trace id goes to
        // setHeader.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ota/v2/protected/fota/upgradeMsg/report";
        String url = url_domain + url_path;

        String body = JSON.toJSONString(param);
        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();
        String token = sdkRuntime.getToken();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(body, url_path, clientID, token, traceId)
                .setCallback(new ResponseCallControl<T>(packageCallback))
                .setBody(body)
                .setTimeout(15)
                .build();
    }

    /**
     * 是否需要重试
     *
     * @param retCode 状态码
     * @return true需要重试，false不需要
     */
    public static boolean isRetryCode(String retCode) {
        // A linear scan with Objects.equals, so a null retCode never matches and returns false.
        // For example, "1702429" returns true, while a code outside the array returns false.
        for (String code : RETRY_RET_CODE) {
            if (Objects.equals(retCode, code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否未授权
     *
     * @return true需要重新触发授权
     */
    public static boolean isUnauthorizedCode(String retCode) {
        // Works the same way as isRetryCode against the single unauthorized code, and a null code
        // returns false.
        for (String code : UNAUTHORIZED_CODE) {
            if (Objects.equals(retCode, code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean needTray(Exception e) {
        // Compares exact classes rather than using instanceof. A SocketTimeoutException or
        // ConnectException returns true, but a subclass of either returns false. A null e throws.
        return (e.getClass() == SocketTimeoutException.class || e.getClass() == ConnectException.class);
    }

    public static boolean needTray2(Exception e) {
        // Returns true for every exception and never inspects e, unlike needTray.
        return true;
    }

    /**
     * 查询固件详情
     *
     * @param packageId
     * @param callback
     */
    public void queryFWPackDetail(String deviceId, String packageId, IResponseCallback<FirmwareDetailResponse> callback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ota/v2/protected/fota/queryFWPackDetail";
        String url = url_domain + url_path;

        // The token is sent twice: in the header through setHeader and as the token field in the
        // body. packageId goes into the body as fwId.
        String token = sdkRuntime.getToken();
        Map<String, Object> map = new HashMap<>(2);
        map.put("deviceId", deviceId);
        map.put("fwId", packageId);
        map.put("token", token);
        String body = JSON.toJSONString(map);

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<>(callback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(5)
                .build();
    }

    // region 升级报告的提交

    /**
     * 提交升级信息
     *
     * @param info
     * @param callback
     */
    public void submitUpgradeStatus(UpgradeStatusReport info, IResponseCallback<CommonResponse> callback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String uwsDomain = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/channel-m2m/dev-rpt-gw/add/device/upgrade-status-new";
        String url = uwsDomain + servicePath;

        // resCode is sent in clear beside data. data is the Base64 of the UTF-8 JSON of the whole
        // report, so resCode also appears inside the encoded copy.
        Map<String, Object> map = new HashMap<>();
        map.put("resCode", info.resCode);
        String enc = Base64Util.encode(JSON.toJSONString(info).getBytes(StandardCharsets.UTF_8));
        map.put("data", enc);
        String body = JSON.toJSONString(map);

        // The trace id and device id travel as headers taken from the report itself. A null info
        // throws before any request is built.
        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", info.traceId)
                .setHeader("deviceId",info.deviceId)
                .setBody(body)
                .setCallback(new ResponseCallControl<>(callback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }

    // endregion

    /**
     * 通过当前读取到的二维码进行后续查询产品、型号等信息
     *
     * @param vo       查询参数
     * @param callback 回调
     */
    public void findDeviceInfo(FindRequestVo vo, String traceId,
                               IResponseCallback<ServiceDeviceFindResultResponse> callback) {

        // Mutates the caller's vo in place, stamping SDK type, app and SDK versions, and the
        // platform fields before serializing. The system version is the numeric API level as a
        // string, for example "33".
        vo.setSdkType("uSDK");
        vo.setAppVers(SDKRuntime.getInstance().getAppVersion());
        vo.setSdkVers(VersionManager.getInstance().getSDKVersion());
        vo.setTerminalSystemType("Android");
        vo.setTerminalSystemVer(Build.VERSION.SDK_INT + "");
        vo.setTerminalModel(Build.MODEL);
        String requestParams = JSON.toJSONString(vo);
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlDomain = "https://" + sdkRuntime.getUwsDomain();
        String urlPath = "/dcs/device-service-2c/get/device/find/info";
        String url = urlDomain + urlPath;

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();

        // Passes null for both client id and token to setHeader, so unlike most calls here no user
        // token is given to the header builder.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setTimeout(5)
                .setHeader(requestParams, urlPath, null, null, traceId, null)
                .setCallback(new ResponseCallControl<>(callback))
                .setBody(requestParams)
                .build();
    }

    /**
     * 通用的post接口
     *
     * @param servicePath 拼接在域名之后的服务路径
     * @param map         请求参数
     * @param callback    回调
     */
    public <T> void commonHttpPostRequest(String servicePath, Map<String, Object> map, boolean callTimeout,
                                          int timeout, String traceId, IResponseCallback<T> callback) {

        // A null or empty path is reported through onError when a callback exists. With no
        // callback the method simply returns.
        if (servicePath == null || servicePath.isEmpty()) {
            uSDKLogger.w("commonHttpPostRequest : url is empty.");
            if (callback != null) {
                callback.onError(new NullPointerException("Url is null."));
            }

            return;
        }

        // A negative timeout is raised to 0; for example, -3 becomes 0. What 0 means is left to
        // the factory.
        if (timeout < 0) {
            timeout = 0;
        }

        String requestParams = "";
        // A null trace id becomes an empty string before it reaches setHeader.
        if (traceId == null) {
            traceId = "";
        }

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlRoot = "https://" + sdkRuntime.getUwsDomain();
        String url = urlRoot + servicePath;
        String token = sdkRuntime.getToken();
        // A null or empty map leaves the body as "", and that empty string is given to both
        // setHeader and setBody.
        if (map != null && map.size() > 0) {
            requestParams = JSON.toJSONString(map);
        }
        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientId = sdkRuntime.getAppClientId();

        // With no callback, null is passed to setCallback, so the request is built without any
        // response adapter.
        ResponseCallControl control = callback == null ? null : new ResponseCallControl<>(callback);

        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(callTimeout)
                .setHeader(requestParams, servicePath, clientId, token, traceId)
                .setCallback(control)
                .setBody(requestParams)
                .postMainThread(false)
                .setTimeout(timeout)
                .build();
    }

    public <T> void commonHttpGetRequest(String servicePath, Map<String, Object> map, boolean callTimeout,
                                         int timeout, String traceId, IResponseCallback<T> callback) {

        // Performs the same validation, clamping and defaults as commonHttpPostRequest.
        if (servicePath == null || servicePath.isEmpty()) {
            uSDKLogger.w("commonHttpPostRequest : url is empty.");
            if (callback != null) {
                callback.onError(new NullPointerException("Url is null."));
            }

            return;
        }

        if (timeout < 0) {
            timeout = 0;
        }

        String requestParams = "";
        if (traceId == null) {
            traceId = "";
        }

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlRoot = "https://" + sdkRuntime.getUwsDomain();
        String url = urlRoot + servicePath;
        String token = sdkRuntime.getToken();
        if (map != null && map.size() > 0) {
            requestParams = JSON.toJSONString(map);
        }
        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientId = sdkRuntime.getAppClientId();

        ResponseCallControl control = callback == null ? null : new ResponseCallControl<>(callback);

        // Differs from commonHttpPostRequest only in requestType 1. The serialized map is still
        // handed to setBody and setHeader.
        DeviceCenterRequestFactory.create()
                .setRequestType(1)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(callTimeout)
                .setHeader(requestParams, servicePath, clientId, token, traceId)
                .setCallback(control)
                .setBody(requestParams)
                .postMainThread(false)
                .setTimeout(timeout)
                .build();
    }

    /**
     * 获取组网码(批量)
     *
     * @param tempIdArray 设备临时ID，空值跳过
     * @param traceId     traceId
     * @param callback    带返回值回调接口
     */
    public void getBindCodeBatch(String[] tempIdArray, String traceId, IResponseCallback<List<ServiceBindCodeResultDto>> callback) {
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlPath = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/get/device/binding/bindCode/batch";
        String url = urlPath + servicePath;

        List<TempIdInfoDto> dtoList = new ArrayList<>();
        // Null or empty temp ids are skipped. For example, {"a", "", null, "b"} sends two entries.
        // If every id is skipped an empty list is still sent, and a null array throws.
        for (String tempId : tempIdArray) {
            if (!TextUtils.isEmpty(tempId)) {
                TempIdInfoDto dto = new TempIdInfoDto();
                dto.setTempId(tempId);
                dtoList.add(dto);
            }
        }

        // The body is a bare JSON array of TempIdInfoDto objects, not an object wrapping the list.
        String requestString = JSON.toJSONString(dtoList);

        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(requestString)
                .setCallback(new ResponseCallControlV2(callback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }

    /**
     * 批量获取网关绑定结果
     *
     * @param codeArray 速码列表
     * @param traceId   traceId
     * @param callback  带返回值回调接口
     */
    public void getBindResultBatch(List<String> codeArray, String traceId, IResponseCallback<List<ServiceBindResultDto>> callback) {
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String urlPath = "https://" + sdkRuntime.getUwsDomain();
        String servicePath = "/dcs/device-service-2c/get/device/binding/status/batch";
        String url = urlPath + servicePath;

        // The code list is serialized directly as a JSON array with no filtering, unlike
        // getBindCodeBatch.
        String requestString = JSON.toJSONString(codeArray);

        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(requestString)
                .setCallback(new ResponseCallControlV2(callback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }


    public void getFOTAProgress(String deviceId, IResponseCallback<DeviceOTAProgressCheckRes> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ota/v2/protected/fota/deviceOtaProgress/query";
        String url = url_domain + url_path;
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, Object> map = new HashMap<>(1);
        map.put("deviceId", deviceId);

        String body = JSON.toJSONString(map);
        // BaseDataResponseCallback receives the DeviceOTAProgressCheckRes class so it can build
        // the typed result for packageCallback.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new BaseDataResponseCallback<>(DeviceOTAProgressCheckRes.class, packageCallback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(5)
                .build();
    }

    public void getFOTAInfo(String devId, String[] params, ICallback<DeviceVersionInfoDto> callback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-info/device/aggregate-query";
        String url = url_domain + url_path;

        // Builds a body with definedParams holding {deviceId} and expectParams as an array of
        // params. For example, params {"a", "b"} gives expectParams ["a", "b"]. A null params
        // array throws in Arrays.asList.
        JSONObject jsonObject = new JSONObject();
        JSONObject j = new JSONObject();
        JSONArray array = new JSONArray();

        j.put("deviceId", devId);
        array.addAll(Arrays.asList(params));

        jsonObject.put("definedParams", j);
        jsonObject.put("expectParams", array);

        String body = jsonObject.toJSONString();
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        // ResponseCallControlV3 takes the DeviceVersionInfoDto class and reports to a uSDK
        // ICallback rather than an IResponseCallback.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControlV3<>(DeviceVersionInfoDto.class, callback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(5)
                .build();
    }

    /**
     * 获取二维码状态信息
     *
     * @param qrcode
     * @param packageCallback
     */
    public void getQrcodeStatus(String qrcode, IResponseCallback<QRCodeStatusResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ucs/uia/get/qrcode-status";
        String url = url_domain + url_path;
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, Object> map = new HashMap<>(1);
        // The scanned QR value goes into the body under the key token. It is separate from the
        // user token sent through setHeader.
        map.put("token", qrcode);
        String body = JSON.toJSONString(map);
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(15)
                .build();
    }

    /**
     * 扫码
     *
     * @param qrcode
     * @param packageCallback
     */
    public void scanQrcode(String qrcode, IResponseCallback<CommonResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ucs/uia/scan/qrcode";
        String url = url_domain + url_path;
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, Object> map = new HashMap<>(1);
        map.put("token", qrcode);
        String body = JSON.toJSONString(map);
        // Uses the same token-keyed body and 15-second settings as getQrcodeStatus, against the
        // scan path.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(15)
                .build();
    }

    /**
     * 确认登录
     *
     * @param qrcode
     * @param packageCallback
     */
    public void confirmQrcode(String qrcode, IResponseCallback<CommonResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ucs/uia/confirm/qrcode";
        String url = url_domain + url_path;
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, Object> map = new HashMap<>(1);
        map.put("token", qrcode);
        String body = JSON.toJSONString(map);
        // The confirm step, with the same body shape as the scan call. Only the path differs.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(15)
                .build();
    }

    /**
     * 取消登录
     *
     * @param qrcode
     * @param packageCallback
     */
    public void cancelQrcode(String qrcode, IResponseCallback<CommonResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/ucs/uia/cancel/qrcode";
        String url = url_domain + url_path;
        String token = sdkRuntime.getToken();

        String appId = sdkRuntime.getAppId();
        String appKey = sdkRuntime.getAppKey();
        String clientID = sdkRuntime.getAppClientId();

        Map<String, Object> map = new HashMap<>(1);
        map.put("token", qrcode);
        String body = JSON.toJSONString(map);
        // The cancel step, with the same body shape and settings as the confirm call.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .callTimeout(true)
                .setHeader(body, url_path, clientID, token, "")
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setBody(body)
                .postMainThread(false)
                .setTimeout(15)
                .build();
    }

    /**
     * 更新mesh网络的TTL
     *
     * @param deviceId
     * @param ttl
     * @param traceId
     * @param packageCallback
     */
    public void updateMeshTTL(long deviceId, int ttl, String traceId, IResponseCallback<CommonResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/devmgr-m2m/dev-conn-mgr/update/mesh/ttl";
        String url = url_domain + url_path;

        Map<String, Object> map = new HashMap<>(3);
        // The long deviceId is sent under the key netId, and userId comes from SDKRuntime rather
        // than from the caller.
        map.put("netId", deviceId);
        map.put("ttl", ttl);
        map.put("userId", sdkRuntime.getUserId());

        String body = JSON.toJSONString(map);

        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId",traceId)
                .setBody(body)
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }

    /**
     * 根据nahui二维码查询设备
     * @param urlEncode 编码后的二维码内容
     * @param traceId
     * @param packageCallback
     */
    public void getNahuiDeviceInfoByQrcode(String urlEncode, String traceId, IResponseCallback<NahuiDevInfo> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-info/get/nahui/info";
        String url = url_domain + url_path;

        Map<String, Object> map = new HashMap<>(1);
        // The caller supplies urlEncode already encoded, and it is sent as is.
        // ResponseCallControlV2 adapts the reply with a 5-second timeout.
        map.put("urlEncode", urlEncode);

        String body = JSON.toJSONString(map);
        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId",traceId)
                .setBody(body)
                .setCallback(new ResponseCallControlV2<>(packageCallback))
                .setTimeout(5)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }

    /**
     * 同步查询设备7D数据，返回其中的message内容，失败返回null
     *
     * @param deviceId
     * @return
     */
    public String getTlvDeviceData7D(String deviceId, int timeoutSeconds) {

        // Blocks the calling thread for the whole post. It builds the signed headers itself rather
        // than using a request factory, and timeoutSeconds configures the client it creates.
        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/rcs/device/7d/query";
        String url = url_domain + url_path;

        Map<String, Object> map = new HashMap<>(1);
        map.put("deviceId", deviceId);
        String body = JSON.toJSONString(map);
        Uri uri = Uri.parse(url);

        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The signature is computed from appId, appKey, the timestamp, the exact body string and
        // the URL's path (/rcs/device/7d/query). Changing the body after this line would leave the
        // sign mismatched.
        String sign = SignUtil.getDeviceCenterSign(sdkRuntime.getAppId(), sdkRuntime.getAppKey(), timeStamp, body, uri.getPath());

        Map<String, String> headers = new HashMap<>();
        headers.put("appId", sdkRuntime.getAppId());
        headers.put("appVersion", sdkRuntime.getAppVersion());
        headers.put("apiVersion", "v1");
        headers.put("clientId", sdkRuntime.getAppClientId());
        // sequenceId appends "000010" to the millisecond timestamp; a timestamp of "123" would
        // give "123000010".
        headers.put("sequenceId", timeStamp + "000010");
        headers.put("accessToken", sdkRuntime.getToken());
        headers.put("sign", sign);
        headers.put("timestamp", timeStamp);
        headers.put("language", "zh-cn");
        headers.put("timezone", "8");
        headers.put("Content-Type", "application/json;charset=UTF-8");

        Response response = NetworkManager.getNewClient(timeoutSeconds, TimeUnit.SECONDS, false, false, false)
                .postJson(url, headers, body);
        // A null response, for whatever reason the client returns one, ends the call with null.
        if (null == response) {
            return null;
        }

        try {
            String responseStr = response.body().string();
            uSDKLogger.d("getTlvDeviceData7D devId = %s, content = %s", deviceId, responseStr);
            // The TypeReference subclass keeps the generic TypedResponse<Data7DDto> type, so the
            // parser can build the nested data object.
            TypedResponse<Data7DDto> responseData = JSON.parseObject(
                    responseStr,
                    new TypeReference<TypedResponse<Data7DDto>>() {
                    }
            );
            // Only a successful response yields data, and its message is returned. Any other
            // status falls through to return null.
            if (responseData.isSuccess()) {
                Data7DDto data = responseData.getData();
                return data.getMessage();
            }
        } catch (IOException e) {
            // A read failure is printed and swallowed, so the caller sees the same null as for a
            // failed request.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 上报状态码
     * @param deviceId
     * @param errorCode
     * @param traceId
     * @param packageCallback
     */
    public void uploadStateCode(String deviceId, String errorCode, String traceId, IResponseCallback<CommonResponse> packageCallback) {

        SDKRuntime sdkRuntime = SDKRuntime.getInstance();
        String url_domain = "https://" + sdkRuntime.getUwsDomain();
        String url_path = "/dcs/device-service-2c/upload/status-code/from-usdk";
        String url = url_domain + url_path;

        // Both fields are forwarded unchanged. The V2 builder sends them with the trace id header,
        // a 5-second timeout and HTTP DNS enabled.
        Map<String, Object> map = new HashMap<>(2);
        map.put("deviceId", deviceId);
        map.put("errorCode", errorCode);

        String body = JSON.toJSONString(map);
        new DeviceCenterRequestFactoryV2
                .Builder()
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId",traceId)
                .setBody(body)
                .setCallback(new ResponseCallControl<>(packageCallback))
                .setTimeout(5)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build().execute();
    }

}
