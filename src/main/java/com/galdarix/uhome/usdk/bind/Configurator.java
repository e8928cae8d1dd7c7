/*
 * Binds a child device through its master device's cloud channel, either one device at a time or
 * as a batch, and records each bind as trace nodes. prepareBind clears the caches and opens an SR
 * trace node. startBind then runs bindWithWrapper on an async task, and that calls startPairing.
 * startPairing checks the input, starts a DeadlineTimer, registers a BindNotifier with
 * CloudEventDispatcher and sends the pairing request through retryStartPairing and
 * startPairingOnce. Cloud events that match bindSn and the target then move each child through
 * childStates and end in the actuator or the caller's callback. Batch mode and the stop flag are
 * read from extendInfo at construction, the static activeBatchBinder marks the running batch, and
 * onBindError and stopBind close the bind.
 */
package com.galdarix.uhome.usdk.bind;

import android.os.Build;
import android.text.TextUtils;

import app.bind.BaseDeviceBinder;
import app.cloud.CloudDevice;
import app.alarm.AbsControlDevice;
import app.report.DeviceFinder;
import device.timeout.DeadlineTimer;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceSlaveBindHelper;
import com.galdarix.uhome.trace.service.TraceImpl;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.utils.CallBackActuator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A slave-device binder whose mode is fixed at construction: batchMode is true when extendInfo
 * carries the batch key with value 1. In single mode one child is claimed through a shared filter
 * string. In batch mode every matching child is tracked by deviceId in childStates.
 */
public class Configurator extends BaseDeviceBinder {

    /**
     * Keys looked up as integers in the extendInfo JSON through getIntExtend. STOP_BIND_KEY is
     * also the key of the JSON that stopBind sends to the master device.
     */
    public interface BindKeys {
        String TIMEOUT_KEY = "timeout";
        String BATCH_BIND_KEY = "qualetix";
        String STOP_BIND_KEY = "stopbind";
    }

    /**
     * A pairing failure code that retryStartPairing retries like ERR_USDK_TIMEOUT and turns into
     * ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT if it is still failing at the end. isRetryableError
     * also excludes it.
     */
    public static final int RETRY_ERROR_CODE = -25001;
    /**
     * startPairing compares extendInfo.length() against this limit. A longer string fails with
     * ERR_USDK_INVALID_PARAM before any timer or listener is created.
     */
    public static final int MAX_EXTEND_INFO_LENGTH = 128;
    public static final String SINGLE_BIND_TRACE_NAME = "bindSlaveDeviceWithBindInfo";
    public static final String BATCH_BIND_TRACE_NAME = "bindSlaveDevicesWithBindInfo";
    /**
     * startBind sets this in batch mode, and clearBatchState and onBindStatus reset it.
     * isBatchStopped returns this field, so it gates whether bindWithWrapper forwards batch
     * events.
     */
    public boolean batchStarted = false;//标记当前bitchBind是否开始
    /**
     * Starts from the stop flag in extendInfo and is set by stopBind. canBind reads it, and so
     * does bindWithWrapper's onSuccess when deciding whether to clean up.
     */
    public boolean batchStopped;//标记当前bitchBind是否停止
    public final boolean batchMode;//标记是否是批量绑定模式
    /**
     * startPairing stores it only in batch mode; it holds the wrapper built by bindWithWrapper.
     * timeoutBatchCallback fails it, so that failure still passes through the wrapper's gate and
     * its clearBatchState.
     */
    public IBindCallback<DeviceWrapper> batchCallback;//应用层传入的回调
    public final SlaveDeviceBindInfo slaveBindInfo;
    /**
     * Static, so every instance sees it. startBind sets it and only clearActiveBatch resets it to
     * null. canBind of any batch-mode binder checks it.
     */
    public static Configurator activeBatchBinder;//当前有效的bitchBind实例
    /**
     * 32 hex digits from a UUID with its dashes removed. It is sent with the pairing request, and
     * isTargetChild drops cloud events that carry a different serial.
     */
    public final String bindSn;//bitchBind 批量绑定标记
    /**
     * Created on each startPairing. On expiry it reports ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT
     * through the actuator in single mode and straight to the callback in batch mode.
     */
    public DeadlineTimer pairingTimer;//外部绑定超时
    public NoOpCloudEventListener cloudNotifier;//子设备绑定结果收集与回调
    public TraceSlaveBindHelper traceBindHelper;
    /**
     * Maps a child deviceId to its bind status: 1 once a binding report is accepted, 2 once the
     * child is bound or its result is being fetched. Only batch-mode branches write it, and a
     * child already at 2 is ignored by later events.
     */
    public final ConcurrentHashMap<String, Integer> childStates = new ConcurrentHashMap<>();
    /**
     * One {devMac, model} object per successful result, added by addBindResult. onBindError
     * reports these objects and clearResultCache empties the list.
     */
    public final List<JSONObject> bindResults = new ArrayList<>();
    /**
     * Filled by onDeviceProfile with deviceId → productCode, or "" when the product code is empty.
     * addBindResult reads the model from here.
     */
    public final ConcurrentHashMap<String, String> deviceModels = new ConcurrentHashMap<>();
    /**
     * clearBatchState cancels this future with interruption, and retryStartPairing's loop stops
     * when Thread.interrupted() sees that.
     */
    public Future<Void> stopFuture;//异步绑定任务

    public Configurator(SlaveDeviceBindInfo bindInfo) {
        super(bindInfo);
        setSupportDeviceBind(true);
        setSupportBindCode(false);
        slaveBindInfo = bindInfo;
        // The serial is made once per binder, so all retries of startPairingOnce reuse the same
        // bindSn.
        bindSn = UUID.randomUUID().toString().replaceAll("-", "");
        // Both flags are read only here. hasTraceFlag is true only for the value 1 or "1", and any
        // other value, a missing key or unparsable JSON gives false.
        batchMode = hasTraceFlag(BindKeys.BATCH_BIND_KEY);
        batchStopped = hasTraceFlag(BindKeys.STOP_BIND_KEY);
    }

    /**
     * Resets the per-run batch state: batchStarted, childStates, the timer, the cloud listener and
     * the async task. Each step checks for null, so it can run before startPairing has created
     * them. It leaves activeBatchBinder, batchStopped and the result caches as they are.
     */
    public void clearBatchState() {
        uSDKLogger.d("bitchBind " + "clearBitchState");
        batchStarted = false;
        childStates.clear();
        if (pairingTimer != null) {
            pairingTimer.stop();
        }
        if (cloudNotifier != null) {
            CloudEventDispatcher.getInstance().removeListener(cloudNotifier);
        }
        // cancel(true) interrupts the task thread, which ends retryStartPairing's loop at its next
        // check.
        if (stopFuture != null && !stopFuture.isCancelled()) {
            stopFuture.cancel(true);
        }
    }

    /**
     * 绑定前清除新增缓存信息
     */
    public void clearResultCache() {
        // prepareBind and onBindError both call this, so results never carry over from one bind
        // run to the next.
        deviceModels.clear();
        bindResults.clear();
    }

    /**
     * trace数据构造
     */
    public String buildBindParamsJson() {
        // Builds the "ipm" value for the SR trace. Each of the four keys is always present, and
        // missing or empty values become "".
        JSONObject paramsJson = new JSONObject();
        String deviceId = "";
        String uplusId = "";
        String productCode = "";
        String extendInfo = "";

        // With a null slaveBindInfo all four values stay "" and the JSON is still produced.
        if (slaveBindInfo != null) {
            final uSDKDeviceInfo masterDevice = slaveBindInfo.getMasterDevice();
            if (masterDevice != null && !TextUtils.isEmpty(masterDevice.getDeviceId())) {
                deviceId = masterDevice.getDeviceId();
            }

            uplusId = slaveBindInfo.getUplusID();
            productCode = slaveBindInfo.getProductCode();
            extendInfo = slaveBindInfo.getExtendInfo();
        }

        paramsJson.put("masterDevice.deviceId", deviceId);
        paramsJson.put("uplusId", TextUtils.isEmpty(uplusId) ? "" : uplusId);
        paramsJson.put("productCode", TextUtils.isEmpty(productCode) ? "" : productCode);
        paramsJson.put("extendInfo", TextUtils.isEmpty(extendInfo) ? "" : extendInfo);

        return paramsJson.toJSONString();
    }

    @Override
    public void onDeviceOnline() {
    }

    @Override
    public boolean needUpdateNfc() {
        // NFC updates are requested only for single binds.
        return !isBatchMode();
    }

    @Override
    public boolean canBind() {
        // A batch binder is refused while the active batch, which can be any instance, has started
        // and has not been stopped. Single-mode binders are never blocked here.
        if (isBatchMode()) {
            Configurator configurator = getActiveBatch();
            if (configurator != null && configurator.batchStarted && !configurator.batchStopped) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清除缓存并创建绑定的SR trace节点
     */
    @Override
    public void prepareBind() {
        // Clearing first keeps results and models from an earlier run out of this run's trace.
        clearResultCache();
        String traceName = isBatchMode() ? BATCH_BIND_TRACE_NAME : SINGLE_BIND_TRACE_NAME;
        String bindParams = buildBindParamsJson();
        TraceNode appCsNode = slaveBindInfo != null ? slaveBindInfo.getAppCsNode() : null;
        // The SR node is a child of the app's CS node, which may be null when slaveBindInfo is
        // null.
        TraceNode srNode = TraceNode.createNode(traceName, "local", TraceNodeType.SR, appCsNode);
        srNode.add("sys", TraceNodeSystem.USDK.name());
        srNode.add("aId", SDKRuntime.getInstance().getAppId());
        srNode.add("ipm", bindParams);
        srNode.add("ver", VersionManager.getInstance().getSDKVersion());
        // Recorded as "brand|model", for example "acme|X1" for brand acme and model X1.
        srNode.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        srNode.add("mver", Build.VERSION.RELEASE);
        srNode.add("tk", SDKRuntime.getInstance().getToken());
        srNode.add("ts", String.valueOf(System.currentTimeMillis()));
        reportTrace(srNode);
        // getSRNode later returns this node as the parent of onBindError's SS node and as the
        // trace passed to waitForBindDevice.
        setSRNode(srNode);
        // startPairing, stopTrace and the notifier use traceBindHelper without a null check, so
        // prepareBind must run before them.
        traceBindHelper = new TraceSlaveBindHelper(appCsNode, srNode);
    }

    //真正启动的处
    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // Marking this binder started and active before the task is queued makes canBind refuse
        // any other batch binder at once.
        if (isBatchMode()) {
            uSDKLogger.d("bitchBind " + "real start bitch bind!");
            batchStarted = true;
            activeBatchBinder = this;
        }
        // The bind runs off the caller's thread. The future is kept so clearBatchState can
        // interrupt it.
        stopFuture = uSDKAsyncTask.execute(() -> {
            bindWithWrapper(callback);
            return null;
        });
    }

    /**
     *子设备绑定流程处
     */
    public void bindWithWrapper(IBindCallback<DeviceWrapper> callback) {
        // Wraps the caller's callback. isBatchStopped returns batchStarted, so in batch mode
        // events are forwarded only while batchStarted is true, and otherwise they are only
        // logged. Single mode always forwards. For example, after onBindStatus resets
        // batchStarted, a later batch success is recorded but not delivered.
        startPairing(new IBindCallback<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String slaveDeviceId, String typeId) {
                if (isBatchMode() && !isBatchStopped()) {
                    uSDKLogger.d("bitchBind bind notifyProgress " + "with bitch stop");
                } else {
                    //绑定进度回调
                    callback.notifyProgress(progress, slaveDeviceId, typeId);
                }
            }

            // The result is added to bindResults before the gate, so the trace sees it even when
            // the caller does not.
            @Override
            public void onSuccess(DeviceWrapper result) {
                //trace信息缓存汇集到bindResults中
                addBindResultOf(Configurator.this, result);
                if (isBatchMode() && !isBatchStopped()) {
                    uSDKLogger.d("bitchBind bind notifyProgress " + "with bitch stop");
                } else {
                    //绑定结果回调
                    callback.onSuccess(result);
                }
                // A single bind cleans up after its first success. A batch keeps its listener and
                // timer to collect more children until batchStopped is set.
                if (isBatchStoppedFlag(Configurator.this) || !isBatchMode()) {
                    clearBatchState(Configurator.this);
                }
            }

            // Failures are gated the same way, but clearBatchState runs after them in either mode.
            @Override
            public void onFailure(uSDKError error) {
                if (isBatchMode() && !isBatchStopped()) {
                    uSDKLogger.d("bitchBind bind " + "onFailure with bitch stop");
                } else {
                    callback.onFailure(error);
                }
                // 绑定失败需要清除
                clearBatchState(Configurator.this);
            }

            // Network-switch notices skip the gate and are always forwarded.
            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }
        });
    }

    /**
     * 外部绑定启动处
     */
    public synchronized void startPairing(IBindCallback<DeviceWrapper> callback) {

        // Sets up one pairing run. It reports progress, rejects an oversized extendInfo, starts
        // the timer, registers the cloud listener, then sends the request with retries. Success
        // arrives later through BindNotifier, not through this method. The method is synchronized,
        // so two runs on one binder do not interleave here.
        if (isBatchMode()) {
            batchCallback = callback;
            uSDKLogger.d("start set bitch Callback!");
        }

        // START_NETWORKING_MODE is reported before validation, so a caller sees it even when
        // extendInfo is then rejected.
        postProgress(callback, BindProgress.START_NETWORKING_MODE);

        // slaveBindInfo is used without a null check, so checkState must have passed first.
        uSDKDeviceInfo masterDevice = slaveBindInfo.getMasterDevice();
        String ownerDeviceId = masterDevice != null ? masterDevice.getDeviceId() : null;
        String productCode = slaveBindInfo.getProductCode();
        String uplusId = slaveBindInfo.getUplusID();
        String extendInfo = slaveBindInfo.getExtendInfo();

        // Null values become "" so that the log line, the length check and the request all get
        // strings.
        if (extendInfo == null) {
            extendInfo = "";
        }
        productCode = (productCode == null) ? "" : productCode;
        uplusId = uplusId == null ? "" : uplusId;
        uSDKLogger.d("bitchBind" + "<%s> productCode:%s uplusId:%s bindNum:%s extendInfo:%s", ownerDeviceId, productCode, uplusId, bindSn, extendInfo);

        // For example, a 129-character extendInfo fails here and reports "size" 129. Nothing is
        // registered, so there is nothing to clean up.
        if (extendInfo.length() > MAX_EXTEND_INFO_LENGTH) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.put("扩展字段信息不能大于128个字符");
            error.put("size", "" + extendInfo.length());
            CallbackCaller.failure(callback, error);
            return;
        }

        // Single-mode results go through a CallBackActuator that wraps the caller's callback and
        // drops its progress calls. Batch mode has no actuator, so every result path checks for
        // null and calls the callback directly.
        final CallBackActuator<DeviceWrapper> actuator;
        if (!isBatchMode()) {
            actuator = new CallBackActuator<>(new IBindCallback<DeviceWrapper>() {
                @Override
                public void notifyProgress(BindProgress progress, String devId, String typeId) {}

                @Override
                public void onSuccess(DeviceWrapper result) {
                    CallbackCaller.success(callback, result);
                }

                @Override
                public void onFailure(uSDKError error) {
                    CallbackCaller.failure(callback, error);
                }

                @Override
                public void switchNetworkNotify() {}
            });
        } else {
            actuator = null;
        }

        // Shared with BindNotifier as its filter: in single mode it holds the deviceId of the
        // child being bound, and it is empty when no child has been claimed.
        final StringBuffer buf = new StringBuffer();

        // The deadline starts from getDeadline(), and the batch flag is passed into the timer.
        pairingTimer = new DeadlineTimer(new AtomicLong(getDeadline()), isBatchMode()) {
            @Override
            public void onExpired() {
                uSDKLogger.d("bitchBind " + "time out!");
                if (actuator != null) {
                    actuator.onFailure(ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT.toError());
                } else {
                    CallbackCaller.failure(callback, ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT.toError());
                }
            }
        };
        pairingTimer.start();

        // Assigned to the field so that clearBatchState can unregister it later.
        cloudNotifier = new BindNotifier(this, buf, actuator, pairingTimer, callback);

        // 注册监听事件
        CloudEventDispatcher.getInstance().addListener(cloudNotifier);
        // The listener is registered before the request is sent, so an event that arrives right
        // after the request is not missed.
        traceBindHelper.gatewayStartPairingCS(ownerDeviceId, uplusId, productCode, extendInfo);

        // Progress from each attempt goes to the caller. Success is not reported here because the
        // cloud events bring it. Failure goes to the actuator or callback and is written as the CR
        // trace with its code.
        uSDKError error = retryStartPairing(ownerDeviceId, uplusId, productCode, extendInfo, new IBindCallback<DeviceWrapper>() {

            @Override
            public void notifyProgress(final BindProgress progress, final String slaveDeviceId, final String uplusID) {
                postProgress(callback, progress);
            }

            @Override
            public void onSuccess(DeviceWrapper result) {

            }

            @Override
            public void onFailure(uSDKError error) {
                if (actuator != null) {
                    actuator.onFailure(error);
                } else {
                    CallbackCaller.failure(callback, error);
                }

                getTraceHelper(Configurator.this).gatewayStartPairingCR(error.getCode());

            }

            @Override
            public void switchNetworkNotify() {

            }
        });

        // On OK the CR trace is written with code 0. Every failing path has already written its
        // own CR trace in the onFailure above.
        if (error.sameAs(uSDKError.RET_USDK_OK)) {
            traceBindHelper.gatewayStartPairingCR(0);
        }

        uSDKLogger.w("retryStartPairing error with:", error.toString());
    }

    /**
     * Checks run in order. A missing token, bindInfo or master device returns at once. The
     * uplusId, productCode and timeout checks each replace the error with a fresh
     * ERR_USDK_INVALID_PARAM, and their texts collect in errInfo. Only when all of these pass are
     * the master device's state and then super.checkState checked.
     */
    @Override
    public uSDKError checkState() {
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        if (slaveBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter SlaveDeviceBindInfo is null");
            uSDKError illegalError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            illegalError.setFailureReason("bindInfo=null");
            illegalError.put("bindInfo=null");
            illegalError.put("bindInfo", "");
            return illegalError;
        }

        StringBuilder errInfo = new StringBuilder();
        final uSDKDeviceInfo masterDevice = slaveBindInfo.getMasterDevice();

        if (masterDevice == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter masterDevice is null");
            uSDKError illegalError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errInfo.append("masterdevice=null");
            illegalError.put("illegal parameter masterDevice is null");
            illegalError.put("masterDevice", "");
            return illegalError;
        }

        String uplusId = slaveBindInfo.getUplusID();

        if (isInvalidUplusId(uplusId)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uplusId : " + uplusId);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errInfo.append(", uplusid = ").append(uplusId);
            error.put("illegal parameter uplusId : " + uplusId);
            error.put("uplusId", "" + uplusId);
        }

        String productCode = this.slaveBindInfo.getProductCode();

        // productCode is required only for single binds. A batch can leave it empty to match any
        // product.
        if (!isBatchMode() && TextUtils.isEmpty(productCode)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter productCode : " + productCode);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errInfo.append(", productCode = ").append(productCode);
            error.put("illegal parameter productCode : " + productCode);
            error.put("productCode", "" + productCode);
        }

        // A batch takes its timeout from extendInfo's "timeout" key, and a missing key gives 0,
        // which fails the range check. Allowed ranges are 30–120 for single and 30–600 for batch,
        // both inclusive.
        int mTimeout = this.slaveBindInfo.getTimeout();
        if (isBatchMode()) {
            mTimeout = getIntExtend(this.slaveBindInfo, BindKeys.TIMEOUT_KEY);
        }
        if (!isBatchMode() && (mTimeout < 30 || mTimeout > 120) ||
            isBatchMode() && (mTimeout < 30 || mTimeout > 10 * 60)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + this.slaveBindInfo.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errInfo.append(",timeout=").append(this.slaveBindInfo.getTimeout());
            error.put("illegal parameter timeout :" + this.slaveBindInfo.getTimeout());
            error.put("mTimeout", "" + this.slaveBindInfo.getTimeout());
        }

        // The error object keeps only the last failing check's entries, while errInfo lists every
        // failure. replaceFirst drops the leading comma, so ",timeout=20" becomes "timeout=20".
        if (error.sameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
            error.setFailureReason(errInfo.toString().replaceFirst(",", ""));
            return error;
        }

        // The master device must have a cloud channel and be CONNECTED or READY, otherwise the
        // bind reports ERR_USDK_DEVICE_IS_OFFLINE.
        AbsControlDevice ownerDevice = getCloudDevice(masterDevice.getDeviceId());
        if (ownerDevice == null || (ownerDevice.getStatus()
            != DeviceStatus.STATUS_CONNECTED && ownerDevice.getStatus() != DeviceStatus.STATUS_READY)) {
            return ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError();
        }

        return super.checkState();

    }

    /**
     * 加入批量绑定队列
     */
    public static void addBindResultOf(Configurator configurator, DeviceWrapper result) {
        configurator.addBindResult(result);
    }

    /**
     * Returns true only when there was an active batch to clear.
     */
    public static boolean clearActiveBatch() {
        if (activeBatchBinder == null) {
            return false;
        }
        activeBatchBinder = null;
        return true;
    }

    public static Configurator getActiveBatch() {
        return activeBatchBinder;
    }

    public static void clearBatchState(Configurator binder) {
        binder.clearBatchState();
    }

    public static boolean isBatchStoppedFlag(Configurator binder) {
        return binder.batchStopped;
    }

    /**
     * The static accessors give BindNotifier the binder's state. The maps are returned as raw
     * types, so callers cast the values to Integer or String.
     */
    public static ConcurrentHashMap getChildStates(Configurator binder) {
        return binder.childStates;
    }

    public static TraceSlaveBindHelper getTraceHelper(Configurator binder) {
        return binder.traceBindHelper;
    }

    public static ConcurrentHashMap getDeviceModels(Configurator binder) {
        return binder.deviceModels;
    }

    public static boolean matchesTarget(Configurator binder, String bindSn, String productCode, String typeId) {
        return binder.isTargetChild(bindSn, productCode, typeId);
    }

    /**
     * Cloud listener for one pairing run that turns the binder's bind events into results. It
     * shares the filter buffer, the actuator and the timer with startPairing, and it reports to
     * the actuator in single mode and to the callback in batch mode.
     */
    private static class BindNotifier extends NoOpCloudEventListener {
        private final Configurator binder;
        private final StringBuffer filter;
        private final CallBackActuator<DeviceWrapper> actuator;
        private final DeadlineTimer timer;
        private final IBindCallback<DeviceWrapper> callback;

        public BindNotifier(Configurator configurator, StringBuffer filter, CallBackActuator<DeviceWrapper> actuator,
            DeadlineTimer timer, IBindCallback<DeviceWrapper> callback) {
            this.binder = configurator;
            this.filter = filter;
            this.actuator = actuator;
            this.timer = timer;
            this.callback = callback;
        }

        /**
         * Receives waitForBindDevice's outcome for one child. Any failure, whatever its code, is
         * reported as ERR_USDK_GET_BIND_RESULT_TIMEOUT. In single mode the timer is stopped before
         * the actuator is told.
         */
        private class BindResultCallback implements ICallback<DeviceWrapper> {
            private final BindNotifier notifier;

            public BindResultCallback(BindNotifier notifier) {
                this.notifier = notifier;
            }

            public void onSuccess(DeviceWrapper deviceWrapper) {
                if (this.notifier.binder.isBatchMode() || notifier.actuator == null) {
                    CallbackCaller.success(this.notifier.callback, deviceWrapper);
                    return;
                }
                this.notifier.timer.stop();
                this.notifier.actuator.onSuccess(deviceWrapper);
            }

            public void onFailure(uSDKError error) {
                if (this.notifier.binder.isBatchMode() || notifier.actuator == null) {
                    CallbackCaller.failure(this.notifier.callback, ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT.toError());
                    return;
                }
                this.notifier.timer.stop();
                this.notifier.actuator.onFailure(ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT.toError());
            }
        }

        /**
         * Passes on only the first success or failure. The notified flag is shared with
         * onDeviceProfile's remote-device shortcut, so exactly one of the two paths delivers the
         * result.
         */
        private class OnceCallback implements ICallback<DeviceWrapper> {
            private final BindNotifier bindNotifier;
            private final AtomicBoolean notified;
            private final ICallback delegate;

            public OnceCallback(BindNotifier bindNotifier, AtomicBoolean notified, ICallback delegate) {
                this.bindNotifier = bindNotifier;
                this.notified = notified;
                this.delegate = delegate;
            }

            public void onSuccess(DeviceWrapper result) {
                if (notified.compareAndSet(false, true)) {
                    delegate.onSuccess(result);
                }
            }

            public void onFailure(uSDKError error) {
                if (notified.compareAndSet(false, true)) {
                    delegate.onFailure(error);
                }
            }
        }

        /**
         * Handles the "device bound" event. A single bind goes on only if the filter holds this
         * deviceId, and the filter is then cleared. A batch goes on only for a child already seen
         * whose state is not 2, and the state is then set to 2 so a repeated event is ignored. Any
         * other event returns after its trace is written.
         */
        @Override
        public void onDeviceBound(String pk, final String deviceId, final String typeId,
            final String uplusID, final String productCode, String bindSN) {
            Integer childState = (Integer) getChildStates(this.binder).get(deviceId);
            // For example, in batch mode a child at state 1 gives true, while an unknown child
            // (null) or one at state 2 gives false.
            final boolean Inbitch = this.binder.isBatchMode() && childState != null && (childState != 2);
            uSDKLogger.d("bitchBind " + "notifyDeviceBind <%s> isBitch:%s isNewState:%s, typeId:%s", deviceId, this.binder.isBatchMode(), Inbitch, typeId);
            // trace model信息
            getTraceHelper(this.binder).bindSuccessNotifyDI(deviceId, typeId);
            // DI成功回调接口，关闭过滤
            if (!this.binder.isBatchMode() && filter.length() > 0 && filter.toString().equals(deviceId)) {
                filter.setLength(0);
            } else if (!Inbitch) {
                return;
            } else {
                getChildStates(this.binder).put(deviceId, 2);
            }
            final uSDKDevice uSdkDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

            // A result is produced only if the device is known locally and already bound.
            // Otherwise the event is only logged and the timer keeps running.
            if (uSdkDevice != null && uSdkDevice.isBound()) {
                final DeviceWrapper deviceWrapper = new DeviceWrapper();
                deviceWrapper.setDevice(uSdkDevice);
                deviceWrapper.setDeviceName(deviceWrapper.getDeviceName());

                if (this.binder.isBatchMode() || actuator == null) {
                    CallbackCaller.success(this.callback, deviceWrapper);
                    return;
                }

                timer.stop();
                actuator.onSuccess(deviceWrapper);
                return;
            }
            uSDKLogger.d("bitchBind " + "notifyDeviceBind with uSDKDevice is null or is unBind!");
        }

        /**
         * Handles the child's binding report. Reports for another bindSn or another target are
         * dropped. Status 1 starts or completes the child, and status 2 with an OK code fetches
         * its bind result. Any other status, or status 2 with an error code, is recorded in the
         * trace only.
         */
        @Override
        public void onDeviceProfile(final String deviceId, String tmpUplusID, String productCode, int status,
            int errorCode, String bindSN) {
            uSDKLogger.d("bitchBind " + "notifyBusinessMsg deviceId:%s, productCode:%s, bindSn:%s, status:%d, upId:%s", deviceId, productCode, bindSN, status, tmpUplusID);
            getTraceHelper(this.binder).bindingReportDI(deviceId, productCode, tmpUplusID, status, errorCode);
            if (!matchesTarget(this.binder, bindSN, productCode, tmpUplusID)) {
                // bitchBind传入参数校验
                uSDKLogger.d("no the target child notify, so return!");
                return;
            }

            Integer childState = (Integer) getChildStates(this.binder).get(deviceId);

            //绑定中
            if (status == 1) {
                // A status-1 report with an error code ends the bind with that code. It does not
                // check the filter, so in single mode any matching device's error fails the run.
                if (errorCode != ErrorConst.RET_USDK_OK.getErrorId()) {
                    if (this.binder.isBatchMode() || actuator == null) {
                        CallbackCaller.failure(this.callback, new uSDKError(errorCode));
                        return;
                    }

                    this.timer.stop();
                    this.actuator.onFailure(new uSDKError(errorCode));
                    return;
                }

                // In batch mode only the first report for each child is accepted and stored as
                // state 1. In single mode the first device fills the empty filter, and later
                // devices are dropped while it is held.
                boolean Inbitch = this.binder.isBatchMode() && childState == null;

                if (!this.binder.isBatchMode() && filter.length() == 0) {
                    filter.append(deviceId);
                    uSDKLogger.d("add filter devId:%s isBitch:%s ", deviceId, this.binder.isBatchMode());
                } else if (Inbitch) {
                    uSDKLogger.d("bitchBind " + "add filter devId:%s isBitch:%s ", deviceId, this.binder.isBatchMode());
                    getChildStates(this.binder).put(deviceId, status);
                } else {
                    uSDKLogger.d("bitchBind " + "unknown device so return devId:%s isBitch:%s ", deviceId, this.binder.isBatchMode());
                    return;
                }

                // model信息设置
                final String model = TextUtils.isEmpty(productCode) ? "" : productCode;
                getDeviceModels(this.binder).put(deviceId, model);

                // A batch posts progress with the child's deviceId and uplus id on the UI thread.
                // A single bind uses postProgress without ids.
                if (this.binder.isBatchMode()) {
                    UIPoster.getInstance().post(() -> this.callback.notifyProgress(BindProgress.START_BIND_SLAVE_DEVICE, deviceId, tmpUplusID));
                } else {
                    this.binder.postProgress(this.callback, BindProgress.START_BIND_SLAVE_DEVICE);
                }

                final uSDKDevice uSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

                // If the device is not yet known or bound, the run waits for a later status-2 or
                // bound event.
                if (uSDKDevice == null || !uSDKDevice.isBound()) {
                    uSDKLogger.d("bitchBind " + "empty device or unbind! devId:%s ", deviceId);
                    return;
                }

                // The reported productCode is written into the local device info only when the
                // device has none of its own.
                if (!TextUtils.isEmpty(productCode) && TextUtils.isEmpty(uSDKDevice.getProductCode())) {
                    UHomeDeviceInfo device = uSDKDevice.getUHomeDeviceInfo();
                    if (device != null && device.getDeviceInfo() != null) {
                        device.getDeviceInfo().setProductCode(productCode, false);
                    }
                }

                final DeviceWrapper deviceWrapper = new DeviceWrapper();
                deviceWrapper.setDevice(uSDKDevice);
                deviceWrapper.setDeviceName(deviceWrapper.getDeviceName());

                // An already-bound device completes at once. A single bind clears the filter and
                // stops the timer. A batch marks the child 2, so a later status-2 event for it is
                // ignored.
                if (!this.binder.isBatchMode() && actuator != null) {
                    this.filter.setLength(0);
                    this.timer.stop();
                    this.actuator.onSuccess(deviceWrapper);
                } else if (this.binder.isBatchMode()) {
                    getChildStates(this.binder).put(deviceId, 2);
                    CallbackCaller.success(this.callback, deviceWrapper);
                }

            } else if (status == 2 && errorCode == ErrorConst.RET_USDK_OK.getErrorId()) {
                // Goes on only for the claimed single device, or for a batch child whose state is
                // 1. The state then becomes 2.
                boolean Inbitch = this.binder.isBatchMode() && childState != null && childState != status;

                if (!this.binder.isBatchMode() && deviceId.equals(filter.toString())) {
                    uSDKLogger.d("update filter devId:%s ", deviceId);
                    filter.setLength(0);
                } else if (Inbitch) {
                    uSDKLogger.d("bitchBind " + "update filter devId:%s isBitch:%s", deviceId, this.binder.isBatchMode());
                    getChildStates(this.binder).put(deviceId, status);
                } else {
                    uSDKLogger.d("bitchBind " + "unknown device so return devId:%s isBitch:%s ", deviceId, this.binder.isBatchMode());
                    return;
                }

                final ICallback<DeviceWrapper> resultCallback = new BindResultCallback(this);

                // The bind code is 0 unless the binder supports bind codes, and the constructor
                // turns that support off.
                long bindCode = this.binder.isSupportBindCode() ? this.binder.getBindCode() : 0;
                final AtomicBoolean notified = new AtomicBoolean(false);
                // Waits up to the binder's remaining time for the bound device. Its result passes
                // through OnceCallback, so it is dropped if the shortcut below has already
                // reported.
                DeviceFinder.getInstance().waitForBindDevice(deviceId, this.binder.getDeviceTmpId(), this.binder.getRemainTime(), true,
                    bindCode, 1, this.binder.getSRNode(), new OnceCallback(this, notified, resultCallback));

                uSDKDevice uSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

                // A device that is already reachable over the remote net type succeeds at once
                // with the name "mqtt", if the wait above has not already reported.
                if (uSDKDevice != null && uSDKDevice.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                    if (notified.compareAndSet(false, true)) {
                        final DeviceWrapper deviceWrapper = new DeviceWrapper();
                        deviceWrapper.setDevice(uSDKDevice);
                        deviceWrapper.setDeviceName("mqtt");
                        resultCallback.onSuccess(deviceWrapper);
                    }
                }

            }
        }
    }

    /**
     * 重试启动配对，直到剩余时间不足
     */
    public uSDKError retryStartPairing(final String ownerDevId, final String uplusID, final String productCode,
        final String extendInfo, final IBindCallback<DeviceWrapper> callback) {
        //初始异常默认为超时
        uSDKError uSDKError = ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.toError();
        // Sends the pairing request again as long as at least 5000 ms remain, the same 5000 ms
        // that startPairingOnce passes with each attempt. OK or a non-retryable error stops the
        // loop, and ERR_USDK_TIMEOUT or RETRY_ERROR_CODE retries at once. For example, with 12 s
        // left and two timed-out attempts, about 2 s remain, the loop ends and
        // ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT is reported.
        while (!Thread.interrupted()) {
            if (getRemainTime() >= 5000L) {
                uSDKError = startPairingOnce(ownerDevId, uplusID, productCode, extendInfo, bindSn, callback);
                uSDKLogger.d("CFG&BD", "BD-INF", "start pairing once result = " + uSDKError.toString());
                if (uSDKError.sameAs(ErrorConst.RET_USDK_OK.toError())) {
                    break;
                }

                if (uSDKError.sameAs(ErrorConst.ERR_USDK_TIMEOUT) ||
                    uSDKError.getCode() == RETRY_ERROR_CODE) {
                    continue;
                }
                break;
            }
            // Reached when less than 5000 ms remain. If that happens before the first attempt, the
            // initial ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT is what gets reported.
            uSDKLogger.d("CFG&BD", "BD-INF", "start pairing timeout result = " + uSDKError.toString());
            break;
        }

        // OK returns without a callback. Timeout-type results are mapped to
        // ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT, and any other error is passed on unchanged.
        if (uSDKError.sameAs(ErrorConst.RET_USDK_OK)) {
            // 成功回调在收到绑定事件时
            uSDKError = ErrorConst.RET_USDK_OK.toError();
        } else if (uSDKError.sameAs(ErrorConst.ERR_USDK_TIMEOUT) ||
            uSDKError.getCode() == RETRY_ERROR_CODE) {
            uSDKError = ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.toError();
            callback.onFailure(uSDKError);
        } else {
            callback.onFailure(uSDKError);
        }

        uSDKLogger.d("CFG&BD", "BD-INF", "retry start pairing end result = " + uSDKError.toString());
        return uSDKError;
    }

    /**
     * 检查 UplusId 是否有效
     *
     */
    public boolean isInvalidUplusId(String uplusId) {
        // A single bind only needs a non-empty uplusId. In a batch an empty uplusId is valid
        // because it matches any child, but a non-empty one must be 32 characters starting with
        // "0" or 64 characters starting with "1" or "2". For example, a 40-character id, or a
        // 32-character id starting with "1", is invalid.
        if (!isBatchMode()) {
            return TextUtils.isEmpty(uplusId);
        }

        if (TextUtils.isEmpty(uplusId)) {
            return false;
        }

        //uplusid：0+虚拟mac(32位)或1/2+superQR(64位)
        int length = uplusId.length();
        if (length == 32) {
            return !uplusId.startsWith("0");
        }
        if (length == 64) {
            return !uplusId.startsWith("1") && !uplusId.startsWith("2");
        }
        return true;
    }

    /**
     * 检查是否为绑定到目标子设备
     */
    public boolean isTargetChild(String bindSN, String productCode, String tmpUplusID) {
        // 是否为同一次绑定
        if (!bindSn.equals(bindSN)) {
            uSDKLogger.d("bitchBind " + "bind SN is incorrect %s %s", bindSN, bindSn);
            return false;
        }

        // After the serial check, a single bind requires its configured uplusId and productCode to
        // be non-empty and equal to the event's. In a batch an empty configured field matches
        // anything, and a set field must be equal. The third argument holds the event's uplus id,
        // which the log prints under typeId.
        boolean ret;

        String uplusId = slaveBindInfo.getUplusID();
        String productCode1 = slaveBindInfo.getProductCode();

        if (!isBatchMode() && !TextUtils.isEmpty(uplusId) && uplusId.equals(tmpUplusID) &&
            !TextUtils.isEmpty(productCode1) && productCode1.equals(productCode)) {
            ret = true;
        } else {
            ret = isBatchMode() && (TextUtils.isEmpty(uplusId) || uplusId.equals(tmpUplusID)) &&
                (TextUtils.isEmpty(productCode1) || productCode1.equals(productCode));
        }

        if (!ret) {
            uSDKLogger.d("bitchBind " + "%s bind with isTargetChild=false: productCode[%s]--[%s] typeId[%s]--[%s]", isBatchMode() ? "batch" : "single", productCode1, productCode, uplusId, tmpUplusID);
        }

        return ret;
    }

    /**
     * Writes the closing SS trace under the SR node and then clears the result cache. A batch
     * reports every collected result as a JSON array. A single bind reports the first result,
     * filling in productCode as the model when it has none.
     */
    @Override
    public void onBindError(uSDKError error) {
        boolean deviceBind = isBatchMode();
        String traceName = deviceBind ? BATCH_BIND_TRACE_NAME : SINGLE_BIND_TRACE_NAME;
        String errCode;
        String devMacInfo = "";

        if (isBatchMode()) {
            int code = 0;
            if (bindResults.size() > 0) {
                JSONArray array = new JSONArray();
                array.addAll(bindResults);
                devMacInfo = array.toJSONString();
            }

            // For a batch the code stays 0 when the error is null, a timeout or RETRY_ERROR_CODE.
            // So a batch that ends by timeout is reported as code 0.
            if (isRetryableError(error)) {
                code = error.getCode();
            }
            errCode = String.valueOf(code);
        } else {
            if (bindResults.size() > 0) {
                JSONObject jsonObject = bindResults.get(0);
                if (jsonObject != null) {
                    String model2 = jsonObject.getString("model");
                    if (TextUtils.isEmpty(model2)) {
                        jsonObject.put("model", slaveBindInfo.getProductCode());
                    }
                    devMacInfo = jsonObject.toJSONString();
                }
            }
            // A single bind reports the error's code, or ERR_INTERNAL when the error is null.
            int code = error == null ? ErrorConst.ERR_INTERNAL.getErrorId() : error.getCode();
            errCode = String.valueOf(code);
        }

        TraceNode sdkNode = TraceNode.createNode(traceName, "local", TraceNodeType.SS, getSRNode());
        sdkNode.add("sys", TraceNodeSystem.USDK.name());
        sdkNode.add("code", errCode);

        sdkNode.add("aId", SDKRuntime.getInstance().getAppId());
        sdkNode.add("rrt", devMacInfo);
        sdkNode.add("ver", VersionManager.getInstance().getSDKVersion());
        sdkNode.add("tk", SDKRuntime.getInstance().getToken());
        sdkNode.add("ts", String.valueOf(System.currentTimeMillis()));

        if (error != null && !TextUtils.isEmpty(error.getExtendedString())) {
            sdkNode.add("ipm", error.getExtendedString());
        }

        reportTrace(sdkNode);
        clearResultCache();
    }

    /**
     * 是否为非超时类错误
     */
    public boolean isRetryableError(uSDKError error) {
        // Returns true only for a non-null error whose code is none of the four timeout codes and
        // not RETRY_ERROR_CODE.
        return error != null
            && error.getCode() != ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT.getErrorId() // 等待配网结果超时
            && error.getCode() != ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT.getErrorId() // 获取绑定结果超时
            && error.getCode() != ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.getErrorId() // 进入配网模式超时
            && error.getCode() != ErrorConst.ERR_USDK_TIMEOUT.getErrorId()
            && error.getCode() != RETRY_ERROR_CODE;
    }

    /**
     *手动停止绑定
     */
    public void stopBind(ICallback<Void> callback) {
        // 标记已停止绑定
        batchStopped = true;
        // stopTrace uses traceBindHelper, so stopBind must follow prepareBind. The batch callback
        // is failed before the stop request is sent, so the caller learns the batch has ended even
        // if the request fails.
        stopTrace();
        if (slaveBindInfo == null) {
            uSDKLogger.d("bitchBind " + "bindInfo is null, so bitch bind is completed!");
            // With no bindInfo there is nothing to stop, so success is reported and
            // clearBatchState is handed to CallbackCaller with it.
            CallbackCaller.success(callback, null, this::clearBatchState);
            return;
        }
        // stop当期正在绑定的子设备
        timeoutBatchCallback();

        uSDKDeviceInfo masterDevice = slaveBindInfo.getMasterDevice();
        final String deviceId = masterDevice.getDeviceId();
        final CloudDevice cloudDevice = getCloudDevice(deviceId);
        if (cloudDevice == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError(), this::clearBatchState);
            return;
        }

        final JSONObject jsonObj = new JSONObject();
        // The stop request sends {"stopbind":"1"} as extendInfo, through the same updateAttribute
        // call that starts pairing.
        jsonObj.put(BindKeys.STOP_BIND_KEY, "1");// 停止绑定

        final String stopJsonString = jsonObj.toJSONString();
        final String uplusId = slaveBindInfo.getUplusID();
        final String productCode = slaveBindInfo.getProductCode();
        final String productCode2 = productCode == null ? "" : productCode;
        // A new random serial, separate from this binder's bindSn.
        final String bindSn = UUID.randomUUID().toString().replaceAll("-", "");

        // Sends the request up to three times on a background task. Each attempt passes
        // ERR_USDK_TIMEOUT and 5000 ms to LinearActuator, and there is a 1 s pause after each
        // failure. In the worst case that is 3 × (5 + 1) = 18 s before ERR_USDK_TIMEOUT is
        // reported.
        uSDKAsyncTask.execute(() -> {
            int i = 3;
            while (i > 0) {
                uSDKLogger.d("bitchBind " + "start stop time:%d  device:%s", i, deviceId);
                i--;
                final LinearActuator<uSDKError> actuator = new LinearActuator<>();
                final uSDKError error = actuator.run(() -> cloudDevice.updateAttribute(uplusId, productCode2,
                    stopJsonString, bindSn, new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            actuator.setResult(ErrorConst.RET_USDK_OK.toError());
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            actuator.setResult(error);
                        }
                    }), ErrorConst.ERR_USDK_TIMEOUT.toError(), 5000);
                if (error.getCode() == ErrorConst.RET_USDK_OK.getErrorId()) {
                    uSDKLogger.d("bitchBind " + "stop success device:%s", deviceId);
                    CallbackCaller.success(callback, null);
                    return;
                }
                uSDKLogger.d("bitchBind " + "stop fail device:%s", deviceId);
                try {
                    // An interrupted sleep is ignored and the next attempt begins.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            uSDKLogger.d("bitchBind " + "stop timeout device:%s", deviceId);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
        });
    }

    /**
     * 停止绑定,通知绑定超时
     */
    public void timeoutBatchCallback() {
        // batchCallback exists only after startPairing has run in batch mode. Its failure passes
        // through bindWithWrapper's wrapper, which also runs clearBatchState.
        if (batchCallback != null) {
            CallbackCaller.failure(batchCallback, ErrorConst.ERR_USDK_TIMEOUT.toError());
        } else {
            uSDKLogger.d("mBitchCallback is null");
        }
    }

    public void stopTrace() {
        // Uses "" as the master id when bindInfo or the master device is missing.
        String deviceId = slaveBindInfo == null || slaveBindInfo.getMasterDevice() == null ? "" : slaveBindInfo.getMasterDevice().getDeviceId();
        traceBindHelper.traceStopDI(deviceId);
    }

    /**
     * The cloud channel of the known device with this id, or null.
     */
    private static CloudDevice getCloudDevice(String deviceId) {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        return device == null ? null : uSDKDevice.cloudDeviceOf(device);
    }

    /**
     * 只尝试一次
     */
    public uSDKError startPairingOnce(String superDevId, final String uplusID, String productCode, String extendInfo,
        final String bindSn, final IBindCallback<DeviceWrapper> callback) {
        // Sends a single pairing request to the master's cloud channel. The result is whatever the
        // callback passes to setResult, and ERR_USDK_TIMEOUT and 5000 ms are passed to run. An
        // unknown master returns ERR_USDK_DEVICE_IS_OFFLINE, which retryStartPairing does not
        // retry.
        final LinearActuator<uSDKError> actuator = new LinearActuator<>();

        CloudDevice device = getCloudDevice(superDevId);
        if (device == null) {
            return ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError();
        }

        return actuator.run(() -> device.updateAttribute(
            uplusID, productCode, extendInfo, bindSn, new ICallback<Void>() {
                @Override
                public void onSuccess(final Void aVoid) {
                    // START_NETWORKING progress is posted before the result is set, so the caller
                    // sees it before retryStartPairing returns.
                    postProgress(callback, BindProgress.START_NETWORKING);
                    actuator.setResult(ErrorConst.RET_USDK_OK.toError());
                }

                @Override
                public void onFailure(uSDKError error) {
                    actuator.setResult(error);
                }
            }
        ), ErrorConst.ERR_USDK_TIMEOUT.toError(), 5 * 1000);
    }

    /**
     * 加入批量绑定队列
     */
    public void addBindResult(DeviceWrapper result) {
        // A null result or an empty deviceId is ignored. There is no check for duplicates, so the
        // same device added twice gives two entries.
        if (result == null) {
            return;
        }

        String deviceId = result.getDeviceId();

        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        String model = deviceModels.get(deviceId);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("devMac", deviceId);
        jsonObj.put("model", TextUtils.isEmpty(model) ? "" : model);
        bindResults.add(jsonObj);
    }

    public void reportTrace(TraceNode traceNode) {
        // If no "bind" trace implementation is registered, the node is dropped.
        TraceImpl traceImpl = TraceService.getInstance().getTraceImpl("bind");
        if (traceImpl != null) {
            traceImpl.addTraceNode(traceNode, TraceNodeSystem.USDK);
        }
    }

    @Override
    public void onBindStatus(int status) {
        // Any status resets batchStarted. After that, bindWithWrapper logs batch events instead of
        // forwarding them.
        batchStarted = false;
    }

    /**
     * 判断当前实例是否是批量绑定
     */
    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * 判断当前批量绑定是否已开始
     */
    public boolean isBatchStopped() {
        // Returns batchStarted: true from startBind in batch mode until clearBatchState or
        // onBindStatus resets it.
        return batchStarted;
    }

    /**
     * Reads an integer from the extendInfo JSON. A String value goes through parseInt, so "300"
     * gives 300, and an Integer is read directly. Any other type, a missing key, empty or null
     * input, or a parse failure gives 0.
     */
    public static int getIntExtend(SlaveDeviceBindInfo slaveDeviceInfo, String key) {
        if (slaveDeviceInfo == null) {
            return 0;
        }
        String extendInfo = slaveDeviceInfo.getExtendInfo();
        if (!TextUtils.isEmpty(extendInfo)) {
            try {
                JSONObject json = JSONObject.parseObject(extendInfo);
                if (json == null) {
                    return 0;
                }
                final Object value = json.get(key);
                if (value instanceof String) {
                    return Integer.parseInt((String) value);
                } else if (value instanceof Integer) {
                    return json.getIntValue(key);
                }
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public boolean hasTraceFlag(String key) {
        // True only when the value is 1 or "1". For example, "true" or 2 give false.
        return getIntExtend(slaveBindInfo, key) == 1;
    }

}
