/*
 * Checks the local router through its HTTP API, pairs this client with it, and then discovers,
 * adds or lists devices for it, reporting every result asynchronously through callbacks.
 * checkWiFiEnvironment reads router info, requires version 1.4 or later, stores the router MAC in
 * DataStore and hands off to checkIsBind. If no secret is stored for that MAC, bind fetches a
 * local token and iotBind exchanges it for a client secret, which is persisted. Each of the three
 * device operations reruns this whole check first, then posts a JSON body to the call endpoint
 * signed with an MD5 of the body plus the stored secret, using the router MAC as dev_id.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_INTERNAL;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_NOT_SUPPORT;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_ROUTER_VERSION_TOO_LOW;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.getErrorConstById;

/**
 * 方案族Service
 * 1、进程启动，检查环境
 * 1.1 router信息，版本下限，其他信息获取
 * 1.2 client是否绑定了router
 * 1.2.1 router未绑定，进行绑定
 * 1.2.2 router已绑定，信息保存
 * <p>
 * 提供服务
 * 1、查询设备Mac，返回结果
 * 2、配置设备加入HiWiFi
 * 3、列出加入HiWiFi的Device Mac
 */
public class HiWifiService {

    private static final String MAC = "mac";
    private static final String SSID = "ssid";
    private static final String LIST = "list";
    private static final String CODE = "code";
    private static final String MSG = "msg";
    private static final String APP_ID = "app_id";
    private static final String APP_NAME = "app_name";
    private static final String CLIENT_ID = "client_id";
    private static final String CLIENT_SECRET = "client_secret";
    private static final String TIMESTAMP = "timestamp";
    private static final String SIGNATURE = "signature";
    private static final String IOT_LOCAL_TOKEN = "iot_local_token";
    private static final String VERSION = "version";
    private static final String DATA = "data";
    private static final String METHOD = "method";
    private static final String VENDOR = "vendor";
    private static final String MACS = "macs";
    private static final String METHOD_ADD = "device.iot.add";
    private static final String METHOD_LIST = "device.iot.list";
    private static final String METHOD_DISCOVER = "device.iot.discover";
    private static final String ARGUMENTS = "arguments";
    private static final String VENDOR_HAIER = "haier";

    /**
     * One client with a 15-second timeout, shared by every request in this class.
     */
    private NetworkManager mNetworkManager;

    private static class SingletonFactory {

        private static HiWifiService sInstance = new HiWifiService();
    }

    public interface CheckCallBack {
        void onCallBack(boolean isOk, ErrorConst code);
    }

    public interface ScanCallBack {
        void onCallBack(List<HiWifiDeviceInfo> deviceList);
    }

    public static HiWifiService getInstance() {
        return HiWifiService.SingletonFactory.sInstance;
    }

    private HiWifiService() {

        mNetworkManager = NetworkManager.getNewClient(15, TimeUnit.SECONDS, false);
        // Runs once when the singleton is first created; its callback only logs, so the result
        // just warms DataStore with the MAC and secret.
        checkWiFiEnvironment(
                (isOk, code) -> uSDKLogger.d("HiWifiService Router Support -> (%s)", isOk)
        );
    }

    /**
     * 检查WiFi情况
     */
    private void checkWiFiEnvironment(CheckCallBack callBack) {

        StringBuilder url = new StringBuilder("https://client.openapi.hiwifi.com/router_info?local=1");

        mNetworkManager.get(url.toString(), null, new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.i("checkWiFiEnvironment error , onError !" + e);
                callBack.onCallBack(false, ERR_INTERNAL);
            }

            @Override
            public void onResponse(Response response, String resp) {
                if (TextUtils.isEmpty(resp)) {
                    uSDKLogger.i("checkWiFiEnvironment error , response is null or empty!");
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }
                uSDKLogger.i("checkWiFiEnvironment get response <%s>!", resp);
                HiWifiResp hwResp = null;
                try {
                    hwResp = JSON.parseObject(resp, HiWifiResp.class);
                } catch (Exception e) {
                    uSDKLogger.w("checkWiFiEnvironment excp -> %s", e);
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }
                // A parse failure was handled above, so any non-zero top-level code here means the
                // router rejected the info request.
                if (hwResp.getCode() != 0) {
                    uSDKLogger.i("checkWiFiEnvironment error code : %d", hwResp.getCode());
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }
                // The router payload arrives as a nested JSON string and is parsed a second time
                // to read its fields.
                String appData = hwResp.getAppData();

                JSONObject object = JSON.parseObject(appData);
                String version = object.getString(VERSION);

                // Version is checked before the MAC, so an old router reports the version error
                // even when its MAC is also missing.
                if(!checkRouterVersionIsOk(version)){
                    uSDKLogger.i("checkWiFiEnvironment error,router version not support <v:%s>!", version);
                    callBack.onCallBack(false, ERR_USDK_ROUTER_VERSION_TOO_LOW);
                    return;
                }
                String mac = object.getString(MAC);
                if (TextUtils.isEmpty(mac)) {
                    uSDKLogger.i("checkWiFiEnvironment error,router mac not found !");
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }
                // Must come before checkIsBind, since the secret lookup and the later dev_id both
                // use this stored MAC.
                DataStore.getInstance().setSearchedMac(mac);

                checkIsBind(callBack);
            }
        });
    }

    /**
     * 检查是否绑定
     */
    private void checkIsBind(CheckCallBack callBack) {
        // The variable holds the stored client secret, not the client id; a non-empty value means
        // this router MAC is already paired, so both bind requests are skipped.
        String clientId = DataStore.getInstance().getClientSecret();
        uSDKLogger.i("checkIsBind, get clientSecret is %s", TextUtils.isEmpty(clientId) ? "empty" : "present");
        if (!TextUtils.isEmpty(clientId)) {
            uSDKLogger.i("This router already Bind .");
            // On success the code argument is passed along, but the callers in this class read it
            // only when isOk is false.
            callBack.onCallBack(true, ERR_INTERNAL);
        } else {
            bind(callBack);
        }
    }

    /**
     * Builds the form fields for the pairing POST; the timestamp is read once so the same value
     * goes into the timestamp field and into the signature.
     */
    private Map<String, String> packageBindBody(String iot_local_token, String mac) {
        long tempCurrent = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put(CLIENT_ID, DataStore.getInstance().getClientId());
        params.put(IOT_LOCAL_TOKEN, iot_local_token);
        params.put(MAC, mac);
        params.put(APP_NAME, DataStore.getInstance().getAppName());
        params.put(TIMESTAMP, String.valueOf(tempCurrent));
        // The app secret is passed as the salt argument and the client id as the third argument of
        // the signing helper.
        params.put(SIGNATURE, signatureSHA(tempCurrent, DataStore.getInstance().getAppSecret(), DataStore.getInstance().getClientId()));
        return params;
    }

    private void bind(CheckCallBack callBack) {
        StringBuilder url = new StringBuilder("https://client.openapi.hiwifi.com/generate_iot_local_token?local=1");

        mNetworkManager.get(url.toString(), null, new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                callBack.onCallBack(false, ERR_INTERNAL);
                uSDKLogger.i("bind error , onError !" + e);
            }

            @Override
            public void onResponse(Response response, String resp) {
                if (TextUtils.isEmpty(resp)) {
                    callBack.onCallBack(false, ERR_INTERNAL);
                    uSDKLogger.i("bind error , response is null or empty!");
                    return;
                }
                uSDKLogger.i("bind get response <%s>!", resp);

                // The body is parsed into the common response type; its top-level code must be 0
                // before the payload is read.
                HiWifiResp hwResp = JSON.parseObject(resp, HiWifiResp.class);
                if (hwResp.getCode() != 0) {
                    uSDKLogger.i("bind error code : %d", hwResp.getCode());
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }
                String appdata = hwResp.getAppData();
                JSONObject bindResp = JSON.parseObject(appdata);
                if (null == bindResp) {
                    callBack.onCallBack(false, ERR_INTERNAL);
                    uSDKLogger.i("bind error, get appData is null!");
                    return;
                }
                String iot_local_token = bindResp.getString(IOT_LOCAL_TOKEN);
                String mac = bindResp.getString(MAC);

                // The token and MAC sent for pairing come from this response, not from the MAC
                // stored during the environment check.
                iotBind(packageBindBody(iot_local_token, mac), callBack);
            }
        });
    }

    private void iotBind(Map<String, String> params, CheckCallBack callBack) {

        StringBuilder url = new StringBuilder("https://m.hiwifi.com/api/Open/IotLocalBind");

        // Sent as a form POST rather than JSON, unlike the device calls.
        mNetworkManager.post(url.toString(), null, params, new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                callBack.onCallBack(false, ERR_INTERNAL);
                uSDKLogger.i("iotBind error , onError !" + e);
            }

            @Override
            public void onResponse(Response response, String resp) {
                if (TextUtils.isEmpty(resp)) {
                    callBack.onCallBack(false, ERR_INTERNAL);
                    uSDKLogger.i("iotBind error , response is null or empty!");
                    return;
                }
                uSDKLogger.i("iotBind get response!");

                JSONObject object = JSON.parseObject(resp);

                // This endpoint returns a flat JSON object, so its code and secret are read
                // directly rather than through a nested payload.
                if (object.getInteger(CODE) != 0) {
                    uSDKLogger.i("iotBind error, msg <%s>!", object.getString(MSG));
                    callBack.onCallBack(false, ERR_INTERNAL);
                    return;
                }

                String key = object.getString(CLIENT_SECRET);

                // Stores the secret under the current router MAC; an empty value removes any entry
                // instead, and the check then reports failure.
                DataStore.getInstance().setClientSecret(key);
                callBack.onCallBack(!TextUtils.isEmpty(key), ERR_INTERNAL);
            }
        });
    }

    /**
     * 设备发现
     *
     * @param callBack 结果回调
     */
    public void discoverDevice(ScanCallBack callBack) {
        // Any failed check yields an empty list, so a caller cannot tell an error apart from a
        // router with no matching devices.
        checkWiFiEnvironment(
                (isOk, resultCode) -> {
                    if (isOk) {
                        doDiscoverDevice(callBack);
                    } else {
                        callBack.onCallBack(new ArrayList<>(0));
                    }
                }
        );
    }

    private void doDiscoverDevice(ScanCallBack callBack) {
        // This one list is handed back on every path, so an exception partway through the loop
        // returns only the entries added before it.
        List<HiWifiDeviceInfo> mList = new ArrayList<>();

        StringBuilder url = new StringBuilder("https://client.openapi.hiwifi.com/v1/call?");
        JSONObject body = new JSONObject();
        body.put(METHOD, METHOD_DISCOVER);
        body.put(APP_ID, DataStore.getInstance().getAppId());
        body.put(CLIENT_ID, DataStore.getInstance().getClientId());
        JSONObject data = new JSONObject();
        data.put(VENDOR, VENDOR_HAIER);
        body.put(DATA, data);

        // The signature covers the exact serialized body that is sent, so body must not change
        // between these two toString calls.
        url.append(String.format(Locale.getDefault(), "dev_id=%s&sign=%s", DataStore.getInstance().getSearchedMac(), signatureMD5(body.toString())));
        mNetworkManager.postJson(url.toString(), null, body.toString(), new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                callBack.onCallBack(mList);
            }

            @Override
            public void onResponse(Response response, String resp) {
                try {
                    uSDKLogger.i("discoverDevice get data: %s", resp);

                    HiWifiResp hwResp = JSON.parseObject(resp, HiWifiResp.class);

                    // Any of these three app codes clears the stored secret, so the next
                    // environment check runs the full bind again before returning an empty list.
                    if((hwResp.getAppCode() == 100005) ||(hwResp.getAppCode() == 100012) ||(hwResp.getAppCode() == 100015)){
                        DataStore.getInstance().setClientSecret(null);
                        callBack.onCallBack(mList);
                        return;
                    }

                    JSONObject object = JSON.parseObject(hwResp.getAppData());
                    JSONArray list = object.getJSONArray(LIST);

                    for (int i = 0; i < list.size(); ++i) {
                        JSONObject obj = list.getJSONObject(i);
                        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a
                        // missing mac or ssid throws and falls into the catch below.
                        String mac = obj.getString(MAC).replaceAll(":", "");
                        String ssid = obj.getString(SSID);
                        // Only entries whose SSID ends in "z" are kept; for example "dev_01z"
                        // passes and "dev_01" is skipped.
                        if (!TextUtils.isEmpty(mac) && ssid.endsWith("z")) {
                            mList.add(new HiWifiDeviceInfo(mac, ssid));
                        }
                    }
                    callBack.onCallBack(mList);
                } catch (Exception e) {
                    uSDKLogger.w("doDiscoverDevice excp -> %s", e);
                    callBack.onCallBack(mList);
                }
            }
        });
    }

    /**
     * 配置设备的Mac到HiWiFi
     *
     * @param macList  mac信息
     * @param callBack 结果回调
     */
    public void configDeviceToHiWifi(List<String> macList, ISimpleCallback callBack) {

        checkWiFiEnvironment(
                (isOk, resultCode) -> {
                    if (isOk) {
                        doConfigDeviceToHiWifi(macList, callBack);
                    } else {
                        // Passes the check's own error code through, unlike listHiWifiDevice,
                        // which always reports not-supported on failure.
                        callBack.onCallback(resultCode);
                    }
                }
        );
    }

    private void doConfigDeviceToHiWifi(List<String> macList, ISimpleCallback callBack) {

        StringBuilder url = new StringBuilder("https://client.openapi.hiwifi.com/v1/call?");

        JSONObject body = new JSONObject();
        body.put(METHOD, METHOD_ADD);
        body.put(APP_ID, DataStore.getInstance().getAppId());
        body.put(CLIENT_ID, DataStore.getInstance().getClientId());
        JSONObject data = new JSONObject();
        data.put(VENDOR, VENDOR_HAIER);
        JSONObject arguments = new JSONObject();
        // Copies the caller's list into a fresh ArrayList before it is wrapped as the JSON array
        // of MACs.
        JSONArray macs = new JSONArray(new ArrayList(macList));
        arguments.put(MACS, macs);
        data.put(ARGUMENTS, arguments);
        body.put(DATA, data);

        url.append(String.format(Locale.getDefault(), "dev_id=%s&sign=%s", DataStore.getInstance().getSearchedMac(), signatureMD5(body.toString())));
        mNetworkManager.postJson(url.toString(), null, body.toString(), new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                callBack.onCallback(ERR_INTERNAL);
            }

            @Override
            public void onResponse(Response response, String resp) {
                try {
                    uSDKLogger.i("configDeviceToHiWifi get data: %s", resp);
                    HiWifiResp hiWifiResp = JSON.parseObject(resp, HiWifiResp.class);
                    // The router's top-level code is mapped straight to an SDK error constant;
                    // only network errors or parse failures become ERR_INTERNAL.
                    callBack.onCallback(getErrorConstById(hiWifiResp.getCode()));
                } catch (Exception e) {
                    callBack.onCallback(ERR_INTERNAL);
                }
            }
        });
    }

    /**
     * 列出Mac已加入的Mac列表
     *
     * @param callBack 结果回调
     */
    public void listHiWifiDevice(ISimpleCallback callBack) {

        checkWiFiEnvironment(
                (isOk, resultCode) -> {
                    if (isOk) {
                        doListHiWifiDevice(callBack);
                    } else {
                        callBack.onCallback(ERR_USDK_NOT_SUPPORT);
                    }
                }
        );
    }

    private void doListHiWifiDevice(ISimpleCallback callBack) {
        StringBuilder url = new StringBuilder("https://client.openapi.hiwifi.com/v1/call?");
        JSONObject body = new JSONObject();
        body.put(METHOD, METHOD_LIST);
        body.put(APP_ID, DataStore.getInstance().getAppId());
        body.put(CLIENT_ID, DataStore.getInstance().getClientId());
        JSONObject data = new JSONObject();
        data.put(VENDOR, VENDOR_HAIER);
        body.put(DATA, data);

        url.append(String.format(Locale.getDefault(), "dev_id=%s&sign=%s", DataStore.getInstance().getSearchedMac(), signatureMD5(body.toString())));
        mNetworkManager.postJson(url.toString(), null, body.toString(), new StringCallback() {
            @Override
            public void onError(Response response, Exception e) {
                callBack.onCallback(ERR_INTERNAL);
            }

            @Override
            public void onResponse(Response response, String resp) {
                try {
                    uSDKLogger.i("listHiWifiDevice get data: %s", resp);
                    HiWifiResp hiWifiResp = JSON.parseObject(resp, HiWifiResp.class);
                    callBack.onCallback(getErrorConstById(hiWifiResp.getCode()));
                } catch (Exception e) {
                    callBack.onCallback(ERR_INTERNAL);
                }
            }
        });
    }

    /**
     * 转换版本号
     */
    private int convertRouterVersion(String version) {
        String[] data = version.split("\\.");
        return Integer.parseInt(data[0].concat(data[1]));
    }

    /**
     * 版本检测
     */
    private boolean checkRouterVersionIsOk(String version) {
        // Compares major then minor: "2.0" passes, "1.4.2" passes, "1.3" fails. It expects at
        // least two numeric dot-separated parts.
        String[] subVersions = version.split("\\.");
        uSDKLogger.d("checkRouterVersionIsOk subVersions : <%s> <%s>",
                subVersions[0], subVersions[1]);

        if (Integer.parseInt(subVersions[0]) > 1) {
            return true;
        } else if (Integer.parseInt(subVersions[0]) == 1 &&
                Integer.parseInt(subVersions[1]) >= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 微硬访问加密
     */
    private String signatureMD5(String body) {
        // Prefixes the body with "call" and appends the secret stored for the current router MAC,
        // then hashes the whole string with MD5.
        return Encrypt.md5("call" + body + DataStore.getInstance().getClientSecret());
    }

    /**
     * 信令加密
     */
    private String signatureSHA(long tempCurrent, String timeSalt, String appId) {
        // Example with timestamp 1700000012345: the first loop reads digits right to left starting
        // at the second-to-last one, giving 43210; the second reads the last four digits reversed,
        // giving 5432. 43210*5432/2 = 117358360, and 1700000012345 minus that is 1699882653985.
        // That number is concatenated with the salt and the third argument, then hashed with
        // SHA-1. The timestamp must have at least six digits.
        long timeTemp = 0;
        long salt = 0;
        String str = String.valueOf(tempCurrent);
        int length = str.length();
        for (int i = 0; i < 5; i++) {
            timeTemp = timeTemp * 10 + Long.parseLong(String.valueOf(str.charAt(length - i - 2)));
        }
        for (int i = 0; i < 4; i++) {
            salt = salt * 10 + Long.parseLong(String.valueOf(str.charAt(length - i - 1)));
        }
        // Multiplication and division bind first, and the subtraction is done in long arithmetic;
        // the following + operators then concatenate strings.
        return Encrypt.sha1(tempCurrent - timeTemp * salt / 2 + timeSalt + appId);
    }
}
