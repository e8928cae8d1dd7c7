/*
 * Runs a Bluetooth LE device bind and reports its outcome to an IBindCallback. bindDevice gets a
 * fresh strategy request into bindManager before the base class takes over. checkState validates
 * preconditions, canBind claims a process-wide flag and starts the timer, and startBind stores the
 * callback and runs config on a background task. config builds a BleConfigParam from the
 * configurable device and passes it to retryBindQuery, which hands the param to bindManager and
 * asks DeviceFinder to watch for the bind result. Progress, success, failure and timeout come back
 * through the ProcessCallbackWithTimeout methods and are forwarded to the stored callback.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.BindCodeInfo;
import com.galdarix.library.sumhttp.bean.dto.BindInfoDTO;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.library.sumhttp.response.BindInfoResponse;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BaseBleBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.cloud.DeviceSdkFacade;
import app.config.pair.BindStatus2;
import app.mesh.callback.ConfigStep;
import app.mesh.callback.DeviceConfigManager;
import app.mesh.callback.ProcessCallbackWithTimeout;
import app.report.BindCodeActuator;
import app.report.DeviceFinder;
import app.report.ErrorMapper;
import app.control2.Operation;
import ble.config.BleConfigParam;
import ble.config2.DeviceInfoRecord;
import ble.scan.DeviceScanner2;
import melranex.CloudDeviceBindResult;
import device.DeviceBleEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BLE配置的统一实现
 */
public abstract class BleBindHandler extends BaseDeviceBinder implements ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord> {
    /**
     * Static, so it is shared by every handler in the process. canBind sets it with compareAndSet
     * and onBindStatus(int) clears it, so only one bind can be started at a time.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Holds the same object given to the base constructor, typed as BaseBleBindInfo so getTimeout
     * and getConfigurableDevice are reachable without casts.
     */
    public final BaseBleBindInfo<?> bindInfo6;
    /**
     * Read once in the constructor. Its ids seed setDeviceIds, and its fields fill the
     * BleConfigParam in config.
     */
    public final ConfigurableDevice configurableDevice;

    /**
     * Assigned in config from createTraceNode, which returns null unless a subclass overrides it.
     * It is passed to onBindStatus on both success and failure.
     */
    public TraceNode traceNode;
    /**
     * Wall-clock start of the configuration, set in config. It gives the bind-code timestamp in
     * seconds and the elapsed time in onDeviceOnline, and it is passed to DeviceFinder.startBind.
     */
    public long startMillis;

    public static final int STATE_INIT = 1;
    public static final int STATE_SESSION_READY = 2;
    public static final int STATE_CODE_OBTAINED = 2;
    /**
     * Starts at 0, which matches none of the constants. It is volatile, so writes made from HTTP
     * or async callbacks are visible to timeout on another thread.
     */
    public volatile int state = 0;

    /**
     * Set in startBind. Every notify path reads it and does nothing, or only logs, while it is
     * null.
     */
    public IBindCallback<DeviceWrapper> callback;
    /**
     * Replaced on each bindDevice call. config, releaseDevice, getBindError, getBindChannel and
     * handleBindResult dereference it, so bindDevice must run before any of them.
     */
    public Operation<BleConfigParam, DeviceInfoRecord, ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord>> bindManager;
    /**
     * When cleared by disableRetry, onBindStatus(int) no longer calls releaseDevice.
     */
    public boolean retryEnabled = true;

    /**
     * bindInfo.getConfigurableDevice() must be non-null, since its ids are read here, before
     * checkState's null check can run.
     */
    public BleBindHandler(BaseBleBindInfo<?> bindInfo) {
        super(bindInfo);
        this.bindInfo6 = bindInfo;
        this.setSupportDeviceBind(true);
        configurableDevice = bindInfo.getConfigurableDevice();
        setDeviceIds(configurableDevice.getDevId(), configurableDevice.getDeviceTempID(), null);
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public final void bindDevice(IBindCallback<DeviceWrapper> callback) {
        bindManager = DeviceConfigManager.getInstance().newStrategyRequest();
        super.bindDevice(callback);
    }

    /**
     * With no callback stored, the failure is only logged, and nothing keeps it for a callback set
     * later.
     */
    public void notifyFailure(uSDKError error) {
        if (callback != null) {
            IBindCallback<DeviceWrapper> call = callback;
            call.onFailure(error);
        } else {
            uSDKLogger.d("ble bind: call fail but callback is null");
        }
    }

    /**
     * 供子类重写，处理绑定状态
     */
    public void onBindStatus(int status, TraceNode traceNode) {
    }

    /**
     * Sends CONNECT_DEVICE progress first, then fixes the trace node and start time that the later
     * steps read.
     */
    @Override
    public final void config(IBindCallback<DeviceWrapper> callback) {
        notifyProgress2(BindProgress.CONNECT_DEVICE);
        this.traceNode = createTraceNode();
        this.startMillis = System.currentTimeMillis();

        BleConfigParam param = new BleConfigParam();
        param.setDeviceTmpId(configurableDevice.getDeviceTempID());
        param.setBleDevId(configurableDevice.getBleDevId());
        // The Wi-Fi MAC is used when present; otherwise the device id is used. TextUtils.isEmpty
        // treats null the same as an empty string.
        param.setWifiMac(TextUtils.isEmpty(configurableDevice.getWifiMac()) ? configurableDevice.getDevId() : configurableDevice.getWifiMac());
        param.setDevId(TextUtils.isEmpty(configurableDevice.getWifiMac()) ? configurableDevice.getDevId() : configurableDevice.getWifiMac());
        param.setProtoVer(configurableDevice.getProtocolVers());
        // The session-key and bind-code paths later replace this token with one from the server.
        param.setToken("0");
        // Milliseconds to seconds, e.g. 45000 ms remaining gives 45. The bind info's timeout
        // set below replaces it.
        param.setTimeout((int)(getRemainTime() / 1000));
        param.setTraceId(getSRNode().getTraceId());
        // Seconds since the epoch only when bind codes are supported, otherwise 0. For example, a
        // startMillis of 123456789 gives 123456.
        param.setTimestamp(isSupportBindCode() ? startMillis / 1000 : 0);
        // Follows needsSessionKey, which is true unless a subclass overrides it.
        param.setWithWifi(needsSessionKey());
        param.setBindCode(getBindCode());
        param.setDataFormat(configurableDevice.getDataFormat());
        param.setTimeout(bindInfo6.getTimeout());

        submitConfig(param);
    }

    /**
     * Hook for subclasses. Returning true sets withWifi in config and makes canBind run a
     * three-second scan.
     */
    public boolean needsSessionKey() {
        return true;
    }

    /**
     * Returns the first failing check, in this order: Bluetooth enabled, runtime token present,
     * bindInfo set, device set, BLE-capable config type, CONFIG_ABLE status, protocol version 5,
     * then timeout range. The base class check runs first, but its result is returned only when
     * every check here passes.
     */
    @Override
    public uSDKError checkState() {
        uSDKError superError = super.checkState();
        uSDKError error;
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
            return error;
        } else if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())){
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (this.bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        }

        ConfigurableDevice configurableDevice = getDevice();
        if (configurableDevice == null) {
            uSDKLogger.e("BLE bind: ConfigurableDevice is null!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is null!");
            error.put("ConfigurableDevice is null!");
            error.put("ConfigurableDevice", "");
            return error;
        }

        // A device is rejected only when neither mask bit is set, so a config type carrying only
        // the BIND_WITHOUT_WIFI bit still passes.
        if ((ConfigType.BLE.getMask() & configurableDevice.getConfigType()) == 0
                && (ConfigType.BIND_WITHOUT_WIFI.getMask() & configurableDevice.getConfigType()) == 0) {
            uSDKLogger.e("BLE bind: configurableDevice is not BLE device!");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is not BLE device!");
            error.put("ConfigurableDevice is not BLE device!");
            error.put("mConfigTypeCode", "" + configurableDevice.getConfigType());
            return error;
        }

        if (ConfigStatus.CONFIG_ABLE != configurableDevice.getConfigStatus()) {
            uSDKLogger.e("BLE bind: configStatus not CONFIG_ABLE: " + configurableDevice.getConfigStatus());
            error = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            error.setFailureReason("device can not config~");
            return error;
        }

        int protocolVers = configurableDevice.getProtocolVers();
        if (protocolVers != 5) {
            uSDKLogger.e("BLE bind: illegal parameter protocolVers: " + protocolVers);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("illegal parameter protocolVers " + protocolVers);
            error.put("illegal parameter protocolVers " + protocolVers);
            error.put("protoVer", "" + protocolVers);
            return error;
        }

        // The range is inclusive: 30 and 180 pass, while 29 and 181 fail with
        // ERR_USDK_INVALID_PARAM.
        if (bindInfo6.getTimeout() < 30 || bindInfo6.getTimeout() > 180) {
            uSDKLogger.e("BLE bind: illegal parameter timeout :" + bindInfo6.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo6.getTimeout());
            error.put("timeout=" + bindInfo6.getTimeout());
            error.put("timeout", "" + bindInfo6.getTimeout());
            return error;
        }

        return superError;
    }

    /**
     * Hook for subclasses; the base returns null, so traceNode stays null unless overridden.
     */
    public TraceNode createTraceNode() {
        return null;
    }

    @Override
    public long getBindCode() {
        return isSupportBindCode() ? super.getBindCode() : 0;
    }

    /**
     * Runs after module configuration succeeds, and returns silently when there is no cloud user.
     * The query passes the bind code, or 0, and the elapsed milliseconds since startMillis only
     * when bind codes are not supported, otherwise 0.
     */
    @Override
    public void onDeviceOnline() {
        DeviceSdkFacade deviceSDKAdapter = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (deviceSDKAdapter == null) {
            return;
        } else {
            uSDKLogger.d("BLE bind: query bind result when success!");
            deviceSDKAdapter.queryDeviceStatus(getDevId(), isSupportBindCode() ? getBindCode() : 0, getBindType(),
                    15, getTraceId(), getLastBindTimestamp(), isSupportBindCode() ? 0 : System.currentTimeMillis() - startMillis,
                    new ICallback<CloudDeviceBindResult>() {
                @Override
                public void onSuccess(CloudDeviceBindResult cloudDeviceBindResult) {
                    // Only a result of 1 completes the bind. Any other result, and a query
                    // failure, is ignored apart from logging, leaving timeout or DeviceFinder to
                    // decide.
                    if (cloudDeviceBindResult.getResult() == 1) {
                        handleBindResult(DeviceFinder.getInstance().toBindResult(cloudDeviceBindResult));
                        DeviceFinder.getInstance().release();
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.d("BLE bind: query bind result single error %s", error);
                }
            });
        }
    }

    /**
     * Only the first caller while started is false gets true. That caller starts the timer with
     * the bind info's timeout and, when needsSessionKey holds, starts a scan that an async task
     * stops after three seconds. Any later caller returns false with no side effects.
     */
    @Override
    public boolean canBind() {
        boolean success = started.compareAndSet(false, true);
        if (success) {
            startTimer(bindInfo6.getTimeout());
            if (needsSessionKey()) {
                DeviceScanner2.getInstance().startScanning();
                uSDKAsyncTask.execute(() -> DeviceScanner2.getInstance().stopScanning(), 3, TimeUnit.SECONDS);
            }
        }
        return success;
    }

    public BaseBleBindInfo<?> getBindInfo() {
        return bindInfo6;
    }

    /**
     * DeviceFinder is released and the status hook runs before the callback is told, so subclass
     * tracing sees the error code first.
     */
    @Override
    public void onFailure(uSDKError error) {
        DeviceFinder.getInstance().release();
        onBindStatus(error.getCode(), traceNode);
        notifyFailure(error);
    }

    public int getState() {
        return state;
    }

    public ConfigurableDevice getDevice() {
        return configurableDevice;
    }

    /**
     * 给子类重写
     */
    public Trace createTrace() {
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(getDeviceTmpId(), getDevId(), "");
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getQCDeviceInfo().getQcTraceId())) {
            return Trace.createTrace(deviceInfo.getQCDeviceInfo().getQcTraceId(), "bind");
        }

        Trace diTrace = Trace.createDITrace();
        if (diTrace == null) {
            uSDKLogger.w("BLE bind: diTrace is empty, so return!");
            return null;
        }
        return diTrace;
    }

    /**
     * Passed to the cloud status query and to DeviceFinder.startBind; subclasses may return
     * another value.
     */
    public int getBindType() {
        return 1;
    }

    /**
     * Requires bindDevice to have set bindManager.
     */
    public int getBindChannel() {
        return bindManager.getPriority();
    }

    @Override
    public void timeout() {
        uSDKLogger.w("BLE bind: bind timeout!");
        releaseDevice();
        if (state == STATE_INIT) {
            notifyFailure(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
            return;
        }

        uSDKError error = getBindError();
        if (error == null) {
            if (DeviceFinder.getInstance().findDevice(getDevId(), uSDKDeviceNetTypeConst.NET_LOCAL) != null) {
                notifyFailure(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError());
            } else {
                notifyFailure(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.toError());
            }
        } else {
            if (StringUtil.isBlank(error.getDescription())) {
                BindStatus2 bindError = ErrorMapper.errorTypeOf(error.getCode());
                uSDKError toError = toBindError(bindError);
                if (toError != null) {
                    error = toError;
                }
            }
            notifyFailure(error);
        }
    }

    /**
     * Reports the device id to the strategy request through onError, which ends that device's
     * strategy run.
     */
    public void releaseDevice() {
        bindManager.onError(getDevId());
    }

    public void disableRetry() {
        retryEnabled = false;
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        this.callback = callback;
        this.setSupportBindCode(true);
        queryBindTimestamp(getDevId(), getDeviceTmpId());
        uSDKAsyncTask.execute(() -> {
            config(this.callback);
        });

    }

    /**
     * Hook for subclasses; the base passes the param straight to retryBindQuery without fetching a
     * session key.
     */
    public void submitConfig(BleConfigParam configParam) {
        retryBindQuery(configParam);
    }

    /**
     * Asks the server for a bind code and session key, keyed by MAC, app type name and key
     * version. Responses that arrive after the timeout are dropped. An error or an unsuccessful
     * response leads to retryQuery. A success copies the bind code, session key, factor as an int,
     * and token into the param, marks STATE_CODE_OBTAINED, and submits the param.
     */
    public void queryBindCodeAndSessionKey(final BleConfigParam param, final long start) {
        final Map req = new HashMap<>(4);
        req.put("mac", param.getWifiMac());
        req.put("appTypeName", getDevice().getAppTypeName());
        req.put("keyVersion", getDevice().getExtendInfo().getKeyVer());
        uSDKLogger.d("BLE bind: query sessionKey and bindCode request param %s", req);

        HttpRequestManager.getInstance().queryDevBindCodeSessionKey(req, new IResponseCallback<BindInfoResponse>() {
            @Override
            public void onError(Exception e) {
                if (isTimeout()) {
                    uSDKLogger.w("BLE bind: query bind code and session error already timeout!");
                    return;
                }

                retryQuery();
            }

            @Override
            public void onSuccess(BindInfoResponse result) {
                uSDKLogger.d("BLE bind: query bind code and session result %s", result);
                if (isTimeout()) {
                    uSDKLogger.w("BLE bind: query bind code and session success already timeout!");
                    return;
                }

                if (!result.isSuccess()) {
                    retryQuery();
                    return;
                }

                //iot上报
                reportSessionKeyOf(BleBindHandler.this, JSON.toJSONString(req), result, System.currentTimeMillis() - start);

                BindInfoDTO bindInfo = result.getBindInfo();
                param.setBindCode(bindInfo.getBindCode());
                param.setSessionKey(bindInfo.getSessionKey());
                param.setRandomNum(SDKUtils.convert2Int(bindInfo.getFactor()));
                param.setToken(bindInfo.getToken());
                setBindCode(bindInfo.getBindCode());

                setState(STATE_CODE_OBTAINED);
                submitConfigOf(BleBindHandler.this, param);
            }

            public final void retryQuery() {
                // While at least one whole second remains, another query is scheduled. Otherwise
                // the failed request is traced with a null result, recorded as a network
                // exception, and the bind fails.
                if (remainingTime(BleBindHandler.this, TimeUnit.SECONDS) >= 1)
                    uSDKAsyncTask.execute(() -> queryBindCodeAndSessionKey(param, start), 1);
                else {
                    reportSessionKeyOf(BleBindHandler.this, JSON.toJSONString(req), null, System.currentTimeMillis() - start);
                    notifyFailure(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
                }
            }
        });
    }

    public void requestBindCode(final BleConfigParam param, final String sessionKey, final long start) {
        // Alternative bind-code path through BindCodeActuator. On success it uses the caller's
        // sessionKey and the device's own factor rather than server values, and the access token
        // becomes the param token. Any failure goes straight to notifyFailure.
        new BindCodeActuator.Builder2()
                .setMode(65)
                .setDeviceTmpId(param.getDeviceTmpId())
                .setDeviceId(param.getWifiMac())
                .setTimeoutSeconds(5)
                .setHttpTimeout(3)
                .setMqttEnabled(true)
                .setExpireTime(deadlineMillis)
                .setTrace(createTrace())
                .setProductCode(configurableDevice.getProductCode())
                .setCallback(new ICallback<BindCodeInfo>() {
                    @Override
                    public void onSuccess(BindCodeInfo bindCodeInfo) {
                        param.setBindCode(bindCodeInfo.getBindCode());
                        param.setSessionKey(sessionKey);
                        param.setRandomNum(SDKUtils.convert2Int(getDevice().getFactor()));
                        param.setToken(bindCodeInfo.getAccessToken());
                        setBindCode(bindCodeInfo.getBindCode());

                        setState(STATE_CODE_OBTAINED);
                        submitConfigOf(BleBindHandler.this, param);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        notifyFailure(error);
                    }
                })
                .build()
                .start();
    }

    /**
     * Static delegate so the anonymous callbacks can reach retryBindQuery on the outer handler.
     */
    public static void submitConfigOf(BleBindHandler bleBindController, BleConfigParam param) {
        bleBindController.retryBindQuery(param);
    }

    /**
     * Starts two things at once. The strategy request executes the param and reports back through
     * this handler's ProcessCallbackWithTimeout methods. DeviceFinder is given a window 5000 ms
     * longer than the remaining time, so 60000 ms left gives 65000. Its success goes to
     * handleBindResult and its failure to notifyFailure.
     */
    public final void retryBindQuery(BleConfigParam param) {
        uSDKLogger.d("BLE bind: config param is %s", param);

        bindManager.execute(param, this);
        DeviceFinder.getInstance().startBind(getDevId(), getDeviceTmpId(), getBindCode(), getBindType(),
                getRemainTime(TimeUnit.MILLISECONDS) + 5000, getSRNode(), isSupportBindCode(),
                startMillis, getLastBindTimestamp(), new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper deviceWrapper) {
                // When deviceWrapper.getDeviceId() differs from the handler's id, the handler's id is
                // replaced before the result is handled.
                if (!StringUtil.equals(deviceWrapper.getDeviceId(), getDevId())) {
                    setDevId(deviceWrapper.getDeviceId());
                }
                uSDKLogger.d("ble bind: retryQueryBindResult success %s", deviceWrapper);
                handleBindResult(deviceWrapper);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("ble bind: retryQueryBindResult failure %s", uSDKError);
                notifyFailure(uSDKError);
            }
        });
    }

    @Override
    public void onProgress(int progress, int subNet) {
        uSDKLogger.d("BLE bind: module config state = %d, bindChannelType = %d", progress, subNet);
        TraceFactory.getSingleInstance().
                traceModuleStateCodeDI(getTraceId(), getDevId(), progress, getRemainTime(), subNet);
    }

    @Override
    public void onProcess(ConfigStep processType) {
        switch (processType) {
            case BEGIN_CONNECT:
                notifyProgress2(BindProgress.CONNECT_DEVICE);
                break;
            case BEGIN_CONFIG:
                notifyProgress2(BindProgress.SEND_CONFIG_INFO);
                break;
            case BEGIN_BIND:
                notifyProgress2(BindProgress.BIND_DEVICE);
                break;
            default:
                uSDKLogger.w("BLE bind: on wrong progress %s", processType);
                break;
        }
    }

    @Override
    public void onSuccess(DeviceInfoRecord deviceInfoRecord) {
        this.setUplusId(deviceInfoRecord.getUplusId());
        this.onBindStatus(0, traceNode);
        this.onDeviceOnline();
    }

    @Override
    public void onBindStatus(int status) {
        cancel();
        started.set(false);
        if (retryEnabled) {
            releaseDevice();
        }
    }

    /**
     * Static delegate used from the HTTP callback to reach traceSessionKeyRequest.
     */
    public static void reportSessionKeyOf(BleBindHandler bleBindController, String input, BindInfoResponse result, long span) {
        bleBindController.traceSessionKeyRequest(input, result, span);
    }

    /**
     * Records the session-key request as a DI trace node: input, response JSON or "", app id,
     * device id, span in ms, protocol, SDK version, token and timestamp. A null result is recorded
     * under the network-exception error id. It returns quietly when no DI trace exists.
     */
    public final void traceSessionKeyRequest(String inputParam, BindInfoResponse result, long span) {
        Trace diTrace = Trace.createDITrace();
        if (diTrace == null) {
            uSDKLogger.w("BLE bind: diTrace is empty, so return!");
            return;
        }

        DITraceNode traceNode = new DITraceNode("bind", "/dcs/device-service-2c/get/device/binding/bindCode-sessionKey",
                getDevId(), result == null ? ErrorConst.ERR_USDK_NETWORK_EXCEPTION.getErrorId() + "" : result.getRetCode(), VersionManager.getInstance().getSDKVersion());
        traceNode.add("ipm", inputParam);
        traceNode.add("rrt", result == null ? "" : JSON.toJSONString(result));
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("aId", SDKRuntime.getInstance().getAppId());
        traceNode.add("dId", getDevId());

        traceNode.add("span", span + "");
        traceNode.add("prot", "http");
        traceNode.add("ver", VersionManager.getInstance().getSDKVersion());
        traceNode.add("tk", SDKRuntime.getInstance().getToken());
        traceNode.add("ts", System.currentTimeMillis() + "");
        diTrace.addDITraceNode(traceNode);
    }

    /**
     * Static delegate so the anonymous HTTP callback can read the outer handler's remaining time.
     */
    public static long remainingTime(BleBindHandler ble, TimeUnit unit) {
        return ble.getRemainTime(unit);
    }

    /**
     * Same fields as traceSessionKeyRequest, but for the bind-code endpoint. It uses createTrace,
     * so a stored QC trace id takes precedence over a DI trace.
     */
    public final void traceBindCodeRequest(String inputParam, BindCodeInfoResponse result, long span) {
        Trace trace = createTrace();
        if (trace == null) {
            uSDKLogger.w("BLE bind: trace is empty, so return!");
            return;
        }

        DITraceNode traceNode = new DITraceNode("bind", "/dcs/device-service-2c/get/device/binding/bindCode",
                getDevId(), result == null ? ErrorConst.ERR_USDK_NETWORK_EXCEPTION.getErrorId() + "" : result.getRetCode(), VersionManager.getInstance().getSDKVersion());
        traceNode.add("ipm", inputParam);
        traceNode.add("rrt", result == null ? "" : JSON.toJSONString(result));
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("aId", SDKRuntime.getInstance().getAppId());
        traceNode.add("dId", getDevId());

        traceNode.add("span", span + "");
        traceNode.add("prot", "http");
        traceNode.add("ver", VersionManager.getInstance().getSDKVersion());
        traceNode.add("tk", SDKRuntime.getInstance().getToken());
        traceNode.add("ts", System.currentTimeMillis() + "");
        trace.addDITraceNode(traceNode);
    }

    /**
     * Does nothing until startBind has stored a callback.
     */
    public void notifyProgress2(BindProgress progress) {
        IBindResultCallback call = callback;
        if (call == null) {
            return;
        }

        call.notifyProgress(progress, getDevId(), getUplusId());
    }

    /**
     * deviceWrapper must be non-null. The log line tolerates null, but getState does not. The
     * callback is told first, then the strategy request gets the device id and protocol.
     */
    public void handleBindResult(DeviceWrapper deviceWrapper) {
        uSDKLogger.d("BLE bind: handleBindResult %s", deviceWrapper == null ? "" : deviceWrapper.toString());

        IBindCallback<DeviceWrapper> call = callback;
        if (call == null) {
            uSDKLogger.d("BLE bind: handleBindResult but call is null");
            return;
        }
        int state = deviceWrapper.getState();
        // 状态码不小于1000时为结果附加设备事件
        if (state >= 1000) {
            DeviceBleEvent deviceBleEvent = new DeviceBleEvent(state, 34);

            deviceBleEvent.setDevId(deviceWrapper.getDeviceId());
            deviceBleEvent.setOnline(1);
            deviceBleEvent.setCreateTime(System.currentTimeMillis());

            deviceWrapper.setDeviceCallback(deviceBleEvent);
        }
        call.onSuccess(deviceWrapper);

        bindManager.reportMessage(deviceWrapper.getDeviceId(), deviceWrapper.getProt());
    }

    public void finishBindWithoutWifi(UHomeDeviceInfo uHomeDeviceInfo, DeviceWrapper deviceWrapper) {
        // The device is released from the strategy request, and the stored info is marked as
        // having finished bind without Wi-Fi.
        releaseDevice();
        uHomeDeviceInfo.setBindWithoutWifiNotFinished(false);
    }

    /**
     * Null means the strategy recorded no error; timeout branches on this.
     */
    public uSDKError getBindError() {
        return bindManager.getError();
    }

    /**
     * Null gives null. BIND_TIMEOUT and BIND_RETRY_REQUIRED both become the retry-needed error,
     * with the status code kept as the reason code. Every other status goes through ErrorMapper.
     */
    public final uSDKError toBindError(BindStatus2 bindError) {
        if (bindError == null) {
            return null;
        }

        if(bindError == BindStatus2.BIND_TIMEOUT || bindError == BindStatus2.BIND_RETRY_REQUIRED) {
            uSDKError error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
            error.setReasonCode(bindError.getCode());
            return error;
        }

        return ErrorMapper.typeToError(bindError);
    }

    /**
     * Uses stored device info found by temp id, device id and MAC, falling back to the device's
     * own info. The result is 0 when the device or both infos are null.
     */
    public int getRssi(ConfigurableDevice configurableDevice) {
        int rssi = 0;
        if (null != configurableDevice) {
            ConfigurableDeviceInfo bindDeviceInfo = null;
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(configurableDevice.getDeviceTempID(), configurableDevice.getDevId(), configurableDevice.getWifiMac());
            if (deviceInfo != null) {
                bindDeviceInfo = deviceInfo.getConfigurableInfo();
            } else {
                bindDeviceInfo = configurableDevice.getDeviceInfo();
            }

            if (bindDeviceInfo != null) {
                rssi = bindDeviceInfo.getRssi();
            }
        }
        return rssi;
    }
}
