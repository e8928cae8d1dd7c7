/*
 * Sends token-authenticated HTTPS requests to cloud paths under the runtime's UWS domain, to read
 * a device's network quality and to issue, revoke and list device tokens. Each request method
 * checks its arguments, builds a CustomReqInfo, hands it to the account singleton's
 * sendCustomRequest, and maps the listener's success, HTTP-error and failure callbacks to
 * ErrorConst results. The first net-quality request parses the returned DTO and passes its
 * strength through correctStrength, which uses the modelEntries table, parseSoftwareVersion and
 * mapStrength, before toNetLevel bins it. Every request except the V2 one delivers results through
 * UIPoster, while V2 calls its callback directly.
 */
package app.control;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.base.json.DeviceNetQualityDto;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.control.base.json.DeviceTokenInfoList;
import com.galdarix.uhome.control.base.json.NetworkQualityInfoV2Dto;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.alarm.DeviceCallback;
import app.alarm.ErrorMessageCallback;
import app.alarm.NetworkQualityInfoV2;
import app.alarm.SignalLevel2;
import app.alarm.TokenInfoCallback;

public class DeviceNetQualityManager {

    public static final String PATH_DEVICE_NET_QUALITY = "/uds/v1/protected/{deviceId}/deviceNetQuality";

    /**
     * retCode must equal this exact string for requestDeviceToken, invalidateDeviceToken and
     * requestDeviceTokenList to report RET_USDK_OK; any other value is treated as a cloud error.
     */
    public static final String SUCCESS_CODE = "00000";

    public static final String[] SUPPORTED_NET_TYPES = new String[]{"wifi"};

    public static final String[] FIRMWARE_PREFIXES = new String[]{"H", "G", "R"};
    /**
     * Used by requestDeviceNetQualityV2, where the device id travels in a POST body instead of in
     * the URL.
     */
    public static final String PATH_NET_QUALITY_V2 = "/dcs/device-service-2c/get/device/net/quality";
    /**
     * Correction table scanned in insertion order by correctStrength. The first entry whose
     * hardwareKey and softwareType both match wins, so a later entry with the same pair never
     * takes effect. Only the constructor fills it.
     */
    public ArrayList<ModelEntry> modelEntries;
    /**
     * Token paths for issuing, revoking and listing device tokens; the first two are posted a
     * {deviceId} body, the list path an empty one.
     */
    public static final String PATH_DEVICE_AUTH = "/uds/v1/protected/dcd/auth";
    public static final String PATH_DEVICE_INVALID = "/uds/v1/protected/dcd/invalid";
    public static final String PATH_DEVICE_LIST = "/uds/v1/protected/dcd/list";


    /**
     * Each entry's hardwareKey has the form hardwareType + "_" + hardwareVers, and
     * minSoftwareVersion is a dotted version for parseSoftwareVersion. A null compatibleVersions
     * means there is no exception list. The single list built here is shared by reference between
     * the first two entries.
     */
    public DeviceNetQualityManager() {
        modelEntries = new ArrayList<>();

        ArrayList<String> compatibleSoftwareVersion = new ArrayList<>(1);
        compatibleSoftwareVersion.add("2.5.00");

        modelEntries.add(new ModelEntry("R_1.0.00", "eSDK_WIFI_AC", "2.3.30", compatibleSoftwareVersion));
        modelEntries.add(new ModelEntry("R_1.0.00", "UDISCOVERY_UWT", "2.3.30", compatibleSoftwareVersion));
        modelEntries.add(new ModelEntry("R_3.0.00", "UHOME_SUNING_AC", "2.3.13", null));
        modelEntries.add(new ModelEntry("R_3.0.00", "UHOME_SUNING_UWT", "2.3.13", null));
        modelEntries.add(new ModelEntry("R_3.0.00", "UHOME_HILINK_AC", "2.3.06", null));
        modelEntries.add(new ModelEntry("R_3.0.00", "UHOME_JOYLINK_UWT", "2.3.12", null));

    }

    /**
     * Returns the holder's shared instance; the constructor is public, so other instances with
     * their own modelEntries can still be created.
     */
    public static DeviceNetQualityManager getInstance() {
        return ManagerHolder.getInstance();
    }

    /**
     * Reports a SignalLevel2 bin plus the corrected strength, or an error code with null and 0.
     * Every outcome, including bad arguments, reaches the callback through UIPoster.
     */
    public void requestDeviceNetQuality(final Context context, String token, final String deviceId, final DeviceCallback callback) {
        if (null == context || null == token || null == deviceId) {

            // Argument errors are chosen in order: a null context takes precedence over a null
            // token, and a null deviceId with both present yields ERR_INTERNAL.
            final ErrorConst ret = (null == context) ? ErrorConst.ERR_USDK_NOT_CALL_INIT :
                    ((null == token) ? ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST : ErrorConst.ERR_INTERNAL);

            UIPoster.getInstance().post(() -> callback.onResult(ret, null, 0));
            return;
        }
        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain();
        // The raw deviceId is put into the path without encoding, so it must already be valid as a
        // URL path segment.
        String requestUrl = baseUrl + PATH_DEVICE_NET_QUALITY.replace("{deviceId}", deviceId);
        CustomReqInfo req = new CustomReqInfo();
        req.setToken(token);
        req.setUrl(requestUrl);
        req.setRequestType(HttpRequestType.GET);
        req.setBody(new HashMap<>());
        req.setHttps(true);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String body) {
                UIPoster.getInstance().post(() -> {
                    if (TextUtils.isEmpty(body)) {
                        callback.onResult(ErrorConst.ERR_INTERNAL, null, 0);
                    } else {
                        try {
                            JSONObject root = JSON.parseObject(body);
                            // Any exception while reading or converting the nested
                            // deviceNetQualityDto object, or later in the correction step, is
                            // logged by the catch below and reported as ERR_INTERNAL.
                            String deviceNetQuality = root.get("deviceNetQualityDto").toString();
                            DeviceNetQualityDto deviceNetQualityDto = JSON.parseObject(deviceNetQuality, DeviceNetQualityDto.class);
                            // An empty or absent netType gives ERR_USDK_DEVICE_NOT_GET_NETQUALITY,
                            // which differs from the "unknown" case below, which gives
                            // ERR_USDK_DEVICE_NOT_NETQUALITY.
                            if (deviceNetQualityDto == null || TextUtils.isEmpty(deviceNetQualityDto.getNetType())) {
                                callback.onResult(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY, null, 0);
                                return;
                            }
                            // process net type null or unknown
                            if (!hasValidNetType(deviceNetQualityDto)) {
                                //返回模组未上报信号强度
                                callback.onResult(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY, null, 0);
                                return;
                            }
                            // If any of the four type and version fields is null, correctStrength
                            // throws and the caller gets ERR_INTERNAL instead of a level.
                            int correctionStrength = correctStrength(deviceNetQualityDto);
                            // For example, a corrected strength of 25 lies in 21..30 and becomes
                            // MIDDLE, and 41 becomes STRONG.
                            SignalLevel2 signalLevel = toNetLevel(correctionStrength);
                            callback.onResult(ErrorConst.RET_USDK_OK, signalLevel, correctionStrength);
                        } catch (Exception e) {
                            uSDKLogger.w("requestDeviceNetQuality excp -> %s", e);
                            callback.onResult(ErrorConst.ERR_INTERNAL, null, 0);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                // HTTP errors and service failures both collapse to ERR_USDK_CLOUD_COMMON_ERROR,
                // and the RespCommonModel details are dropped.
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
                });
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
                });
            }
        });
    }

    /**
     * Returns false only when netType equals "unknown" in any letter case. A null DTO or null
     * netType throws rather than returning false, so callers must rule those out first, as
     * requestDeviceNetQuality does.
     */
    public final boolean hasValidNetType(DeviceNetQualityDto deviceNetQuality) throws Exception {
        if (deviceNetQuality == null) {
            throw new Exception("null deviceNetQualityDto");
        }
        String netType = deviceNetQuality.getNetType();
        if (netType == null) {
            throw new Exception("null deviceNetQualityDto item");
        }
        return !netType.equalsIgnoreCase("unknown");
    }


    /**
     * Returns the DTO's strength, passing it through mapStrength only for R-prefixed hardware
     * whose firmware qualifies. A null in any of the four fields throws, even for non-R hardware.
     * Example: hardwareType "R", hardwareVers "1.0.00" and softwareType "eSDK_WIFI_AC" select the
     * first entry. Then softwareVers "2.3.20" (2003020) is below 2.3.30 (2003030) and is
     * corrected. "2.5.00" is at or above the minimum but listed, so it is corrected too. "2.4.00"
     * is neither and keeps its raw value.
     */
    public final int correctStrength(DeviceNetQualityDto deviceNetQuality) throws Exception {
        if (deviceNetQuality == null) {
            throw new Exception("null deviceNetQualityDto");
        }
        String hardwareType = deviceNetQuality.getHardwareType();
        String softwareType = deviceNetQuality.getSoftwareType();
        String softwareVers = deviceNetQuality.getSoftwareVers();
        String hardwareVers = deviceNetQuality.getHardwareVers();
        if (hardwareType == null || softwareType == null || softwareVers == null || hardwareVers == null) {
            throw new Exception("null deviceNetQualityDto item");
        }
        // check the hardwareType 
        boolean needCorrectChecking = hardwareType.startsWith("R");

        if (!needCorrectChecking) {
            return deviceNetQuality.getStrength();
        }
        // firmware version correction checking 
        ModelEntry selectEntry = null;
        for (ModelEntry modelEntry : modelEntries) {
            // The comparison is case-sensitive and exact, so "r" or a differently padded version
            // such as "1.0.0" will not match "1.0.00".
            if (modelEntry.hardwareKey.equals(hardwareType + "_" + hardwareVers)
                    && modelEntry.softwareType.equals(softwareType)) {
                selectEntry = modelEntry;
                break;
            }

        }
        if (selectEntry == null) {
            return deviceNetQuality.getStrength();
        }
        long modelSoftwareVersion = parseSoftwareVersion(softwareVers);
        // True only when the entry has an exception list and the device version is not below the
        // minimum. A version that cannot be parsed throws out of the method.
        boolean containVersion = selectEntry.compatibleVersions != null && !((modelSoftwareVersion < parseSoftwareVersion(selectEntry.minSoftwareVersion)));
        boolean found = false;
        if (containVersion) {
            for (String item : selectEntry.compatibleVersions) {
                if (item.equals(softwareVers)) {
                    found = true;
                    break;
                }
            }
        }
        // Correction applies when the firmware is older than the minimum, or when it is a listed
        // version at or above it. Entries with a null list are corrected only in the first case.
        if ((modelSoftwareVersion < parseSoftwareVersion(selectEntry.minSoftwareVersion))
                || (containVersion && found)) {
            int correctStrength = mapStrength(deviceNetQuality.getStrength());
            uSDKLogger.d("correctionStrength effect %d to %d", deviceNetQuality.getStrength(), correctStrength);
            return correctStrength;
        }

        return deviceNetQuality.getStrength();
    }

    /**
     * Packs a dotted version into one number, three decimal digits per segment, with the last
     * segment least significant, so versions compare numerically. Example: "2.3.30" gives 30 +
     * 3*1000 + 2*1000000 = 2003030, and "2.5.00" gives 2005000. Null or empty input yields 0,
     * which is below every real version. A non-numeric or empty segment makes Long.parseLong throw
     * NumberFormatException. A segment of 1000 or more spills into the next place, so "1.1000"
     * equals "2.0".
     */
    public final long parseSoftwareVersion(String softwareVers) throws Exception {
        if (TextUtils.isEmpty(softwareVers)) {
            return 0;
        }
        long feature = 1;
        long version = 0;
        String[] items = softwareVers.split("\\.");
        // Reached only when splitting leaves no segments, as for an input made only of dots.
        if (items.length == 0) {
            throw new Exception("split softwareVers fail!!!");
        }
        for (int i = items.length - 1; i >= 0; --i) {
            version += Long.parseLong(items[i]) * feature;
            feature *= 1000l;
        }
        return version;
    }

    /**
     * One row of the correction table, with public mutable fields; the list is stored by
     * reference. Being a non-static inner class, it can only be created through a manager
     * instance.
     */
    public class ModelEntry {
        public String hardwareKey;
        public String softwareType;
        public String minSoftwareVersion;
        public ArrayList<String> compatibleVersions;

        public ModelEntry(String hardwareKey, String softwareType, String minSoftwareVersion, ArrayList<String> compatibleVersions) {
            this.hardwareKey = hardwareKey;
            this.softwareType = softwareType;
            this.minSoftwareVersion = minSoftwareVersion;
            this.compatibleVersions = compatibleVersions;
        }
    }

    /**
     * First computes s = ((strength - 140) * 0.7 + 95) * 1.111. Below 42 the result is 4. From 42
     * to under 52 it maps linearly from 5 toward 20 via (s - 42) * 1.5 + 5. From 52 upward it is s
     * - 33. The cast truncates toward zero. Examples: 100 gives 67 * 1.111 = 74.44, so 41; 80
     * gives 58.88, so 25; 60 gives 43.33, so 6; 40 gives 27.78, so 4.
     */
    public final int mapStrength(int strength) {
        double intermediateStrength = (strength - 140) * (double) 0.7 + 95;
        intermediateStrength *= 1.111;
        double finalStrength = 0;

        if (intermediateStrength < 42) {
            finalStrength = 4;
        } else if (intermediateStrength >= 42 && intermediateStrength < 52) {
            finalStrength = (intermediateStrength - 42) * (double) 3 / 2 + 5;
        } else if (intermediateStrength >= 52 && intermediateStrength < 64) {
            finalStrength = intermediateStrength - 33;
        } else if (intermediateStrength >= 64) {
            finalStrength = intermediateStrength - 33;
        }

        return (int) finalStrength;
    }

    /**
     * Upper bounds are inclusive: up to 20 is WEAK, 21..30 MIDDLE, 31..40 GOOD, and above 40
     * STRONG. Negative values count as WEAK.
     */
    public final SignalLevel2 toNetLevel(int signalStrength) {
        if (signalStrength <= 20) return SignalLevel2.WEAK;
        if (signalStrength <= 30) return SignalLevel2.MIDDLE;
        if (signalStrength <= 40) return SignalLevel2.GOOD;
        return SignalLevel2.STRONG;
    }

    /**
     * Java initializes this class, and so builds the manager, once on first use, and
     * class-initialization locking ensures concurrent first callers see a single construction.
     */
    public static class ManagerHolder {
        public static DeviceNetQualityManager instance = new DeviceNetQualityManager();

        public static DeviceNetQualityManager getInstance() {
            return instance;
        }
    }


    /**
     * Variant that POSTs the device id and returns the full NetworkQualityInfoV2 built from the
     * response payload, with no strength correction or level binning. Callbacks are invoked
     * directly, on the caller's thread for bad arguments and on the listener's thread otherwise,
     * never through UIPoster.
     */
    public void requestDeviceNetQualityV2(final Context context, String token, final String deviceId,
                                          final ICallback<NetworkQualityInfoV2> callback) {
        if (null == context || null == token || null == deviceId) {

            // Uses the same argument-to-error precedence as requestDeviceNetQuality, but the
            // result is delivered as a uSDKError via onFailure.
            final ErrorConst ret = (null == context) ? ErrorConst.ERR_USDK_NOT_CALL_INIT :
                    ((null == token) ? ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST : ErrorConst.ERR_INTERNAL);

            callback.onFailure(ret.toError());
            return;
        }
        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain() + PATH_NET_QUALITY_V2;
        Map<String, Object> tempMap = new HashMap<>(1);
        tempMap.put("deviceId", deviceId);
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl(baseUrl);
        req.setToken(token);
        req.setBody(tempMap);
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        // This is the only request here that sets a timeout.
        req.setTimeout(5L);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String body) {
                if (TextUtils.isEmpty(body)) {
                    uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                    error.setFailureReason("http resp is empty");
                    callback.onFailure(error);
                    return;
                }
                try {
                    JSONObject root = JSON.parseObject(body);
                    // The quality data is read as a string under payload and parsed again into
                    // NetworkQualityInfoV2Dto. A null result maps to
                    // ERR_USDK_DEVICE_NOT_GET_NETQUALITY, while any exception becomes ERR_INTERNAL
                    // carrying the exception message.
                    String deviceNetQuality = root.getString("payload");
                    NetworkQualityInfoV2Dto deviceNetQualityDto = JSON.parseObject(deviceNetQuality, NetworkQualityInfoV2Dto.class);

                    if (null == deviceNetQualityDto) {
                        callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY.toError());
                        return;
                    }
                    callback.onSuccess(new NetworkQualityInfoV2(deviceNetQualityDto));
                } catch (Exception e) {
                    uSDKLogger.w("requestDeviceNetQuality excp -> %s", e);
                    uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                    error.setFailureReason(e.getMessage());
                    callback.onFailure(error);
                }
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {

                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                // The failure reason is retCode and retInfo joined by "<->", so callers can see
                // the cloud's own code beneath the common error.
                error.setFailureReason(respCommonModel.getRetCode() + "<->" + respCommonModel.getRetInfo());
                callback.onFailure(error);
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {

                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setFailureReason(respCommonModel.getRetCode() + "<->" + respCommonModel.getRetInfo());
                callback.onFailure(error);
            }
        });

    }

    /**
     * 向云端请求deviceToken
     *
     * @param context  上下文
     * @param token    账号token
     * @param deviceId 设备id
     */
    public void requestDeviceToken(final Context context, String token, String deviceId, ErrorMessageCallback callback) {
        // Unlike the net-quality calls, any null argument reports ERR_INTERNAL together with an
        // empty token.
        if (null == context || null == token || null == deviceId) {
            UIPoster.getInstance().post(() -> callback.onResult(ErrorConst.ERR_INTERNAL, ""));
            return;
        }
        // When retCode is SUCCESS_CODE the callback receives the body's deviceToken field;
        // otherwise it gets an empty string with an error code.
        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain() + PATH_DEVICE_AUTH;
        CustomReqInfo req = new CustomReqInfo();
        req.setToken(token);
        req.setUrl(baseUrl);
        req.setRequestType(HttpRequestType.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        req.setBody(body);
        req.setHttps(true);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String body) {

                UIPoster.getInstance().post(() -> {
                    if (TextUtils.isEmpty(body)) {
                        callback.onResult(ErrorConst.ERR_INTERNAL, "");
                    } else {
                        try {
                            JSONObject root = JSON.parseObject(body);
                            // Any retCode other than SUCCESS_CODE is a cloud error, and the whole
                            // body is logged.
                            String retCode = root.getString("retCode");
                            if (retCode.equals(SUCCESS_CODE)) {
                                String deviceToken = root.getString("deviceToken");
                                callback.onResult(ErrorConst.RET_USDK_OK, deviceToken);
                            } else {
                                uSDKLogger.e("requestDeviceToken error<%s>", root.toString());
                                callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
                            }
                        } catch (Exception e) {
                            uSDKLogger.w("requestDeviceToken excp -> %s", e);
                            callback.onResult(ErrorConst.ERR_INTERNAL, "");
                        }
                    }
                });
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                // Both transport callbacks log the response model before reporting
                // ERR_USDK_CLOUD_COMMON_ERROR with an empty token.
                uSDKLogger.e("requestDeviceToken onHttpError<%s>", respCommonModel.toString());
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
                });
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                uSDKLogger.e("requestDeviceToken onResponseFailed<%s>", respCommonModel.toString());
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
                });
            }
        });
    }

    /**
     * 向云端请求回收deviceToken
     *
     * @param context  上下文
     * @param token    账号token
     * @param deviceId 设备id
     */
    public void invalidateDeviceToken(final Context context, String token, String deviceId, ISimpleCallback callback) {
        // Any null argument reports ERR_INTERNAL through UIPoster, as in requestDeviceToken.
        if (null == context || null == token || null == deviceId) {
            UIPoster.getInstance().post(() -> callback.onCallback(ErrorConst.ERR_INTERNAL));
            return;
        }
        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain() + PATH_DEVICE_INVALID;
        CustomReqInfo req = new CustomReqInfo();
        req.setToken(token);
        req.setUrl(baseUrl);
        req.setRequestType(HttpRequestType.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        req.setBody(body);
        req.setHttps(true);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String body) {
                UIPoster.getInstance().post(() -> {
                    if (TextUtils.isEmpty(body)) {
                        callback.onCallback(ErrorConst.ERR_INTERNAL);
                    } else {
                        try {
                            JSONObject root = JSON.parseObject(body);
                            String retCode = root.getString("retCode");
                            // From a success body only SUCCESS_CODE counts; D00020 is accepted as
                            // success only when it arrives through onResponseFailed.
                            if (retCode.equals(SUCCESS_CODE)) {
                                callback.onCallback(ErrorConst.RET_USDK_OK);
                            } else {
                                callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                            }
                        } catch (Exception e) {
                            uSDKLogger.w("requestInvalidDeviceToken excp -> %s", e);
                            callback.onCallback(ErrorConst.ERR_INTERNAL);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                uSDKLogger.e("requestInvalidDeviceToken onHttpError<%s>", respCommonModel.toString());
                UIPoster.getInstance().post(() -> callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR));
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                // retCode is read on the listener's thread before posting, and the comparison runs
                // later inside the posted runnable.
                String retCode = respCommonModel.getRetCode();
                uSDKLogger.e("requestInvalidDeviceToken onResponseFailed<%s>", respCommonModel.toString());
                UIPoster.getInstance().post(() -> {
                    if (retCode.equals("D00020")) {
                        // 返回码 D00020 也按成功处理
                        callback.onCallback(ErrorConst.RET_USDK_OK);
                    } else {
                        callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                    }
                });
            }
        });
    }

    /**
     * 向云端请求DeviceToken列表
     *
     * @param context  上下文
     * @param token    账号token
     * @param callback 回调
     */
    public void requestDeviceTokenList(final Context context, String token, TokenInfoCallback callback) {
        // No deviceId is needed. A null context or token reports ERR_USDK_INVALID_PARAM, unlike
        // the ERR_INTERNAL used by the other token calls.
        if (null == context || null == token) {
            UIPoster.getInstance().post(() -> callback.onResult(ErrorConst.ERR_USDK_INVALID_PARAM, null));
            return;
        }
        uSDKLogger.i("requestDeviceTokenList");
        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain() + PATH_DEVICE_LIST;
        CustomReqInfo req = new CustomReqInfo();
        req.setToken(token);
        req.setUrl(baseUrl);
        req.setRequestType(HttpRequestType.POST);
        req.setBody(new HashMap<>());
        req.setHttps(true);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String body) {
                UIPoster.getInstance().post(() -> {
                    if (TextUtils.isEmpty(body)) {
                        callback.onResult(ErrorConst.ERR_INTERNAL, null);
                    } else {
                        try {
                            // The whole body is mapped onto DeviceTokenInfoList, and its token
                            // array is passed on only when retCode equals SUCCESS_CODE.
                            DeviceTokenInfoList deviceTokenInfoList = JSON.parseObject(body, DeviceTokenInfoList.class);
                            DeviceTokenInfo[] arrays = deviceTokenInfoList.getTokenList();
                            String retCode = deviceTokenInfoList.getRetCode();
                            if (retCode.equals(SUCCESS_CODE)) {
                                callback.onResult(ErrorConst.RET_USDK_OK, arrays);
                            } else {
                                callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
                            }
                        } catch (Exception e) {
                            uSDKLogger.w("requestDeviceTokenInfoList excp -> %s", e);
                            callback.onResult(ErrorConst.ERR_INTERNAL, null);
                        }
                    }
                });
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                // HTTP errors and failures both report ERR_USDK_CLOUD_COMMON_ERROR with a null
                // array, without logging.
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
                });
            }

            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                UIPoster.getInstance().post(() -> {
                    callback.onResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
                });
            }
        });
    }
}
