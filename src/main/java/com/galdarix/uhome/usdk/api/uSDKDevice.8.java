package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import auxiliary.AuxiliaryDevice;
import app.cloud.CloudDevice;
import cloud.DeviceStateListener;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.model.OtaInfoWrapper;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObserver;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import app.alarm.AbsControlDevice;
import app.alarm.DeviceAlarm;
import control.ReportCache;
import control.ReportRefresher;
import app.devicegroup.BleEventObservable;
import app.report.DeviceExecutor;
import usdk.callbacks.FotaController;
import fota.FotaDeviceBinder;
import usdk.callbacks.FotaUpdater;
import localdevice.BaseBleDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import usdk.ota.OtaUpgradeChecker;
import app.device.LocalBleControlService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public static final int ERR_DEVICE_DEFAULT = -25001;
    public FotaController fotaController;
    public volatile FotaUpdater fotaUpdater;
    public int cachedState;
    public DeviceBleEventInfo bleEventInfo;
    public uSDKFaultInformation faultInformation;
    public AbsControlDevice controlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public AuxiliaryDevice auxiliaryDevice;
    public BleMeshDevice bleMeshDevice;
    public LocalGatewayDevice gatewayDevice;
    public LocalHrdpDevice localHrdpDevice;
    public String extraInfo;
    public FotaDeviceBinder fotaBinder;
    public final DeviceListenerManager listenerManager = new DeviceListenerManager(this);
    /**
     * Only change type 3001 triggers a refresh of the device info; every other change type is
     * logged and ignored.
     */
    public final DeviceInfoObserver deviceInfoObserver = changeType -> {
        uSDKLogger.d("DeviceInfoObserver onChanged %s %s %s %s", getDeviceId(), getDeviceTmpId(),
                new Object[]{getDeviceMac(), changeType});
        if (changeType == 3001) {
            onDeviceInfoUpdated();
        }
    };
    /**
     * Either marks the device offline with the stored offlineReason when every network is offline
     * and adjustment is allowed, or recomputes net types and online state. notifyStateAdjusted
     * runs on both paths, so listeners hear once per adjustment whichever branch is taken.
     */
    public Runnable adjustStateTask = () -> {
        if (isAllNetOffline() && isOfflineAdjustable()) {
            uSDKLogger.d("adjust device<%s> offline reason = %d", getDeviceId(), offlineReason);
            clearOnlineState();
            changeDeviceStatus(DeviceStatus.STATUS_OFFLINE, offlineReason);
        } else {
            refreshNetTypes();
            refreshOnlineState();
        }
        notifyStateAdjusted();
    };
    public String extraValue;
    public AtomicBoolean active;
    public AtomicBoolean pending;
    public AtomicBoolean busy;
    public AtomicInteger counter;
    public AtomicBoolean suspended;
    public StateHolder stateHolder;
    public AtomicBoolean waiting;
    public ConcurrentHashMap<String, DeviceAttribute> attributeMap;
    public List<DeviceAlarm> alarmList;
    public ReportCache<DeviceAttribute> attributeCache;
    public ReportCache<DeviceAlarm> alarmCache;
    public uSDKDeviceSTDInfo stdInfo;
    public DeviceStatus deviceStatus;
    public AtomicBoolean closed;
    public DeviceExecutor bleMeshHolder;
    public BleEventObservable bleEventObservable;
    public DeviceReporter reporter;
    public DeviceStateRecorder stateRecorder;
    public DeviceStateCache stateCache;
    public WifiConnectStateListener wifiStateListener;

    // Forwards Wi-Fi connect error codes reported for this device to the business notifier.
    public class WifiConnectStateListener implements OnTopicListener {
        @Override
        public void onTopic(String topic, Message message) {
            if (message == null) {
                return;
            }
            // An empty key matches no device. The payload is cast to Integer, so publishers on
            // this topic must send an Integer.
            if (!TextUtils.isEmpty(message.key)
                    && (message.key.equals(uSDKDevice.this.getDeviceId()) || message.key.equals(uSDKDevice.this.getDeviceMac()))) {
                BusinessNotifier.getInstance().notifyWifiConnectErrorCode(uSDKDevice.this, (Integer) message.obj);
            }
        }
    }

    /**
     * The fifth super argument is always an empty string. Setup order matters: the device bridge
     * is installed before the info observer is registered, and the Wi-Fi topic is subscribed last,
     * once every field its listener reads is set.
     */
    public uSDKDevice(String deviceId, String uplusId, String deviceType, String ip, boolean isComplex) {
        super(deviceId, uplusId, deviceType, ip, "", isComplex);
        active = new AtomicBoolean(true);
        pending = new AtomicBoolean(false);
        busy = new AtomicBoolean(false);
        counter = new AtomicInteger(0);
        suspended = new AtomicBoolean(false);
        stateHolder = new StateHolder(null);
        waiting = new AtomicBoolean(false);
        attributeMap = new ConcurrentHashMap<>();
        alarmList = new CopyOnWriteArrayList<>();
        attributeCache = ReportCache.create(new ReportRefresher.Delegate() {
            @Override
            public String getDeviceId() {
                return uSDKDevice.this.getDeviceId();
            }

            // Cache refresh issues an internal getAllProperty with no callback; results arrive
            // through the normal report path.
            @Override
            public void refresh() {
                uSDKOperationCommand command = new uSDKOperationCommand.Builder().operationName("getAllProperty")
                        .internal(true).build();
                uSDKDevice.this.executeOperationWithCommandV2(command, null);
            }
        });
        alarmCache = ReportCache.createSimple();
        stdInfo = new uSDKDeviceSTDInfo(stdInfoConfig);
        deviceStatus = DeviceStatus.STATUS_UNCONNECT;
        closed = new AtomicBoolean(false);
        bleMeshHolder = new DeviceExecutor();
        bleEventObservable = new BleEventObservable();
        reporter = DeviceReporter.getInstance();
        stateRecorder = DeviceStateRecorder.create(uplusId, deviceId);
        Object[] logArgs = new Object[1];
        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        logArgs[0] = uHomeDeviceInfo;
        // The bridge answers from live state on each call. BLE existence comes from the BLE state,
        // and "bound" means bind info is non-null.
        uHomeDeviceInfo.getDeviceInfo().setDeviceBridge(new DeviceInfo.DeviceBridge() {
            @Override
            public boolean isBLEExist() {
                return uSDKDevice.getBleState(uSDKDevice.this).isExist();
            }

            @Override
            public boolean isBound() {
                return uSDKDevice.getBindInfo(uSDKDevice.this) != null;
            }
        });
        bleEventObservable.addObserver(this);
        uSDKLogger.d("DeviceInfoObserver register %s", logArgs);
        uHomeDeviceInfo.registerDataSetObserver(deviceInfoObserver);
        initDeviceInfo();
        initControlDevices();
        stateCache = new DeviceStateCache();
        wifiStateListener = new WifiConnectStateListener();
        // The subscription holds this device's listener. Messages are matched by device id or MAC
        // in the listener.
        UHomeMq.instance().subscribeTopic("wifi_connect_state_rpt_tlv", wifiStateListener);
    }

    /**
     * Static forwarders; each one calls the same-named instance method with its arguments
     * unchanged.
     */
    public static void callPostAlarmChange(uSDKDevice device, List list) {
        device.postAlarmChange(list);
    }

    public static void callNotifyOnlineStateV2(uSDKDevice device, uSDKDeviceOnlineStateV2 onlineState) {
        device.notifyOnlineStateV2(onlineState);
    }

    public static void callAttachControlDevice(uSDKDevice device, AbsControlDevice control) {
        device.attachControlDevice(control);
    }

    /**
     * The background lookup gets a deadline 5000 ms after it starts. A null result is replaced
     * with an internal error, so the trace and the callback always have an error code to read.
     */
    @Deprecated
    private void getDeviceBindInfo(final String scanAccessToken, final boolean isDITrace, final TraceNode scanTraceNode,
                                   final IuSDKGetDeviceBindInfoCallback callback) {

        uSDKLogger.d("start getDeviceBindInfo.");

        TraceNode traceNode = null;
        if (isDITrace) {
            traceNode = TraceFactory.getSingleInstance()
                    .getDeviceBindInfoSR(getDeviceId(), getBindType(), scanAccessToken, 5, scanTraceNode);
        }

        final TraceNode finalTraceNode = traceNode;
        new uSDKAsyncTask<Void, Void, CommonResult<String>>() {
            @Override
            public CommonResult<String> doInBackground(Void... args) {
                return syncGetDeviceBindInfo(uSDKDevice.this, scanAccessToken, isDITrace, finalTraceNode, System.currentTimeMillis() + 5000L);
            }

            @Override
            public void onPostExecute(CommonResult<String> result) {
                if (result == null) {
                    uSDKLogger.e("getDeviceBindInfo error!! info is null.");
                    result = new CommonResult<>();
                    uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                    error.setFailureReason("getDeviceBindInfo error!! info is null.");
                    result.setError(error);
                }

                // The trace node exists only when isDITrace is true, so the closing trace call
                // must stay under the same condition.
                if (isDITrace) {
                    TraceFactory.getSingleInstance().getDeviceBindInfoSS(
                            result.getError().getCode(), getDeviceId(), getBindType(), result.getData(), finalTraceNode);
                }
                if (callback != null) {
                    uSDKErrorConst error = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(result.getError().getCode()));
                    callback.onDeviceBindInfoGet(error, result.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfo is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * A null info tears down any existing HRDP device. If the existing device absorbs the new
     * info, nothing else changes. Otherwise a fresh device replaces it, is marked online and
     * becomes the current channel.
     */
    public final void makeLocalHrdp(DeviceBaseInfo2 baseInfo2) {

        LocalHrdpDevice localDevice1 = this.localHrdpDevice;
        if (baseInfo2 == null) {
            if (localDevice1 == null) {
                return;
            }
            destroyControlDevice((AbsControlDevice) localDevice1);
            return;
        }

        if (refreshDeviceState(localDevice1, baseInfo2)) {
            uSDKLogger.d("%s makeLocalHRDP<%s> device done merge situation", "HRDP", getDeviceId());
            return;
        }

        uSDKLogger.d("%s makeLocalHRDP<%s>, info: %s  ", "HRDP", getDeviceId(), baseInfo2);


        this.localHrdpDevice = new LocalHrdpDevice(
                DeviceBaseInfo2.getDevId(baseInfo2),
                DeviceBaseInfo2.getDeviceTmpId2(baseInfo2),
                baseInfo2.getUplusIdValue(),
                null,
                baseInfo2.getBleDevIdValue());
        // A new HRDP device is marked online with value 1 right after creation.
        localHrdpDevice.setOnline(1);

        setCurrentChannel(this.localHrdpDevice);
    }

    /**
     * Each deprecated overload without a trace creates a new DI trace per call.
     */
    @Deprecated
    public void execOperation(String operation, List<uSDKArgument> operationArguments, int reservedExpireTime, IuSDKCallback callback) {

        // 创建SDK埋点对象
        Trace trace = Trace.createDITrace();

        execOperation(operation, operationArguments, reservedExpireTime, trace, callback);

    }

    public final void recordState(int state) {
        stateRecorder.record(state);
    }

    public final void refreshLocalState() {
        LocalBLEDevice localBleDevice = bleDevice;
        if (localBleDevice != null && !localBleDevice.isAuthenticated()) {
            authenticateBle();
        }
    }

    @Deprecated
    public void readAttribute(String attributeName, int reservedExpireTime, IuSDKReadAttributeCallback callback) {

        // 创建SDK埋点对象
        Trace trace = Trace.createDITrace();

        readAttribute(attributeName, reservedExpireTime, trace, callback);
    }

    @Deprecated
    public void writeAttribute(String attributeName, String attributeValue, int reservedExpireTime, IuSDKCallback callback) {
        // 创建SDK埋点对象
        Trace trace = Trace.createDITrace();
        writeAttribute(attributeName, attributeValue, reservedExpireTime, trace, callback);
    }

    /**
     * The SSID comes from the BLE event info, then from the BLE device's router SSID, then "". For
     * example, a blank event SSID with a BLE device reporting "home" sends "home".
     */
    public final void updateRouterSsidPassword() {

        String newSsid = "";
        if (bleEventInfo != null) {
            newSsid = bleEventInfo.getSsid();
        } else {
            uSDKLogger.w("updateRouterSSIDPasswordEnd mSDKDeviceBleEventInfo is null");
        }


        LocalBLEDevice localDevice = this.bleDevice;
        String sourceSsid = StringUtil.isNullOrBlank(newSsid) ? localDevice != null ? localDevice.getRouterSsid() : "" : newSsid;

        LocalBleControlService service = LocalBleControlService.getInstance();
        // The BLE device's id is used when one exists, else this device's id.
        service.endUpdateRouterSsidPassword(localDevice != null ? localDevice.getDevId() : getDeviceId(), sourceSsid, new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Both outcomes re-attach this device as a BLE event observer and clear the
                // router-updating flag. Each branch must keep doing both, or the device would stay
                // stuck in the updating state.
                uSDKDevice.getBleEventObservable(uSDKDevice.this).addObserver(uSDKDevice.this);
                uSDKLogger.w("updateRouterSSIDPasswordEnd onSuccess");
                uSDKDevice.setRouterUpdating(uSDKDevice.this, false);
            }

            @Override
            public void onFailure(uSDKError err) {
                uSDKDevice.getBleEventObservable(uSDKDevice.this).addObserver(uSDKDevice.this);
                uSDKLogger.w("updateRouterSSIDPasswordEnd onFailure");
                uSDKDevice.setRouterUpdating(uSDKDevice.this, false);
            }
        });
    }

    public static boolean callUpdateAttributes(uSDKDevice device, Map map) {
        return device.updateAttributes(map);
    }

    public static void callConnectControlDevice(uSDKDevice device, AbsControlDevice control) {
        device.connectControlDevice(control);
    }

    /**
     * Only two codes count as offline here: the BLE config-mode code on NET_BLE and the
     * offline-declare code on NET_LOCAL. Any other net type is never offline by this test.
     */
    public final boolean isNetTypeOffline(uSDKDeviceNetTypeConst netTypeConst) {
        if (netTypeConst == uSDKDeviceNetTypeConst.NET_BLE) {
            if (this.getNetValue(uSDKDeviceNetTypeConst.NET_BLE) == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId()) {
                return true;
            }
        }
        if (netTypeConst == uSDKDeviceNetTypeConst.NET_LOCAL) {
            if (this.getNetValue(uSDKDeviceNetTypeConst.NET_LOCAL) == ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId()) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public void execOperation(String operation,
                              List<uSDKArgument> operationArguments,
                              int reservedExpireTime,
                              ICallback<Void> callback) {

        // 创建SDK埋点对象
        Trace trace = Trace.createDITrace();
        execOperation(operation, operationArguments, reservedExpireTime, trace, callback);
    }

    /**
     * A null info destroys both the mesh device and the BLE device, but only when a mesh device
     * exists. With no mesh device, nothing is destroyed.
     */
    public final void makeBleMeshDevice(DeviceBaseInfo2 baseInfo2) {
        BleMeshDevice meshDevice = bleMeshDevice;
        if (baseInfo2 == null) {
            if (meshDevice != null) {
                destroyControlDevice((AbsControlDevice) meshDevice);
                destroyControlDevice((AbsControlDevice) bleDevice);
            }
            return;
        }
        if (refreshDeviceState(meshDevice, baseInfo2)) {
            uSDKLogger.d("makeBleMeshDevice<%s> device done merge situation", getDeviceId());
            return;
        }
        BleMeshDevice device = new BleMeshDevice.Builder().devId(DeviceBaseInfo2.getDevId(baseInfo2))
                .deviceTmpId(DeviceBaseInfo2.getDeviceTmpId2(baseInfo2)).bleDevId(baseInfo2.getBleDevIdValue())
                .uplusId(TextUtils.isEmpty(DeviceBaseInfo2.getUplusId2(baseInfo2)) ? getUplusId() : DeviceBaseInfo2.getUplusId2(baseInfo2))
                .meshContext(uSDKDeviceManager.getSingleInstance().getMeshContext()).build();
        device.setStateListener((DeviceStateListener) this::onControlStateChanged);
        bleMeshDevice = device;
        // The mesh device is bound as the BLE device before it becomes the current channel.
        bindBleDevice((BaseBleDevice) device);
        setCurrentChannel(bleMeshDevice);
    }

    public final void scheduleStateAdjust() {
        // The dispatch key is built from the device id, so adjustment requests for one device
        // share a key on this device's executor.
        bleMeshHolder.dispatchUnique(adjustStateTask, "adjust:" + getDeviceId());
    }

    /**
     * Only the local and BLE channels are considered; the cloud channel does not make this true.
     */
    public final boolean hasAvailableChannel() {
        boolean localAvailable = isChannelAvailable(localDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
        boolean bleAvailable = isChannelAvailable(bleDevice, uSDKDeviceNetTypeConst.NET_BLE);
        return localAvailable || bleAvailable;
    }

    public void readAttribute(String attributeName, int reservedExpireTime, ICallback<String> callback) {
        readAttribute(attributeName, reservedExpireTime, Trace.createDITrace(), callback);
    }

    public void writeAttribute(String attributeName, String attributeValue, int reservedExpireTime, ICallback<Void> callback) {
        writeAttribute(attributeName, attributeValue, reservedExpireTime, Trace.createDITrace(), callback);
    }

    public static void callRefreshLocalState(uSDKDevice device) {
        device.refreshLocalState();
    }

    public static void callUpdateAttributeList(uSDKDevice device, List list) {
        device.updateAttributeList(list);
    }

    @Deprecated
    public void execOperation(String operation,
                              List<uSDKArgument> operationArguments,
                              int reservedExpireTime,
                              Trace trace,
                              final IuSDKCallback callback) {

        // Legacy callbacks map the error code through ErrorConst into uSDKErrorConst. A null
        // callback silently drops the result.
        execOperation(operation, operationArguments, reservedExpireTime, trace, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }

    public final void connectControlDevice(AbsControlDevice control) {
        if (control != null) {
            // State is re-evaluated after every connect attempt, whatever the error, so a failed
            // connect still updates the online state.
            control.connect(new SimpleCallbackWrapper(error -> scheduleStateAdjust()));
        }
    }

    // Fails the callback and returns true while the device is sleeping or waking up.
    public final boolean failIfSleeping(ICallback callback) {
        if (getSleepState() != DeviceSleepState.DeviceSleepStateUnsleeping) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_SLEEPING_OR_WAKING_UP.toError());
            return true;
        }
        return false;
    }

    @Deprecated
    public void readAttribute(String attributeName, int reservedExpireTime, Trace trace,
                              final IuSDKReadAttributeCallback callback) {
        readAttribute(attributeName, reservedExpireTime, trace, new ICallback<String>() {
            @Override
            public void onSuccess(String value) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.RET_USDK_OK, value);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())),
                            null);
                }
            }
        });
    }

    @Deprecated
    public void writeAttribute(String attributeName, String attributeValue, int reservedExpireTime, Trace trace,
                               final IuSDKCallback callback) {
        writeAttribute(attributeName, attributeValue, reservedExpireTime, trace, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }

    public static void callHandleReportWithSource(uSDKDevice device, List list, int type, String source) {
        device.handleReportWithSource(list, type, source);
    }

    public final boolean isAttributeCacheValid() {
        return attributeCache.isValid();
    }

    public final boolean isAlarmCacheValid() {
        return alarmCache.isValid();
    }

    @Deprecated
    public void execOperation(String operation, List<? extends DeviceArgument> operationArguments, int reservedExpireTime,
                              Trace trace, ICallback<Void> callback) {
        // Runs on whichever control device is current at call time.
        doExecOperation(controlDevice, operation, operationArguments, reservedExpireTime, trace, callback);
    }

    public void readAttribute(String attributeName, int reservedExpireTime, Trace trace, ICallback<String> callback) {
        doReadAttribute(controlDevice, attributeName, reservedExpireTime, trace, callback);
    }

    public void writeAttribute(String attributeName, String attributeValue, int reservedExpireTime, Trace trace,
                               ICallback<Void> callback) {
        doWriteAttribute(controlDevice, attributeName, attributeValue, reservedExpireTime, trace, callback);
    }

    public static void callHandleReport(uSDKDevice device, List list, int type) {
        device.handleReport(list, type);
    }

    // Keeps only the BLE config-mode offline code, any other value becomes 0.
    public final int filterBleOfflineCode(int errorCode) {
        if (errorCode == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId()) {
            return errorCode;
        }
        return 0;
    }

    /**
     * FOTA status is dropped in FOTA3 mode, and also when the cloud path has already handled it.
     * Otherwise BLE handling runs only if an updater exists and the current channel has BLE
     * ability. The app listener is always notified last, on the callback thread.
     */
    public final void dispatchFotaStatus(FOTAStatusInfo info) {
        FotaUpdater updater = fotaUpdater;
        if (updater != null && updater.isFota3Mode()) {
            uSDKLogger.w("FOTA3.0 status no need invoke of old ble ota!");
            return;
        }
        FotaController controller = fotaController;
        if (controller != null) {
            // The cloud-handled check runs under this object's monitor, so concurrent status
            // reports see each other's result.
            synchronized (this) {
                if (isCloudFotaStatusHandled(controller, info)) {
                    uSDKLogger.w("FOTA3.0 status info has invoked but override by cloud!");
                    return;
                }
            }
        }
        // BLE FOTA handling also requires the current channel to carry BLE ability.
        if (updater != null && DeviceChannel.isHasBleAbility(getChannel())) {
            handleBleFotaStatus(updater, info);
        }
        runOnCallbackThread(() -> listenerManager.onUpdateFOTAStatus(this, info));
    }

    public final void postAlarmChange(final List<DeviceAlarm> alarms) {
        // Alarm change notification is queued on the device executor rather than run on the
        // caller's thread.
        bleMeshHolder.dispatchTagged(() -> {
            notifyAlarmChange(alarms);
        }, "notifyAlarmChange");
    }

    public final void updateFotaControlDevice(AbsControlDevice control) {
        FotaDeviceBinder binder = this.fotaBinder;
        if (binder != null) {
            binder.setControlDevice(control);
        }
    }

    public void checkCloudConnect() {
        AbsControlDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("checkCloudConnect no cloudDevice object!!");
            return;
        }
        // The cloud device captured at call time is the one reported back, even if cloudDevice is
        // replaced before the result arrives. Success is reported as RET_USDK_OK.
        cloud.execOperation("getAllProperty", new ArrayList(), 5, Trace.createDITrace(), "getAllProperty", new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                uSDKLogger.d("checkCloudConnect getAllProperty: onSuccess ");
                uSDKDevice.onCloudConnectChecked(uSDKDevice.this, cloud, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("checkCloudConnect getAllProperty: onFailure %s ", error);
                uSDKDevice.onCloudConnectChecked(uSDKDevice.this, cloud, error);
            }
        });
    }

    public void checkModuleOta() {
        AbsControlDevice cloud = cloudDevice;
        // Remote counts as connected only in the CONNECTED or READY state. A null cloud device
        // counts as not connected.
        int remoteConnected = cloud != null && (cloud.getStatus() == DeviceStatus.STATUS_CONNECTED
                || cloud.getStatus() == DeviceStatus.STATUS_READY) ? 1 : 0;
        // Module OTA is not offered while a remote connection is up. A pending "need OTA" flag is
        // cleared, and the change is notified only if the flag was set.
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE) && remoteConnected != 0) {
            uSDKLogger.d("ota check: %s remote connected not support ota!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOta(false);
                notifyModuleOtaChange();
            }
            return;
        }
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL)) {
            // A local OTA check needs both a local net type and the OTA time window. Outside
            // either one, a set flag is cleared and the change is notified.
            if (isInOtaTimeWindow()) {
                DeviceInfo info = getLocalDeviceInfo();
                if (info == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                // A missing device type aborts the check the same way as missing device info.
                if (info.getDeviceType() == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                OtaUpgradeChecker.check(getUplusId(), getDeviceId(), info.getLocalInfo().getWifiMac(),
                        info.getLocalInfo().getHardwareVer(), info.getLocalInfo().getSoftwareVer(),
                        info.getLocalInfo().getSoftwareType(), new ICallback<OtaInfoWrapper>() {
                    @Override
                    public void onSuccess(OtaInfoWrapper wrapper) {
                        // The flag takes the checker's answer. Listeners are fired only when it
                        // comes back true, so a false result changes the flag without notifying.
                        uSDKDevice.this.setModuleNeedOta(wrapper.isNeed());
                        uSDKLogger.d("ota check: %s ota version check result = %s", uSDKDevice.this.getDeviceId(),
                                wrapper.toString());
                        if (uSDKDevice.this.isModuleNeedOTA()) {
                            uSDKDevice.this.setOtaPackInfo(wrapper.getPackInfo());
                            uSDKDevice.fireModuleNeedOta(uSDKDevice.this);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        // A failed check clears the flag silently, with no change notification.
                        uSDKDevice.this.setModuleNeedOta(false);
                    }
                });
            } else {
                uSDKLogger.d("ota check: not in time window!");
                if (isModuleNeedOTA()) {
                    setModuleNeedOta(false);
                    notifyModuleOtaChange();
                }
            }
        } else {
            uSDKLogger.d("ota check: %s not contains local net type!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOta(false);
                notifyModuleOtaChange();
            }
        }
    }

    public void setDeviceListener(DeviceListener listener) {
        uSDKLogger.d("device<%s> setDeviceListener to %s", getDeviceId(), listener == null ? "null" : listener.getClass().getName());
        listenerManager.setAppListener((IuSDKDeviceListener) listener);
    }

    public static void callUpdateBindState(uSDKDevice device, String value, boolean flag) {
        device.updateBindState(value, flag);
    }

    public final boolean isBleConnecting(AbsControlDevice control, uSDKDeviceNetTypeConst netType) {
        AbsControlDevice local = localDevice;
        // Channel type 8 of the local device is required, along with a BLE net type and a control
        // device that is connecting. The control argument must be non-null when the first two
        // conditions hold.
        return local != null && local.getChannelType() == 8 && netType == uSDKDeviceNetTypeConst.NET_BLE
                && control.getStatus() == DeviceStatus.STATUS_CONNECTING;
    }

    @Deprecated
    public void execOperation(OperationCommand operationCommand, ICallback<Void> callback) {

        // A null command and an invalid command both fail with INVALID_PARAM before any channel is
        // chosen.
        if (operationCommand == null) {
            uSDKLogger.e("execOperation param is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (operationCommand.isInValid()) {
            uSDKLogger.e("execOperation param is invalid, [%s].", operationCommand);
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The channel comes from the command. The controlDevice field used by the other overloads
        // is not used here.
        AbsControlDevice channelTmpDevice = getControlDevice(operationCommand.getCommunicationChannel());

        // The timeout interval is narrowed to int before dispatch.
        int timeout = (int) operationCommand.getTimeoutInterval();
        doExecOperation(channelTmpDevice, operationCommand.getOperationName(), operationCommand.getArguments(),
                timeout, operationCommand.getTrace(), callback);
    }
}
