/*
 * Runs a soft-AP binding flow for one device. startBind creates a BindSession through
 * prepareBindTask and then runs sendConfigAndBind on a background task. That method polls the
 * device for its config info while the phone is on the device hotspot, checks the reported UplusId
 * and chooses a bind path from the device's reported mode. bindDeviceWithConfig fills the shared
 * deviceConfig, pushes it to the device with retries and reconnects Wi-Fi. It then binds through a
 * cellular binder, waits for local discovery, or binds through DeviceFinder or the cloud binding
 * manager. The bindSession, deviceConfig, lastBindState and traceNode fields carry state between
 * these steps and the state callbacks, so deviceConfig and bindSession must be set before any bind
 * path runs.
 */
package com.galdarix.uhome.usdk.bind;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.config.entity.ConfigResult;
import com.galdarix.uhome.control.cloud.handler.CloudStateCallback;
import com.galdarix.uhome.control.cloud.handler.DeviceStateNotifier;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.CallResult;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.entity.DeviceWithError;

import app.bind.BaseDeviceBinder;
import app.bind.BindErrorFilter;
import app.bind.DeviceBindingManager;
import app.bind.WeakBindCallback;
import app.cloud.DeviceSdkFacade;
import app.mesh.callback.DeviceConfigInfo;
import app.mesh.callback.DeviceConfigManager;
import app.discovery.NetworkSearchService;
import app.config.pair.BindStatus2;
import app.config.pair.DeviceConfigPair;
import report.BindSession;
import app.report.DeviceFinder;
import app.report.ErrorMapper;
import device.timeout.Timeoutable;

import java.util.List;

/**
 * Serves at once as the binder, as a cloud device-state listener (added in startBind and removed
 * in release) and as an error filter whose replacement error comes from lastBindState.
 */
public class SoftApBindTask extends BaseDeviceBinder implements CloudStateCallback,
    BindErrorFilter {

    /**
     * Compared with deviceConfig.getMode() in sendConfigAndBind. Mode 3 always goes to
     * bindWithBindInfo, and mode 2 in v2 mode goes to legacyBindCallback. Any other mode goes to
     * legacyBind.
     */
    public static final int CONFIG_MODE_LOCAL = 2;
    public static final int CONFIG_MODE_CLOUD = 3;

    /**
     * Trace node chained through the config-info and config steps. Each TraceFactory call returns
     * the next node, which replaces this one, and fetchConfigInfo and retryConfigDevice read it.
     */
    public TraceNode traceNode;
    /**
     * 配置信息
     */
    public SoftApBindInfo bindInfo;
    /**
     * 设备配置
     */
    public DeviceConfigInfo deviceConfig;
    /**
     * 绑定回调
     */
    public WeakBindCallback bindCallback;
    /**
     * Last SSID read by isConnectedToIotSsid. onBindError reports it when the error says the phone
     * is not on the IoT SSID.
     */
    public String currentSsid;
    /**
     * Set from the device's lastErr after config succeeds and again on every state change.
     * filterError maps it to a replacement error, and the session's config pair carries it.
     */
    public BindStatus2 lastBindState;
    /**
     * Created anew by each prepareBindTask call. While it is running, a second prepare is refused.
     */
    public BindSession bindSession;
    /**
     * BSSID captured in prepareBind. onBindError traces it as the id when the error code is
     * nonzero.
     */
    public String currentBssid;
    /**
     * True from the constructor. When it is false, the token check, progress posts and bind code
     * are skipped, and the run ends with the local-find result.
     */
    public boolean v2Mode;


    /**
     * Draws the bind code once per task from SDKUtils.getUnsigned32. In v2 mode it is sent to the
     * device, and it is used in the cloud bind and status queries.
     */
    public SoftApBindTask(SoftApBindInfo softApConfigInfo) {
        super(softApConfigInfo);
        setBindCode(SDKUtils.getUnsigned32());
        bindInfo = softApConfigInfo;
        v2Mode = true;
    }




    /**
     * Cloud-mode path: sends the config without bind state, then binds through the cellular binder
     * branch because supportDeviceBind is true.
     */
    @Override
    public void bindWithBindInfo(IBindCallback<DeviceWrapper> callback) {
        bindDeviceWithConfig(false, true, callback);
    }

    /**
     * Refuses with config-in-progress while an earlier session is still running; otherwise it
     * replaces bindSession. The session is built from the target SSID, the timeout and the
     * background-timer flag in bindInfo.
     */
    public final CallResult<BindSession> prepareBindTask(IBindCallback<DeviceWrapper> callback) {
        CallResult<BindSession> callResult = new CallResult<BindSession>();
        if (isBindInProgress()) {
            callResult.setError(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
            return callResult;
        }
        this.bindSession = new BindSession(new BindSession.Listener() {
            @Override
            public void onResult(DeviceWrapper wrapper, uSDKError error) {
                // Success needs both an OK code and a non-null wrapper, so an OK code with a null
                // wrapper is passed to onFailure with that same error.
                if (uSDKErrorConst.RET_USDK_OK.getErrorId() == error.getCode() && wrapper != null) {
                    callback.onSuccess(wrapper);
                } else {
                    callback.onFailure(error);
                }
            }

            @Override
            public DeviceConfigPair getConfigPair() {
                // Returns null until sendConfigAndBind has stored deviceConfig. A missing config
                // result is replaced by ConfigResult.createDefault, so a returned pair always has
                // one.
                if (deviceConfig != null) {
                    ConfigResult configResult = deviceConfig.getConfigResult();
                    return new DeviceConfigPair(lastBindState,
                        configResult == null ? ConfigResult.createDefault() : configResult);
                }
                return null;
            }
        }, bindInfo.getSsid(), bindInfo.getTimeout(), bindInfo.isTimerValidInBackground());
        callResult.setResult(this.bindSession);
        callResult.setError(ErrorConst.RET_USDK_OK.toError());
        return callResult;
    }

    /**
     * Queries device status only when a cloud user exists. With bind-code support it sends the
     * bind code and 0 elapsed time. Without it, it sends bind code 0 and the time since
     * deviceConfig ts1 (for example, ts1 set 4000 ms ago gives 4000), so deviceConfig must already
     * be set.
     */
    @Override
    public void onDeviceOnline() {
        DeviceSdkFacade sdkFacade = uSDKDeviceManager.getSingleInstance().getCloudUser();

        if (sdkFacade != null) {
            sdkFacade.queryDeviceStatus(getDevId(),
                isSupportBindCode() ? getBindCode() : 0,
                0, 5,
                getTraceId(),
                getLastBindTimestamp(),
                isSupportBindCode() ? 0 :
                    (System.currentTimeMillis() - deviceConfig.getTs1()),
                null);
        }
    }

    /**
     * With no bindInfo, a no-parameter trace starts; otherwise it traces every bind parameter plus
     * runtime gateway settings and the current RSSI. The local traceNode shadows the field, so the
     * node is kept only through setSRNode, which sendConfigAndBind reads later.
     */
    @Override
    public void prepareBind() {
        TraceNode traceNode;
        if (bindInfo == null) {
            traceNode = TraceFactory.getSingleInstance().bindDeviceBySoftApSRWithNoIpm(null);
        } else {
            // Stored in the field so onBindError can use it when the bind fails.
            currentBssid = getCurrentBssid();
            traceNode = TraceFactory.getSingleInstance().bindDeviceBySoftApSR(
                bindInfo.getSsid(),
                bindInfo.getPassword(),
                bindInfo.getBssid(),
                bindInfo.isSecurity(),
                bindInfo.isTimerValidInBackground(),
                bindInfo.getUplusIds(),
                bindInfo.getTimeout(),
                SDKRuntime.getInstance().getUplugDomain(),
                SDKRuntime.getInstance().getUplugPort(),
                SDKRuntime.getInstance().getCountry(),
                bindInfo.getIotDeviceSSID(),
                getCurrentRssi(),
                currentBssid,
                bindInfo.getAppCsNode());
        }
        setSRNode(traceNode);

    }

    public final String getCurrentBssid() {
        return NetUtil.getCurrentBSSID(SDKRuntime.getInstance().getContext());
    }

    /**
     * Returns 0 unless the phone is on the IoT SSID, so any RSSI traced is the device hotspot's.
     * The call also refreshes currentSsid as a side effect.
     */
    public final int getCurrentRssi() {
        if (!isConnectedToIotSsid()) {
            return 0;
        }
        return NetUtil.getCurrentSSIDRssi(SDKRuntime.getInstance().getContext());
    }

    /**
     * A session that has finished or timed out no longer blocks a new prepare.
     */
    public final boolean isBindInProgress() {
        return bindSession != null && bindSession.isRunning();
    }

    /**
     * Records the current SSID before deciding. Legacy mode ignores iotDevSsid and accepts any
     * SSID starting with U-, with or without a leading quote. v2 mode strips surrounding quotes
     * from both values and requires exact equality, so a quoted "U-ABC" matches U-ABC.
     */
    public final boolean isConnectedToIotSsid() {
        String curSSID = NetUtil.getCurrentSSID(SDKRuntime.getInstance().getContext());
        final String iotDevSsid = bindInfo.getIotDeviceSSID();
        currentSsid = curSSID;

        if (!v2Mode) {
            uSDKLogger.d("CFG&BD", "BD-INF", "currentSSID<%s>, iotDevSsid<%s>", curSSID,
                bindInfo.getSsid());
            //旧模式下按 U- 前缀判断是否连接了设备热点
            if (curSSID == null) {
                return false;
            }
            return curSSID.startsWith("U-") || curSSID.startsWith("\"U-") ? true : false;
        }

        //emtpy即无连接ssid
        if (TextUtils.isEmpty(curSSID)) {
            uSDKLogger.d("CFG&BD", "BD-INF", "currentSSID is emtpy, iotDevSsid<%s>", iotDevSsid);
            return false;
        }
        // Android can report the SSID wrapped in quotes, so both sides are trimmed before
        // comparing.
        curSSID = StringUtil.trimHeadAndTail(curSSID, "\"");
        final String iotSsid = StringUtil.trimHeadAndTail(iotDevSsid, "\"");
        uSDKLogger.d("CFG&BD", "BD-INF", "currentSSID<%s>, iotDevSsid<%s>", curSSID, iotSsid);
        return curSSID.equals(iotSsid);
    }

    /**
     * Posts an internal error and then clearCallback to the UI thread, in that order. bindCallback
     * must be non-null, which onStateChanged checks before calling.
     */
    public final void failBindTask() {
        UIPoster.getInstance().post(() -> {
            bindCallback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            bindCallback.clearCallback();
        });
    }

    /**
     * Asks the network search service to report Wi-Fi state changes for the current device id; the
     * return code is only logged.
     */
    public final void notifyWifiStateChange() {
        int ret = NetworkSearchService.getInstance().openWifiNotify(getDevId());
        uSDKLogger.d("SoftAp bind: open wifi state notify ret = %d", ret);
    }

    /**
     * Disconnects and then reconnects through WifiManager. It is called after config is sent while
     * the phone is still on the device hotspot. Any exception is swallowed and leaves the
     * connection as it was.
     */
    public final void reconnectWifi() {
        Context context = SDKRuntime.getInstance().getContext().getApplicationContext();
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            try {
                manager.disconnect();
                manager.reconnect();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Turns the async queryDeviceInfo into a blocking call. The actuator is given errorResult,
     * which is preset to ERR_USDK_TIMEOUT, as its fallback together with 65000 ms. On failure the
     * same errorResult object is reused with the reported error. It reads the field traceNode, so
     * sendConfigAndBind sets that first.
     */
    public final CommonResult<DeviceConfigInfo> fetchConfigInfo() {

        //获取设备配置信息，超时65s
        final LinearActuator<CommonResult<DeviceConfigInfo>> actuator = new LinearActuator<>();
        final CommonResult<DeviceConfigInfo> errorResult = new CommonResult<>();
        errorResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        return actuator.run(() -> {
            DeviceConfigManager.getInstance().queryDeviceInfo(false, traceNode, new ICallback<CommonResult<DeviceConfigInfo>>() {
                @Override
                public void onSuccess(CommonResult<DeviceConfigInfo> data) {
                    actuator.setResult(data);
                }

                @Override
                public void onFailure(uSDKError error) {
                    errorResult.setError(error);
                    actuator.setResult(errorResult);
                }
            });
        }, errorResult, 65000L);
    }


    /**
     * Calls setDevId only when the id differs, so repeated callbacks carrying the same id change
     * nothing.
     */
    public final void setDeviceId(String deviceId) {
        if (!StringUtil.equals(this.getDevId(), deviceId)) {
            this.setDevId(deviceId);
        }
    }

    /**
     * Registers for cloud device state before preparing, so a failed prepare still leaves the
     * listener registered until release. The caller is wrapped in a WeakBindCallback tied to this
     * task. bindCallback is stored only after prepare succeeds. The config and bind work runs
     * through uSDKAsyncTask because its retry loops block with sleeps and 65 s or 15 s waits.
     */
    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {

        final WeakBindCallback realCallback = new WeakBindCallback(this, callback);
        DeviceStateNotifier.getInstance().addListener(this);

        CallResult<BindSession> ret = prepareBindTask(realCallback);
        if (!ret.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            failBind(realCallback, ret.getError());
            return;
        }
        bindCallback = realCallback;
        BindSession session = ret.getResult();
        uSDKAsyncTask.execute(() -> sendConfigAndBind(session, realCallback));
    }

    /**
     * The token, null-bindInfo and password checks return at once. The ssid, timeout, bssid and
     * iotDevSsid checks all run, and each failure overwrites error with a fresh invalid-param
     * error, so only the last one's detail entries remain. The builder still collects every
     * failing field. The base-class check runs only when no invalid-param was found.
     */
    @Override
    public uSDKError checkState() {
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        //v2模式下需要token
        if (v2Mode && TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (this.bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            uSDKError error1 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error1.setFailureReason("bindInfo=null");
            error1.put("bindInfo=null");
            error1.put("bindInfo", "");
            return error1;
        }

        // A true result from validateIllegalPassword means rejection; the reason records only the
        // password length, not its value.
        String password = bindInfo.getPassword();
        if (BaseDeviceBinder.validateIllegalPassword(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password");
            uSDKError error1 = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            error1.setFailureReason("password length=" + password.length());
            error1.put("mPassword", "length=" + password.length());
            return error1;
        }

        uSDKError error2;
        StringBuilder builder = new StringBuilder();
        String ssid = bindInfo.getSsid();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error2.put("illegal parameter ssid : " + ssid);
            error2.put("ssid", ssid + "");
            builder.append(",ssid=").append(ssid);
            error = error2;
        }

        // The bounds are inclusive: 30 to 120 in legacy mode and 30 to 180 in v2 mode. For
        // example, 150 passes in v2 mode but fails in legacy mode.
        int maxTimeout = 120;
        if (v2Mode) {
            maxTimeout = 180;
        }
        if (bindInfo.getTimeout() < 30 || bindInfo.getTimeout() > maxTimeout) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo.getTimeout());
            error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error2.put("illegal parameter timeout :" + bindInfo.getTimeout());
            error2.put("mTimeout", bindInfo.getTimeout() + "");
            builder.append(",timeout=").append(bindInfo.getTimeout());
            error = error2;
        }

        String bssid = bindInfo.getBssid();
        // An empty bssid is allowed, but a non-empty one must be exactly 12 characters, so a
        // 17-character colon-separated form is rejected.
        if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
            error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            builder.append(", bssid=").append(bssid);
            error2.put("illegal parameter bssid :" + bssid);
            error2.put("bssid", bssid + "");
            error = error2;
        }

        if (v2Mode) {
            final String iotDevSsid = bindInfo.getIotDeviceSSID();
            if (TextUtils.isEmpty(iotDevSsid)) {
                error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                builder.append(", iotDevSsid=").append(iotDevSsid);
                error2.put("illegal parameter iotDevSsid :" + iotDevSsid);
                error2.put("iotDevSsid", iotDevSsid + "");
                error = error2;
            }
        }

        // Only the first comma is dropped. For example, ",ssid=x,timeout=10" becomes
        // "ssid=x,timeout=10", while ", bssid=…" keeps its leading space.
        if (error.sameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
            error.setFailureReason(builder.toString().replaceFirst(",", ""));
        } else {
            error = super.checkState();
        }
        return error;
    }

    /**
     * Sends the config without bind state and without the cellular path. It ends in the local find
     * and, in v2 mode, the cloud bind branch.
     */
    public void legacyBind(IBindCallback<DeviceWrapper> callback) {
        bindDeviceWithConfig(false, false, callback);
    }

    /**
     * Read by checkState and throughout the bind run, so it must be set before startBind.
     */
    public void setV2Mode(boolean v2Mode) {
        this.v2Mode = v2Mode;
    }

    /**
     * Runs on the async thread. It stores deviceConfig from the polled config info and takes
     * bind-code support from the device's capability flag. It rejects a device whose UplusId is
     * not in a non-empty caller list, then records the device ids and last bind timestamp before
     * dispatching by mode. Every failure goes to the session, not straight to the caller.
     */
    public final void sendConfigAndBind(BindSession session, IBindCallback<DeviceWrapper> callback) {
        // 连接设备
        if (v2Mode) {
            postProgress(callback, BindProgress.CONNECT_DEVICE);
        }
        // Set before polling so a session expiry during config-info polling carries this
        // no-config-info-ack error.
        session.setTimeoutError(uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK.toError());
        // The parent node comes from prepareBind. The new node is stored in the field so
        // fetchConfigInfo and the config calls chain from it.
        this.traceNode = TraceFactory.getSingleInstance().getSoftApDeviceConfigInfoCS(this.getSRNode());
        CommonResult<DeviceConfigInfo> resultCommonResult = retryGetConfigInfo(session);
        if (!resultCommonResult.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            session.onFailure(resultCommonResult.getError());
            TraceFactory.getSingleInstance().getSoftApDeviceConfigInfoCR(resultCommonResult.getError().getCode(), getDevId(), null, null,
                traceNode);
            return;
        }

        this.deviceConfig = resultCommonResult.getData();
        this.setSupportBindCode(this.deviceConfig.isCapability());

        // Mode is traced only in v2 mode. The scm extra is cast to Integer, so it must be an
        // Integer or absent.
        TraceFactory.getSingleInstance().getSoftApDeviceConfigInfoCR(0, this.deviceConfig.getDevId(), v2Mode ? String.valueOf(this.deviceConfig.getMode()) : null, (Integer) resultCommonResult.getExtra("scm"), this.traceNode);

        // 校验设备返回的UplusId是否在传入的列表中
        String devUplusId = this.deviceConfig.getUplusId();
        if (!ListUtil.isNullOrBlank(bindInfo.getUplusIds()) && !isUplusIdMatched(bindInfo.getUplusIds(), devUplusId)) {
            session.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.toError());
            return;
        }

        String devId = deviceConfig.getDevId();
        setDeviceIds(devId, getDeviceTmpId(), devUplusId);
        queryBindTimestamp(devId, getDeviceTmpId());

        // Progress and network-switch notices go straight to the caller. Success and failure go to
        // the session, whose listener reports the result through the WeakBindCallback.
        IBindCallback<DeviceWrapper> sessionCallback = new IBindCallback<DeviceWrapper>() {

            @Override
            public void notifyProgress(BindProgress fixedValue, String deviceId, String progressMsg) {
                callback.notifyProgress(fixedValue, deviceId, progressMsg);
            }

            @Override
            public void onSuccess(DeviceWrapper wrapper) {
                session.onSuccess(wrapper);
            }

            @Override
            public void onFailure(uSDKError error) {
                session.onFailure(error);

            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }
        };

        // Mode 3 uses bindWithBindInfo whatever v2Mode is. In v2 mode, mode 2 marks the session v2
        // and binds with bind state. Every other case uses legacyBind.
        if (deviceConfig.getMode() == CONFIG_MODE_CLOUD) {
            bindWithBindInfo(sessionCallback);
            return;
        }

        if (v2Mode) {
            if (deviceConfig.getMode() == CONFIG_MODE_LOCAL) {
                session.setV2Mode(true);
                legacyBindCallback(sessionCallback);
                return;
            }

            legacyBind(sessionCallback);
            return;
        }

        //按照旧流程来
        legacyBind(sessionCallback);
    }

    /**
     * Bind type is the known device's security version, or -1 if the manager has no such device.
     * An absent or empty prot extra becomes local. The traced id is the device id when the code is
     * 0 and the BSSID from prepareBind otherwise.
     */
    @Override
    public void onBindError(uSDKError error) {
        uSDKDeviceManager sdkDeviceManager = uSDKDeviceManager.getSingleInstance();
        uSDKDevice device = sdkDeviceManager.getDevice(getDevId());
        int bindType = device != null ? device.getSecurityVersion() : -1;
        String prot = (String) error.getExtendedInfo().get("prot");
        if (prot == null || prot.isEmpty()) {
            prot = "local";
        }

        int errorCode = error.getCode();
        String curSsid = currentSsid;
        // For this error the trace also carries the expected IoT SSID and the SSID last seen by
        // isConnectedToIotSsid.
        if (ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.getErrorId() == errorCode) {
            error.put("iotDeviceSSID", bindInfo.getIotDeviceSSID());
            error.put("curSSID", curSsid);
        }

        String scode = error.getExtended("args_scode");
        String devId = error.getCode() == 0 ? getDevId() : currentBssid;
        TraceFactory.getSingleInstance().bindDeviceBySoftApSS(errorCode, scode, devId,
            bindType, getSRNode(), prot, error.getExtendedString());
    }

    /**
     * Undoes the listener registration made in startBind.
     */
    @Override
    public void release() {
        DeviceStateNotifier.getInstance().removeListener(this);
    }

    /**
     * 判断 设备配网返回的UplusId是否在SDK传入的UplusId列表中
     */
    public final boolean isUplusIdMatched(List<String> uplusIds, String getUplusId) {
        if (ListUtil.isNullOrBlank(uplusIds)) {
            uSDKLogger.d("CFG&BD", "SFAP", "uplusID not set to config");
            return true;
        }

        for (String uplusId : uplusIds) {
            if (uplusId == null) {
                continue;
            }

            if (uplusId.equalsIgnoreCase(getUplusId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loops until config succeeds, the session times out or the phone leaves the device hotspot.
     * Each attempt blocks for up to 15000 ms, and a callback that never fires counts as
     * ERR_USDK_TIMEOUT. If the session has already timed out, it returns ERR_USDK_TIMEOUT without
     * trying, and the data stays unset.
     */
    public final CommonResult<ConfigResult> retryConfigDevice(DeviceConfigInfo configInfo,
                                                              boolean hasToken, BindSession session) {
        final CommonResult<ConfigResult> result = new CommonResult<>();
        ErrorConst ret;

        while (true) {
            if (session.isTimeout()) {
                ret = ErrorConst.ERR_USDK_TIMEOUT;
                break;
            }

            // 同步等待设备配网结果，超时15s
            final LinearActuator<ErrorConst> actuator = new LinearActuator<>();
            ret = actuator.run(() -> DeviceConfigManager.getInstance()
                .configDevice(configInfo, hasToken, false, traceNode, new ICallback<ConfigResult>() {
                    @Override
                    public void onSuccess(ConfigResult data) {
                        result.setData(data);
                        actuator.setResult(ErrorConst.RET_USDK_OK);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        // Keeps the device's ConfigResult on failure by parsing the config_result
                        // extra as JSON; without it, a default is stored. The error code is mapped
                        // back to an ErrorConst by id.
                        String configResult =
                            error.getExtended("config_result");
                        if (StringUtil.isNullOrBlank(configResult)) {
                            result.setData(ConfigResult.createDefault());
                        } else {
                            ConfigResult data = JSON.parseObject(configResult, ConfigResult.class);
                            result.setData(data);
                        }
                        actuator.setResult(ErrorConst.getErrorConstById(error.getCode()));
                    }
                }), ErrorConst.ERR_USDK_TIMEOUT, 15000L);

            uSDKLogger.d("CFG&BD", "SFAP", "sync configDeviceBySoftAp result= %s", ret);

            if (ret == ErrorConst.RET_USDK_OK) {
                break;
            }

            // Stores this attempt's error as the session's timeout error, so an expiry after this
            // point carries it.
            session.setTimeoutError(ret.toError());

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uSDKLogger.d("CFG&BD", "SFAP", "retrySoftApConfig sleep Interrupted");
                // The interrupt flag is restored, so every later sleep throws at once. Retries
                // then continue without the 1 s pause until timeout, success or loss of the SSID.
                Thread.currentThread().interrupt();
            }

            // For example, an attempt returns -954 and the phone is now off the hotspot: the
            // session gets its config ack and ret becomes OK. Any other error after leaving
            // becomes not-on-IoT-SSID.
            if (!isConnectedToIotSsid()) {
                // 已离开设备热点时，-954 按配网成功处理
                if (ret.getErrorId() == -954) {
                    session.markConfigAck();
                    ret = ErrorConst.RET_USDK_OK;
                } else {
                    ret = ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT;
                }
                break;
            }
        }
        result.setError(ret.toError());
        return result;
    }

    /**
     * Starts with a timeout error, so a session that has already expired returns ERR_USDK_TIMEOUT
     * without fetching. Each failed fetch records its error on the session and sleeps 1 s. The
     * loop stops with not-on-IoT-SSID if the phone left the hotspot.
     */
    public final CommonResult<DeviceConfigInfo> retryGetConfigInfo(BindSession session) {
        CommonResult<DeviceConfigInfo> result = new CommonResult<>();
        result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        while (true) {

            if (session.isTimeout()) {
                break;
            }

            result = fetchConfigInfo();
            if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                break;
            }

            session.setTimeoutError(result.getError());

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uSDKLogger.d("CFG&BD", "SFAP", "retryGetConfigInfo sleep Interrupted");
                Thread.currentThread().interrupt();
            }

            if (!isConnectedToIotSsid()) {
                result.setError(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.toError());
                break;
            }
        }
        // A fetch that succeeds after the session expired is still reported as a timeout.
        if (result.getError().sameAs(ErrorConst.RET_USDK_OK) && session.isTimeout()) {
            result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
        }
        uSDKLogger.d("CFG&BD", "BD-INF", "retry get config info end result=" + result.getError());
        return result;
    }

    /**
     * Sends the config with bind state: the runtime token goes into deviceConfig and token use is
     * forced on. After discovery, the DeviceFinder bind branch runs.
     */
    @Override
    public void legacyBindCallback(IBindCallback<DeviceWrapper> callback) {
        bindDeviceWithConfig(true, false, callback);
    }

    /**
     * Requires deviceConfig from sendConfigAndBind and bindSession from prepareBindTask. bindState
     * selects token config and the DeviceFinder bind. supportDeviceBind selects the cellular
     * binder after a successful config. deviceConfig is first filled with the target AP, the
     * gateway, the country and the feature switches from bindInfo and the runtime.
     */
    public final void bindDeviceWithConfig(boolean bindState, boolean supportDeviceBind, IBindCallback<DeviceWrapper> callback) {

        setSupportDeviceBind(bindState);

        deviceConfig.setApSsid(bindInfo.getSsid());
        deviceConfig.setApBSsid(bindInfo.getBssid());
        deviceConfig.setApPassword(bindInfo.getPassword());
        deviceConfig.setMainGatewayDomain(SDKRuntime.getInstance().getUplugDomain());
        deviceConfig.setMainGatewayPort(SDKRuntime.getInstance().getUplugPort());
        deviceConfig.setCountry(SDKRuntime.getInstance().getCountry());
        deviceConfig.setIdentify(SDKRuntime.getInstance().getIdentify());
        deviceConfig.setMainGatewayIP(getPublicGwIp());
        deviceConfig.setDnsSwitch(bindInfo.getDnsEnable());
        deviceConfig.setBleSwitch(bindInfo.getBleEnabled());
        deviceConfig.setHumanPresence(bindInfo.getHumanPresence());
        deviceConfig.setRestartStrat(bindInfo.getRestartStrat());
        deviceConfig.setCreateGwSubNet(bindInfo.getCreateGwSubNet());

        BindSession session = bindSession;
        session.setDeviceId(getDevId());
        // From here on, a session expiry carries the no-soft-AP-config-ack error until
        // retryConfigDevice replaces it with an attempt's error.
        session.setTimeoutError(uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK.toError());

        // The security flag decides token use, and bind state forces it on even when security is
        // off.
        boolean useToken = bindInfo.isSecurity();
        if (bindState) {
            deviceConfig.setToken(SDKRuntime.getInstance().getToken());
            useToken = true;
        }

        if (v2Mode) {
            postProgress(callback, BindProgress.SEND_CONFIG_INFO);
        }

        // ts is in seconds and ts1 in milliseconds from one clock reading; for example, 5123 ms
        // gives ts 5. ts1 is later used by onDeviceOnline and DeviceFinder.startBind.
        long curTsMs = System.currentTimeMillis();
        deviceConfig.setTs((curTsMs / 1000));
        deviceConfig.setTs1(curTsMs);

        // Legacy mode sends bind code 0, while v2 mode sends the task's bind code.
        if (v2Mode) {
            deviceConfig.setBindCode(getBindCode());
        } else {
            deviceConfig.setBindCode(0);
        }

        traceNode = TraceFactory.getSingleInstance().configDeviceBySoftApCS(getDevId(),
            useToken, traceNode);

        CommonResult<ConfigResult> configResultCommonResult = retryConfigDevice(deviceConfig, useToken, session);

        // On config failure it traces the error code and fails the caller. The session timer is
        // not started.
        if (!ErrorConst.RET_USDK_OK.toError().sameAs(configResultCommonResult.getError())) {
            TraceFactory.getSingleInstance().configDeviceBySoftApCR(configResultCommonResult.getError().getCode(), getDevId(), null, traceNode);
            CallbackCaller.failure(callback, configResultCommonResult.getError());
            return;
        }

        deviceConfig.setConfigResult(configResultCommonResult.getData());
        // Keeps the device's last error as a bind state so filterError and the session's config
        // pair can use it.
        lastBindState = ErrorMapper.errorTypeOf(configResultCommonResult.getData().getLastErr());

        TraceFactory.getSingleInstance().configDeviceBySoftApCR(0, getDevId(),
            configResultCommonResult.getData().getConfigMode(), traceNode);

        // The session timer starts only once config has succeeded.
        session.startTimer();

        // 重连wifi
        if (isConnectedToIotSsid()) {
            uSDKLogger.d("send soft ap config info success, so disconnect with iot ssid");
            reconnectWifi();
        }

        UIPoster.getInstance().post(callback::switchNetworkNotify);
        uSDKLogger.d("current bind bindByMac %s", supportDeviceBind);
        // Binds by module id through CellularBinder and returns without a local find or cloud
        // bind. An OK result (compared by reference with uSDKError.RET_USDK_OK) with devices uses
        // the first success device and passes its id to bindSession. With only failures it reports
        // the first failure's error, or the overall error if that entry is null. With neither,
        // nothing is reported. The held callback is cleared afterwards.
        if (supportDeviceBind) {
            CallResult<IBindResultCallback> callbackCallResult = new CallResult<>();
            callbackCallResult.setResult(callback);
            CellularDeviceBindInfo deviceInfo = new CellularDeviceBindInfo(new CellularDeviceBindInfo.Builder()
                .moduleID(getDevId()));
            new CellularBinder(deviceInfo).bind(new IBindCellularDeviceCallback() {
                @Override
                public void completionHandler(List<uSDKDevice> successDevices, List<DeviceWithError> failureDevices, uSDKError error) {
                    uSDKLogger.d("Southeast Asia DeviceBinder completionHandler");
                    if (error == uSDKError.RET_USDK_OK) {
                        if (successDevices != null && successDevices.size() > 0) {
                            DeviceWrapper deviceWrapper = new DeviceWrapper();
                            if (successDevices.get(0) != null) {
                                bindSession.setDeviceId(successDevices.get(0).getDeviceId());
                            }
                            deviceWrapper.setDevice(successDevices.get(0));
                            deviceWrapper.setDeviceName("");
                            uSDKLogger.d("Southeast Asia DeviceBinder completionHandler success");
                            CallbackCaller.success((ICallback) callbackCallResult.getResult(), deviceWrapper);
                        } else if (failureDevices != null && failureDevices.size() > 0) {
                            uSDKLogger.e("Southeast Asia DeviceBinder completionHandler error in failure device");
                            uSDKError error1 = failureDevices.get(0) != null ?
                                failureDevices.get(0).getError() : error;
                            CallbackCaller.failure((ICallback) callbackCallResult.getResult(), error1);
                        } else {
                            uSDKLogger.e("Southeast Asia DeviceBinder completionHandler error :all device is null");
                        }
                    } else {
                        uSDKLogger.e("Southeast Asia DeviceBinder completionHandler error ");
                        CallbackCaller.failure((ICallback) callbackCallResult.getResult(), error);
                    }
                    callbackCallResult.setResult(null);
                }

                @Override
                public void progressNotify(int totalDevicesCount, int connectedDevicesCount) {
                    uSDKLogger.d("Southeast Asia DeviceBinder progressNotify " +
                            "totalDevicesCount %d, connectedDevicesCount %d",
                        totalDevicesCount, connectedDevicesCount);
                }
            });
            return;
        }

        // Holds the caller until a result is delivered; each delivery clears it, so later
        // deliveries pass null to CallbackCaller.
        final CallResult<IBindResultCallback> callResult = new CallResult<>();
        callResult.setResult(callback);

        // Gives local discovery the session's timeout state.
        Timeoutable timeoutable = () -> bindSession.isTimeout();

        // In legacy mode the local-find result is the final result. In v2 mode a found device
        // turns on Wi-Fi notifications. Without bind state, it also interrupts the online-bind
        // wait and binds the found device through bindWithCallback. With bind state the find only
        // enables notifications, because the DeviceFinder bind below reports. Find failures are
        // ignored in v2 mode.
        DeviceFinder.getInstance().findDeviceLocalEase(getDevId(),
            timeoutable, new ICallback<DeviceWrapper>() {
                @Override
                public void onSuccess(DeviceWrapper wrapper) {
                    uSDKLogger.d("SoftAp config local find %s", wrapper.getDevice().getDeviceId());

                    //非v2模式直接回调成功
                    if (!v2Mode) {
                        CallbackCaller.success(callback, wrapper);
                        return;
                    }


                    //开启wifi状态通知
                    notifyWifiStateChange();

                    if (!bindState) {
                        DeviceBindingManager.getInstance().interruptBindDeviceOnline();

                        SoftApBindTask.this.postProgress(callResult.getResult(), BindProgress.BIND_DEVICE);
                        SoftApBindTask.this.bindWithCallback(wrapper, new ICallback<DeviceWrapper>() {
                            @Override
                            public void onSuccess(DeviceWrapper wrapper) {
                                CallbackCaller.success((ICallback) callResult.getResult(), wrapper);
                                callResult.setResult(null);
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                CallbackCaller.onFailure((ICallback) callResult.getResult(), error);
                                callResult.setResult(null);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.d("SoftAp config local find error<%s>", error.toString());
                    if (!v2Mode) {
                        CallbackCaller.failure(callback, error);
                    }
                }
            });

        // Legacy mode stops here, and the result arrives from the local-find callback.
        if (!v2Mode) {
            uSDKLogger.d("SoftAp config not needed binding,waiting local find ~");
            return;
        }

        // DeviceFinder gets the session deadline minus 2000 ms, and the cloud bind gets it minus
        // 6000 ms. With a deadline T, they get T-2000 and T-6000. The bind code is 0 when the
        // device lacks bind-code support.
        if (bindState) {
            postProgress(callback, BindProgress.BIND_DEVICE);
            String devId = getDevId();
            long deadline = session.getDeadline();
            long bindCode = isSupportBindCode() ? getBindCode() : 0L;

            DeviceFinder.getInstance().startBind(devId, getDeviceTmpId(),
                bindCode, 0, deadline - 2000L,
                this.getSRNode(), isSupportBindCode(),
                deviceConfig.getTs1(),
                getLastBindTimestamp(),
                new ICallback<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper wrapper) {
                        SoftApBindTask.this.setDeviceId(wrapper.getDeviceId());
                        callback.onSuccess(wrapper);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        callback.onFailure(error);
                    }
                });
        } else {
            // Runs alongside the local find and the bind that may follow it, and both deliver
            // through callResult. A cloud result of either kind also removes the device's local
            // wait. Progress and network-switch events from this bind are dropped.
            DeviceBindingManager.getInstance().bindCloudDevice(getDevId(),
                this.getDeviceTmpId(), getUplusId(), "",
                getBindCode(), 0, true, session.getDeadline() - 6000L,
                traceNode, new IBindCallback<DeviceWrapper>() {
                    @Override
                    public void notifyProgress(BindProgress fixedValue, String deviceId, String progressMsg) {
                    }

                    @Override
                    public void onSuccess(DeviceWrapper wrapper) {
                        SoftApBindTask.this.setDeviceId(wrapper.getDeviceId());
                        CallbackCaller.success((ICallback) callResult.getResult(), wrapper);
                        callResult.setResult(null);

                        DeviceFinder.getInstance().removeLocalWait(SoftApBindTask.this.getDevId());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        CallbackCaller.onFailure((ICallback) callResult.getResult(), error);
                        callResult.setResult(null);

                        DeviceFinder.getInstance().removeLocalWait(SoftApBindTask.this.getDevId());
                    }

                    @Override
                    public void switchNetworkNotify() {
                    }
                });
        }
    }

    /**
     * Every state change updates lastBindState. When ErrorMapper accepts the old and new pair, the
     * run fails with an internal error on the stored callback (posted to the UI thread) and on the
     * session.
     */
    @Override
    public void onStateChanged(int oldEvent, int event) {
        lastBindState = ErrorMapper.errorTypeOf(event);
        uSDKLogger.d("SoftAp bind: notify bind state: %d, stateCode: %d", oldEvent, event);

        if (ErrorMapper.isChannelTypeValid(oldEvent, event)) {
            if (bindCallback != null) {
                failBindTask();
            }
            if (bindSession != null) {
                bindSession.onFailure(ErrorConst.ERR_INTERNAL.toError());
            }
        }
    }

    /**
     * Accepts only a non-blank id equal to the device id from config info, so no events are
     * handled before sendConfigAndBind stores deviceConfig.
     */
    @Override
    public boolean shouldHandle(String deviceId) {
        if (!StringUtil.isNullOrBlank(deviceId)) {
            if (deviceConfig != null && StringUtil.equals(deviceId, deviceConfig.getDevId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds by the found device's ids, with retries. The time budget is what remains before the
     * session deadline (for example, 40000 ms left gives 40000), which is zero or negative once
     * the deadline has passed. On success the task's device id is updated to the returned one.
     */
    @Override
    public void bindWithCallback(DeviceWrapper device, ICallback<DeviceWrapper> callback) {

        uSDKDeviceInfo deviceInfo = device.getDevice();

        DeviceBindingManager.getInstance().bindDeviceWithRetry(device.getDevice().getDeviceId(),
            deviceInfo.getDeviceTmpId(), device.getDevice().getUplusId(), 0L, 0,
            bindSession.getDeadline() - System.currentTimeMillis(), traceNode, new ICallback<DeviceWrapper>() {
                @Override
                public void onSuccess(DeviceWrapper wrapper) {
                    SoftApBindTask.this.setDeviceId(wrapper.getDeviceId());
                    CallbackCaller.success(callback, wrapper);
                }

                @Override
                public void onFailure(uSDKError error) {
                    CallbackCaller.failure(callback, error);
                }
            });
    }

    /**
     * 按最近的绑定状态替换错误
     */
    @Override
    public uSDKError filterError(uSDKError error) {
        // When the mapping gives null, the given error passes through unchanged; otherwise the
        // mapped error replaces it entirely.
        uSDKError newError = ErrorMapper.typeToError(this.lastBindState);
        if (newError != null) {
            return newError;
        }
        return error;
    }
}
