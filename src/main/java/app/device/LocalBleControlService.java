/*
 * Controls Bluetooth-connected local devices through one shared service instance. Each public
 * method checks its inputs and the device found by getDevice, fills a request object, attaches
 * mSDKBaseNativeService as the native sender and hands it to MessageCommunication, BusinessCenter
 * or a base-class helper. Replies come back asynchronously and are turned into uSDKError values
 * that CallbackCaller or the given callback delivers. History fetch, history cancel and raw data
 * need the device to be READY or CONNECTED first, as checkDeviceReady requires. A router
 * credential change is started with updateRouterSsidPassword and closed with
 * endUpdateRouterSsidPassword.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.BeginUpdateRouterSsidPasswordReq;
import com.galdarix.uhome.control.base.json.req.DeviceAuthenticationReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceUnbindNotifyReq;
import com.galdarix.uhome.control.base.json.req.EndUpdateRouterSsidPasswordReq;
import com.galdarix.uhome.control.base.json.resp.DeviceUnbindNotifyResp;
import com.galdarix.uhome.control.local.json.req.CancelGetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.GetBleHistoryReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.base.utils.SighMark;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.AbsControlDevice;
import app.alarm.NetworkQualityInfo;
import softap.parse.DeviceIdUtils;
import app.localdevice.LocalBLEDevice;

public class LocalBleControlService extends OtaApiBase {

    @Override
    public String getModuleName() {
        // This value is written into the module field of the requests built here;
        // updateRouterSsidPassword and notifyUnbind write the same literal directly.
        return "ble";
    }

    /**
     * Every caller gets the one instance held by InstanceHolder, so device lookups and the native
     * sender are shared across all callers.
     */
    public static LocalBleControlService getInstance() {
        return LocalBleControlService.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialised; Java class initialisation runs once, so
         * only one instance is ever created even under concurrent first access.
         */
        public static final LocalBleControlService instance = new LocalBleControlService();

        public static LocalBleControlService getInstance() {
            return instance;
        }
    }

    @Override
    public boolean isModuleStarted() {
        return true;
    }

    /**
     * 直连设备连接方法
     *
     * @param deviceId            : 设备id
     * @param bleDeviceId
     * @param uplusId             ：realDeviceId
     * @param protocolType        : 协议
     * @param securityVersion     : 加密版本
     * @param propertiesLoaded    : 属性是否全部加载
     * @param isAuxConfigCapable: 辅配是否可用
     * @param protVers
     * @param sessionKey
     * @param randomNumber
     * @param isBound
     * @param hasUplusId
     * @param traceId
     * @param onLineStatus
     * @param productCode
     * @param securityKey
     * @param callback
     * @param configVer
     * @param configStatus
     * @param deployDeviceName
     */
    public void connectDevice3(final String deviceId, final String bleDeviceId, final String uplusId,
                               final ProtocolType protocolType, final String securityVersion, boolean propertiesLoaded,
                               int isAuxConfigCapable, final String protVers, final String sessionKey,
                               final String randomNumber, final String configVer, final boolean isBound,
                               int configStatus, final boolean hasUplusId, final String traceId, final String productCode, String securityKey, String deployDeviceName, int onLineStatus, String powerWifiConType, ISimpleCallback callback) {
        // Validation order matters: module state, then device lookup, then protocol type. Each
        // failure reports through the callback and returns before any device state is changed.
        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("connect a not find device<id=%s>!!", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (protocolType == null) {
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
            return;
        }

        // Set only after all checks pass, so a rejected connect leaves the device's loaded flag
        // untouched.
        device.setPropertiesLoaded(propertiesLoaded);

        // A missing token is sent as an empty string; every optional string below follows the same
        // null-to-empty rule so the request never carries null.
        String token = SDKRuntime.getInstance().getToken();
        if (token == null) {
            token = "";
        }

        uSDKLogger.d("LocalBLEControlService connectDevice(%s,%s,%s) configVer:%s isBound:%s configStatus:%s.", deviceId, uplusId, bleDeviceId, configVer, isBound, configStatus);
        DeviceConnectReq req = new DeviceConnectReq();
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setMacAddress("");
        req.setBleDevId(bleDeviceId);
        req.setIp("");
        req.setPort(0);
        // Mesh channels take precedence: a mesh device gives 3 even if its accessory Wi-Fi flag is
        // 1. Otherwise accessoryWifi 1 gives 1 and any other value gives 2.
        req.setDeviceType(DeviceChannel.isBleMesh(device.getChannel()) ? 3 : (device.getAccessoryWifi() == 1) ? 1 : 2);
        req.setProtocol(protocolType.name());
        req.setToken(token);
        if (securityVersion == null) {
            req.setSecurityVersion("");
        } else {
            req.setSecurityVersion(securityVersion);
        }
        req.setSharedPort(0);
        req.setNativeSender(mSDKBaseNativeService);
        req.setIsAuxConfigCapability(isAuxConfigCapable);
        req.setProtVers(protVers == null ? "" : protVers);

        req.setTraceId(traceId == null ? "" : traceId);

        // Unlike the neighbouring strings, securityKey and powerWifiConType are passed as given,
        // without null-to-empty conversion.
        req.setSecurityKey(securityKey);

        req.setUwtOnBleTT(onLineStatus);
        req.setDataFormat(powerWifiConType);

        // Only config versions accepted by supportsWithoutWifi can take the session-key path. All
        // other versions use the same plain settings as a bound device.
        if (DeviceIdUtils.supportsWithoutWifi(configVer)) {
            // Example: isBound true with configStatus 2 is the normal path (no session key, random
            // 0); isBound true with configStatus 1, or isBound false, takes the session-key
            // branch.
            boolean isNormalProcess = (isBound && configStatus != 1);
            if (isNormalProcess) {
                req.setUplusId(uplusId == null ? "" : uplusId);
                req.setSessionKey("");
                req.setRandomNumber(0);
            } else {
                // In the session-key branch the id is blanked unless hasUplusId is set, even when
                // uplusId is non-null.
                if (!hasUplusId) {
                    req.setUplusId("");
                } else {
                    req.setUplusId(uplusId == null ? "" : uplusId);
                }
                req.setSessionKey(sessionKey == null ? "" : sessionKey);
                // The random number arrives as a string and is converted with SDKUtils.convert2Int
                // before being sent as an int.
                req.setRandomNumber(SDKUtils.convert2Int(randomNumber));
            }
        } else {
            req.setUplusId(uplusId == null ? "" : uplusId);
            req.setSessionKey("");
            req.setRandomNumber(0);
        }

        req.setProductCode(productCode == null ? "" : productCode);
        // Sending and the final callback are handled by the base-class connectDevice using the
        // request built above.
        connectDevice(device, req, callback);
    }

    /**
     * 直连设备断开连接方法
     *
     * @param deviceId : 设备id
     */
    public void disconnectDevice(String deviceId, ISimpleCallback callback) {
        // An empty or null id is rejected before lookup, so getDevice is never called with it.
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("disconnect a empty param deviceId %s", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // When the module is not started no request is sent. The device is only marked
        // disconnected locally and the caller gets success.
        if (!isModuleStarted()) {
            device.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalBLEControlService disConnectDevice(%s)", deviceId);
        DeviceDisconnectReq req = new DeviceDisconnectReq();
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setNativeSender(mSDKBaseNativeService);
        disconnectDevice(device, req, callback);
    }

    @Override
    public void queryDeviceState(String deviceId, ISimpleCallback callback) {

    }

    @Override
    public void queryNetworkQuality(String deviceId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {
        // Always fails with a not-supported error; no request is sent.
        CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
    }

    @Override
    public String getNetworkType() {
        // The result depends only on whether Bluetooth is enabled at call time, not on any device.
        if (BluetoothUtils.isBluetoothIsEnable())
            return "3";
        return "0";
    }

    /**
     * 是否需要获取其它信息
     */
    @Override
    public boolean shouldGetExtInfo(AbsControlDevice device) {
        // Returns false for null, for an OTA in progress on protocol version "4", and for
        // production test mode. Otherwise the base class decides.
        if (device == null) {
            uSDKLogger.w("LocalBLE" + "ControlService getAllProperty abort device null!");
            return false;
        }
        // The cast assumes every device held by this service is a LocalBLEDevice.
        LocalBLEDevice bleDevice = (LocalBLEDevice) device;
        if (bleDevice.isOtaInProgress()) {
            // An OTA on any protocol version other than "4" does not block the fetch here and
            // falls through to the later checks.
            if (StringUtil.equals(bleDevice.getProtocolVers(), "4")) {
                uSDKLogger.w("LocalBLE" + "ControlService getAllProperty abort when ota!");
                return false;
            }
        }

        if (bleDevice.isProdTestMode2()) {
            uSDKLogger.w("LocalBLE" + "ControlService getAllProperty abort when production test mode!");
            return false;
        }

        return super.shouldGetExtInfo(device);
    }

    /**
     * Returns the phone's current 2.4 GHz channel only when the phone is connected to the given
     * SSID. It returns 0 when the runtime has no context, when no SSID is read, when the names
     * differ, or when NetUtil reports -1.
     */
    public static int getWifi24GChannel(String wifiSSID) {
        Context appContext = SDKRuntime.getInstance().getContext();
        if (null == appContext) {
            //USDK未启动
            return 0;
        }
        String wifiName = NetUtil.getCurrentSSID(appContext);
        if (StringUtil.isNullOrBlank(wifiName)) {
            //未连接Wifi/
            return 0;
        }
        // StringUtil.equals compares the requested name with the live one, so a null wifiSSID does
        // not match a connected network.
        if (StringUtil.equals(wifiSSID, wifiName)) {
            int channel = NetUtil.getWifi24GChannel(appContext);
            if (channel != -1) {
                return channel;
            }
        }
        return 0;
    }

    /**
     * Zero power values become -1, and every other value passes through unchanged. Example: 0
     * gives -1, 18 gives 18.
     */
    public final int mapPowerValue(int value) {
        return (value == 0) ? -1 : value;
    }

    public void updateRouterSsidPassword(final String ssid,
                                         final String password,
                                         String bssid,
                                         String accessoryId,
                                         String realDeviceId,
                                         int timeout,
                                         String securityKey,
                                         String configSchema,
                                         String priority,
                                         String domain,
                                         int httpPort,
                                         String country,
                                         String routerSsidAndPasswordRules,
                                         final ICallback<Void> cb) {
        // The token is read as-is here, unlike connectDevice3, which converts null to an empty
        // string.
        String token = SDKRuntime.getInstance().getToken();
        long timestamp = System.currentTimeMillis();
        // A fresh unsigned 32-bit bind code and the current time are generated for every call.
        long bindCode = SDKUtils.getUnsigned32();

        // The port is appended only when a domain is given. Example: domain "host" and port 80
        // give "host:80"; an empty domain gives "" and the port is ignored.
        String httpDomain = !TextUtils.isEmpty(domain) ? domain + ":" + httpPort : "";
        bssid = TextUtils.isEmpty(bssid) ? "" : bssid;
        BeginUpdateRouterSsidPasswordReq req = new BeginUpdateRouterSsidPasswordReq();
        // Building the request is wrapped as a whole, so any exception thrown while filling it is
        // reported as invalid-param and nothing is sent.
        try {
            req.setModule("ble");
            req.setDevId(accessoryId);
            req.setBleDevId(realDeviceId);
            req.setSsid(ssid);
            req.setPassword(password);
            req.setBssid(bssid);
            req.setTimeout(timeout);
            // A null or non-numeric configSchema makes parseInt throw, which ends in the
            // invalid-param failure above.
            req.setCfgVer(Integer.parseInt(configSchema));
            req.setBindCode(bindCode);
            req.setToken(token);
            req.setTraceId("");
            req.setDomain(httpDomain);
            req.setCountry(country);
            req.setCountryV2(country);
            req.setIdentify(SDKRuntime.getInstance().getIdentify());
            req.setTimestamp(timestamp);
            req.setDeviceType(1);
            req.setIsReconnection(1);
            req.setProtocol(securityKey);
            req.setUplusId(priority);
            req.setDataFormat(routerSsidAndPasswordRules);
            req.setNativeSender(mSDKBaseNativeService);
            // Sends 0 unless the phone is currently on this same SSID; see getWifi24GChannel.
            req.setWifiChannel(getWifi24GChannel(ssid));
            // May add transmit-power fields and a force flag from the stored device info; if that
            // info is missing the request is sent without them.
            fillPowerInfo(accessoryId, req);
        } catch (Exception e) {
            uSDKLogger.d("updateRouterSSISPassword Exception e = %s", e.toString());
            CallbackCaller.failure(cb, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // The same timeout bounds both the device-side operation field and the wait for the reply.
        MessageCommunication.newInstance().sendRequest(req, timeout, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(cb, null);
            } else {
                // A timeout reply is reported to the caller as a device-connect failure, and every
                // other error is passed through unchanged.
                CallbackCaller.failure(cb, error.sameAs(ErrorConst.ERR_USDK_TIMEOUT) ? ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError() : error);
            }
        });
    }

    /**
     * Returns without changes when the device info, its configurable info or a valid power info is
     * missing. Otherwise it picks one of two power profiles, or neither, and always sets the force
     * flag and pushes a mark.
     */
    public final void fillPowerInfo(String id, BeginUpdateRouterSsidPasswordReq beginUpdateRouterSSIDPWReq) {

        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(id);
        if (null == deviceInfo) {
            return;
        }
        ConfigurableDeviceInfo configurableDeviceInfo = deviceInfo.getConfigurableInfo();

        if (null == configurableDeviceInfo) {
            return;
        }

        DevicePowerInfo powerInfo = configurableDeviceInfo.getDevicePowerInfo();

        if (null != powerInfo && powerInfo.isValid()) {
            uSDKLogger.d("fillPowerInfo: powerInfo is valid so set to ConfigDeviceByBleReq apLevel<%d> powerInfo<%s>", configurableDeviceInfo.getApLevel(), powerInfo.toString());
            int forcedMark = -1;
            // The first branch needs an apLevel below -76 and enhanced ability, and uses the
            // maximum powers. Example: apLevel -80 with enhanced ability sets the max powers and
            // forcedMark 1.
            if (configurableDeviceInfo.getApLevel() < -76
                    && powerInfo.isWifiEnhancedAbility()) {
                //WIFI强度小于用最大值
                beginUpdateRouterSSIDPWReq.setTx13DftPwr(mapPowerValue(powerInfo.getChannel13FactoryPower()));
                beginUpdateRouterSSIDPWReq.setTx13TgtPwr(mapPowerValue(powerInfo.getChannel13MaxPower()));
                beginUpdateRouterSSIDPWReq.setTxN13DftPwr(mapPowerValue(powerInfo.getNonChannel13FactoryPower()));
                beginUpdateRouterSSIDPWReq.setTxN13TgtPwr(mapPowerValue(powerInfo.getNonChannel13MaxPower()));

                // With the max-power profile the force flag is always 1.
                forcedMark = 1;
            } else if (powerInfo.getNonChannel13SetPower() > 0
                    && powerInfo.isWifiEnhancedAbility()) {
                //仅当阈值大于0时有效
                //WIFI强度大于阈值用设定值
                beginUpdateRouterSSIDPWReq.setTx13DftPwr(mapPowerValue(powerInfo.getChannel13FactoryPower()));
                beginUpdateRouterSSIDPWReq.setTx13TgtPwr(mapPowerValue(powerInfo.getChannel13SetPower()));
                beginUpdateRouterSSIDPWReq.setTxN13DftPwr(mapPowerValue(powerInfo.getNonChannel13FactoryPower()));
                beginUpdateRouterSSIDPWReq.setTxN13TgtPwr(mapPowerValue(powerInfo.getNonChannel13SetPower()));

                // The set-power profile needs a non-channel-13 set power above 0 and enhanced
                // ability. It takes its force flag from the stored forced-exec value. Example:
                // apLevel -60, set power 15 and forced-exec 0 set the powers and end with isForce
                // -1.
                forcedMark = powerInfo.getForcedExec();
            }

            // When neither branch ran, forcedMark stays -1, so isForce is -1 and no power fields
            // are set. A 0 from forced-exec is also sent as -1.
            beginUpdateRouterSSIDPWReq.setIsForce(forcedMark == 0 ? -1 : forcedMark);
            // The mark is stored per device id and is true only when the force flag is exactly 1.
            SighMark.pushMarkWithString(id, forcedMark == 1);
        }

    }

    /**
     * 结束修改路由器ssid password
     *
     * @param deviceId     : 设备Id
     * @param bleDeviceId
     * @param cb           : 回调（成功失败）
     */
    public void endUpdateRouterSsidPassword(final String deviceId, String bleDeviceId, final ICallback<Void> cb) {
        EndUpdateRouterSsidPasswordReq req = new EndUpdateRouterSsidPasswordReq();
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setBleDevId(bleDeviceId);
        req.setNativeSender(mSDKBaseNativeService);
        // Uses a fixed 15 timeout and, unlike the begin call, passes a timeout error through as-is
        // instead of mapping it to a connect failure.
        MessageCommunication.newInstance().sendRequest(req, 15, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(cb, null);
            } else {
                CallbackCaller.failure(cb, error);
            }
        });
    }

    @Override
    public uSDKError checkDeviceReady(AbsControlDevice device) {
        // A null device counts as an internal error rather than not-found, so callers that pass
        // the raw getDevice result get ERR_INTERNAL for an unknown id.
        if (device == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }
        // Only READY and CONNECTED are accepted; every other status gives not-connected.
        if (!(device.getStatus() == DeviceStatus.STATUS_READY
                || device.getStatus() == DeviceStatus.STATUS_CONNECTED)) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }
        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * 获取device发送命令
     *
     * @param deviceId         : 设备id
     * @param uplusId          : realDeviceId
     * @param msgSN            : 消息标识
     * @param domain           : 域
     * @param arguments        : 参数
     * @param rendCommand      : 是否带命令头
     * @param trace
     * @param cb               ： 操作返回结果
     */
    @Override
    public void executeOperationForResult(String deviceId, String uplusId, List<Integer> msgSN, String domain, List<? extends DeviceArgument> arguments, int rendCommand, Trace trace, String type, ICallback<String> cb) {
        // Delegates to the base-class helper with this service's native sender, and the string
        // result reaches cb from there.
        doExecuteOperationForResult(mSDKBaseNativeService, deviceId, uplusId, msgSN, domain, arguments, 5, trace, type, cb);
    }

    /**
     * 获取device发送命令
     *
     * @param deviceId         : 设备id
     * @param uplusId          : realDeviceId
     * @param msgSN            : 消息标识
     * @param domain           : 域
     * @param arguments        : 参数
     * @param rendCommand      : 是否带命令头
     * @param trace
     * @param cb               ： 操作返回结果
     */
    @Override
    public void executeOperation(String deviceId, String uplusId, List<Integer> msgSN, String domain, List<? extends DeviceArgument> arguments, int rendCommand, Trace trace, String type, ICallback<Void> cb) {
        // Delegates to the base-class helper with the caller's values and this service's native
        // sender.
        doExecuteOperation(mSDKBaseNativeService, deviceId, uplusId, msgSN, domain, arguments, rendCommand, trace, type, cb);
    }

    /**
     * 写属性
     *
     * @param deviceId     : 设备id
     * @param uplusId      : realDeviceId
     * @param msgSN        : 消息标识
     * @param domain       : 域
     * @param argument     : 参数
     * @param shareBinding
     * @param trace
     * @param cb           : 写属性返回结果
     */
    @Override
    public void writeAttribute(String deviceId, String uplusId, List<Integer> msgSN, String domain, String argument, int shareBinding, Trace trace, ICallback<Void> cb) {
        // Writing is done by the base-class helper, with this service's native sender added as the
        // first argument.
        writeDeviceAttribute(mSDKBaseNativeService, deviceId, uplusId, msgSN, domain, argument, shareBinding, trace, cb);
    }

    /**
     * 读属性
     *
     * @param deviceId     : 设备id
     * @param uplusId      : realDeviceId
     * @param msgSequence  : 消息标识
     * @param domain       : 域
     * @param shareBinding
     * @param trace
     * @param cb           : 读属性返回结果
     */
    @Override
    public void readAttribute(String deviceId, String uplusId, List<Integer> msgSequence, String domain, int shareBinding, Trace trace, ICallback<String> cb) {
        // Reading is done by the base-class helper, and the string result is delivered to cb.
        readDeviceAttribute(mSDKBaseNativeService, deviceId, uplusId, msgSequence, domain, shareBinding, trace, cb);
    }

    /**
     * 发送rawData命令
     *
     * @param deviceId : 设备id
     * @param rawBytes : 命令
     */
    public void sendRawData(String deviceId, byte[] rawBytes, SimpleCallback simpleCallback) {
        // Unlike the other methods, results here go straight to simpleCallback, which must not be
        // null.
        LocalBLEDevice device = (LocalBLEDevice) getDevice(deviceId);
        if (device == null) {
            simpleCallback.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }
        // Raw data is accepted only in production test mode; a device in normal mode is rejected
        // before its readiness is checked.
        if (!device.isProdTestMode2()) {
            simpleCallback.onCallback(ErrorConst.ERR_USDK_PROD_TEST_MODE_ILLEGAL.toError());
            return;
        }
        uSDKError uSDKError;
        // The configurable info is read without a null check, so the device info must carry it at
        // this point.
        ConfigurableDeviceInfo configurableDeviceInfo = device.getUHomeDeviceInfo().getConfigurableInfo();
        // In test mode the config status must also be 1; any other status is rejected.
        if (device.isProdTestMode2() && configurableDeviceInfo.getConfigStatus() != 1) {
            simpleCallback.onCallback(ErrorConst.ERR_USDK_PROD_TEST_MODE_ILLEGAL.toError());
            return;
        }
        uSDKError = checkDeviceReady(device);
        if (!uSDKError.sameAs(ErrorConst.RET_USDK_OK)) {
            simpleCallback.onCallback(uSDKError);
            return;
        }
        // Sent through the base-class transparent-transmission helper, and the reply is converted
        // with resp2ErrorNew before reaching the callback.
        sendTtCommand(deviceId, "", 0, 8194, rawBytes,
                ttResp -> simpleCallback.onCallback(ErrorUtil.resp2ErrorNew(ttResp)));
    }

    /**
     * Fire-and-forget: there is no caller callback, and the reply is only logged.
     */
    public void authenticateDevice(String deviceId, String thresHold5, String thresHold24) {
        DeviceAuthenticationReq req = new DeviceAuthenticationReq();
        req.setDevId(deviceId);
        req.setDeviceRSSIThreshold(thresHold5);
        req.setDataFormat(thresHold24);
        req.setNativeSender(mSDKBaseNativeService);
        MessageCommunication.newInstance().sendRequest(req, 15, resp -> uSDKLogger.e("onDeviceAuthentication resp: %s", resp.toString()));
    }

    /**
     * The reply is read as a DeviceUnbindNotifyResp, and its result is delivered on a background
     * task after a 500 ms delay.
     */
    public void notifyUnbind(String deviceId, final SimpleCallback onceSimpleCallback) {
        DeviceUnbindNotifyReq req = new DeviceUnbindNotifyReq();
        req.setModule("ble");
        req.setDevId(deviceId);
        // The device-side timeout of 2 is shorter than the 5 used for the reply wait, so the
        // device gives up before the send does.
        req.setTimeout(2);
        req.setNativeSender(mSDKBaseNativeService);
        BusinessCenter.newInstance().sendRequest(req, 5, resp -> {
            DeviceUnbindNotifyResp unbindResp = (DeviceUnbindNotifyResp) resp;
            uSDKAsyncTask.execute(() -> {
                // A null callback is allowed here; the reply is then dropped after the delay.
                if (onceSimpleCallback != null) {
                    onceSimpleCallback.onCallback(ErrorUtil.resp2ErrorNew(unbindResp));
                }
            }, 500, TimeUnit.MILLISECONDS);
        });
    }

    public void getBleHistory(String deviceId, ICallback<Void> cb) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(cb, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            CallbackCaller.failure(cb, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The lookup result goes straight to checkDeviceReady, which turns a null device into an
        // internal error.
        AbsControlDevice device = getDevice(deviceId);
        uSDKError error = checkDeviceReady(device);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackCaller.failure(cb, error);
            return;
        }

        GetBleHistoryReq req = new GetBleHistoryReq();
        // The same 15 is used for the device-side timeout field and for the reply wait.
        int timeout = 15;
        req.setNativeSender(mSDKBaseNativeService);
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setTraceId("");
        req.setTimeout(timeout);

        // On success the callback receives null, because the request only starts the history
        // transfer.
        MessageCommunication.newInstance().sendRequest(req, timeout, resp -> {
            uSDKError error12 = ErrorUtil.resp2Error(resp);
            if (error12.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(cb, null);
            } else {
                CallbackCaller.failure(cb, error12);
            }
        });
    }

    public void cancelBleHistory(String deviceId, ICallback<Void> cb) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(cb, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            CallbackCaller.failure(cb, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The guards match getBleHistory: module state, non-empty id, then device readiness.
        AbsControlDevice device = getDevice(deviceId);
        uSDKError error = checkDeviceReady(device);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            CallbackCaller.failure(cb, error);
            return;
        }

        CancelGetBleHistoryReq req = new CancelGetBleHistoryReq();
        int timeout = 15;
        req.setNativeSender(mSDKBaseNativeService);
        req.setDevId(deviceId);
        req.setModule(getModuleName());
        req.setTraceId("");
        req.setTimeout(timeout);
        // Success and failure are reported in the same way as in getBleHistory.
        MessageCommunication.newInstance().sendRequest(req, timeout, resp -> {
            uSDKError error1 = ErrorUtil.resp2Error(resp);
            if (error1.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(cb, null);
            } else {
                CallbackCaller.failure(cb, error1);
            }
        });
    }

    @Override
    public int getDefaultTimeout() {
        // This service reports 60 as its default timeout.
        return 60;
    }

    @Override
    public int getProtocolMode() {
        // This service reports the fixed protocol mode 5.
        return 5;
    }
}
