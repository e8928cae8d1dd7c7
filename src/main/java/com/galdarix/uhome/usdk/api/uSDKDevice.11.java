package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.json.req.DeviceWakeUpReq;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.binding.CloudControlClient;
import app.cloud.CloudDevice;
import app.cloud.FotaStatusListener;
import clouddevice.RouterSsidProgressListener;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceAlarm;
import device.ChangeType;
import device.DeviceBleEvent;
import usdk.callbacks.FotaStatusChecker;
import app.localdevice.FrameListener;
import app.localdevice.LocalBLEDevice;
import localdevice.LocalGatewayDevice;
import localdevice.StateListener;
import app.devicegroup.BleEventObservable;
import ota.FotaStatusHelper;
import app.report.DeviceExecutor;
import app.report.PlcSlaveBindTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public static final int OFFLINE_TIMEOUT_MS = 600000;

    public FOTAInfo fotaInfo;

    /**
     * OTA time window timer
     */
    public Timer onlineTimer;

    public TraceNode traceNode;

    public DeviceBleEventInfo bleEventInfo;

    public uSDKFaultInformation faultInformation;

    public LocalBLEDevice bleDevice;

    public CloudDevice cloudDevice;

    public String devType;

    public Map<String, uSDKDevice> subDevices;

    public String hostName;

    // progress flags of the router SSID/password update
    public boolean configuring = false;
    public boolean disconnectPending = false;

    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);

    public final IBtStateNotifier btStateListener = state -> {
        // Only BT states 1 and 2 trigger a connection refresh.
        if (state == 1 || state == 2) {
            refreshConnection();
        }
    };

    public String bindSerial;

    public int retryCount;

    public AtomicBoolean connecting;

    public AtomicBoolean busy2;

    public AtomicBoolean anyReady;

    public AttributeShadow<DeviceAttribute> attributeCache2;

    public AttributeShadow<DeviceAlarm> alarmCache;

    public DeviceStatus deviceStatus;

    public AtomicBoolean needProperty;

    public DeviceExecutor bleMeshHolder;

    public BleEventObservable careManager;

    public RouterSsidUpdateDispatcher callbackRegistry;

    /**
     * Answers getAllProperty / getAllAlarm from the TLV shadow cache when it is ready.
     */
    public final boolean tryAbortShadowOperation(AbsControlDevice device, uSDKOperationCommand command, IOperationCallback callback) {
        String operationName = command.getOperationName();
        // Only external getAllProperty calls are answered from the shadow, and only on devices
        // needing property sync. The cached attributes go out as a change notification, then
        // success(null). Returning true tells the caller not to send the command to the device.
        if (device.needsPropertySync() && StringUtil.equals(operationName, "getAllProperty") && !command.isInternal() && isShadowAttributeReady()) {
            uSDKLogger.e("executeOperationWithCommand <%s> %s is abort of tlv shadow attribute ready!", getDeviceId(), operationName, new Object[0]);
            Map<String, DeviceAttribute> dataMap = this.attributeCache2.getAll();
            // An empty or null cache still ends in success(null), just without a notification.
            if (dataMap != null && !dataMap.isEmpty()) {
                HashMap<String, uSDKDeviceAttribute> hashMap = ListUtil.transform(dataMap, uSDKDeviceAttribute::new);
                BusinessNotifier.getInstance().notifyDevAttrChange(this, new ArrayList(hashMap.values()));
            }
            callback.success(null);
            return true;
        }
        // Same short cut for getAllAlarm. If conversion throws IllegalArgumentException, the
        // notification is skipped but the callback still succeeds.
        if (device.needsPropertySync() && StringUtil.equals(operationName, "getAllAlarm") && !command.isInternal() && isShadowAlarmReady()) {
            uSDKLogger.e("executeOperationWithCommand <%s> %s is abort of tlv shadow alarm ready!", getDeviceId(), operationName, new Object[0]);
            Map<String, DeviceAlarm> dataMap2 = this.alarmCache.getAll();
            if (dataMap2 != null && !dataMap2.isEmpty()) {
                try {
                    ArrayList arrayList = new ArrayList<>(dataMap2.values());
                    ArrayList arrayList2 = ListUtil.transform(ListUtil.trim(arrayList), uSDKDeviceAlarm::new);
                    BusinessNotifier.getInstance().notifyDevAlarmChange(this, arrayList2);
                    // The original notifier gets the untrimmed alarm list, while the business
                    // notifier gets the trimmed, converted one.
                    DeviceStdNotifier.getInstance().notifyDevOriginalAlarmChange(this, arrayList);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                }
            }
            callback.success(null);
            return true;
        }
        return false;
    }

    public final void disconnectPass(AbsControlDevice device) {
        if (!device.isConnectPassEnabled()) {
            uSDKLogger.d("disConnectPass device is %s", getDeviceId());
            return;
        }
        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        if (uHomeDeviceInfo != null) {
            QCDeviceInfo qcDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();
            // Before the pass is disconnected, an authorized device is lowered to the plain
            // controllable state. The trace records the new state and the state as it was before
            // the change.
            if (qcDeviceInfo.getControlState() == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
                DeviceControlState state = QCDeviceController.toControllable(qcDeviceInfo);
                DITraceFactory.getSingleInstance()
                        .diControlState(Trace.createDITrace(), uHomeDeviceInfo.getValidDevIdOrMac(), "list_dev",
                        state.name(), qcDeviceInfo.getControlState().name(), 2);
                qcDeviceInfo.setControlState(state).notifyInfoChanged();
                uSDKLogger.d("disConnectPass devId is %s by DeviceControlState is %s", getDeviceId(),
                        qcDeviceInfo.getControlState());
            }
        }
        device.disconnectPass(new SimpleCallbackWrapper(ec -> {
            uSDKLogger.d("refreshConnection<%s> self disconnect pass<%s> ret %s", getDeviceId(), device.getNetTypeName(),
                    new Object[]{ec});
            // After the disconnect, only the BLE channel is removed locally, whatever the result
            // code.
            if (StringUtil.equalsIgnoreNull("ble", device.getNetTypeName())) {
                checkAndDeleteLocal(device, uSDKDeviceNetTypeConst.NET_BLE);
            }
        }));
    }

    public final void dispatchAttributes(List<DeviceAttribute> list, int i, String deviceId) {
        // The third argument is passed on as the TLV offset.
        mergeAttributes(list, i, deviceId);
    }

    public final void dispatchAlarms(List<DeviceAlarm> list, int i) {
        mergeAlarms(list, i);
    }

    /**
     * Returns -1 for a null or blank list, or when the first entry cannot be read.
     */
    public final long getFirstUniqueId(List<DeviceAlarm> srcList) {
        if (ListUtil.isNullOrBlank(srcList)) {
            return -1L;
        }
        try {
            return srcList.get(0).getUniqueId();
        } catch (IndexOutOfBoundsException | NullPointerException e1) {
            e1.printStackTrace();
            return -1L;
        }
    }

    /**
     * 执行 FOTA 升级,ICallback用来接收升级失败的消息
     */
    public final void requestFotaUpgrade(ICallback<Void> callback) {
        uSDKErrorConst error = checkCloudChannel();
        if (error != uSDKErrorConst.RET_USDK_OK) {
            CallbackCaller.failure(callback, error.toError());
            return;
        }
        // The upgrade is started before the holders are released. The callback receives failures
        // only.
        cloudDevice.startFota(this.fotaInfo, callback);
        releaseHolders();
    }

    public final void makeBleDevice(DeviceBaseInfo2 baseData) {
        // Null data means the BLE channel is removed.
        if (baseData == null) {
            checkAndDeleteLocal(bleDevice, uSDKDeviceNetTypeConst.NET_BLE);
            return;
        }
        LocalBLEDevice ble = bleDevice;
        // An existing BLE device is kept when the incoming devId is empty or equal to its own, or
        // when its BLE status is 1. Otherwise it is released and rebuilt with the new id.
        if (refreshDeviceState(ble, baseData)) {
            String devId = ble.getDeviceIdOrNull();
            if (TextUtils.isEmpty(DeviceBaseInfo2.getDevId(baseData)) || Objects.equals(devId, DeviceBaseInfo2.getDevId(baseData)) || ble.getBleStatus() == 1) {
                uSDKLogger.d("makeBleDevice<%s> device done merge situation", getDeviceId());
                return;
            }
            uSDKLogger.d("makeBleDevice<%s> set deviceId %s", getDeviceId(), DeviceBaseInfo2.getDevId(baseData), new Object[0]);
            ble.release();
        }
        LocalBLEDevice newDevice = new LocalBLEDevice(DeviceBaseInfo2.getDevId(baseData), DeviceBaseInfo2.getBleDevId2(baseData),
                baseData.getDeviceTmpIdValue(), getUplusId(), getFotaInfo(), DeviceBaseInfo2.getDeviceTmpId2(baseData), this::isBound);
        // The new device is stored and made current before the online-state updates, so those
        // updates see it.
        bleDevice = newDevice;
        setCurrentChannel(newDevice);
        newDevice.setOnline(1);
        attachControlDevice(newDevice);
        updateOnlineState();
        updateOnlineStateV2();
        if (DeviceBaseInfo2.getCloudDeviceStatus(baseData) != null) {
            newDevice.setDeviceStatus("ble", DeviceBaseInfo2.getCloudDeviceStatus(baseData), 0);
        }
        newDevice.setBleHandler(new FrameListener() {
            @Override
            public void onFrame(String devId, int code, int index, byte[] data) {
                // BLE frames are posted to the callback, not called on the thread that delivered
                // them.
                uSDKDevice.postToCallback(uSDKDevice.this,
                        () -> uSDKDevice.getCallback(uSDKDevice.this).onBLEHistoryData(uSDKDevice.this, code, index, data));
            }

            @Override
            public void onRawFrame(String devId, byte[] data) {
                uSDKDevice.postToCallback(uSDKDevice.this,
                        () -> uSDKDevice.getCallback(uSDKDevice.this).onBLERealTimeData(uSDKDevice.this, data));
            }
        });
        newDevice.setStateListener((StateListener) this::deactivateCare);
        newDevice.setRouterSsidListener((RouterSsidProgressListener) this::onUpdateProgress);
        newDevice.setFotaStatusListener((FotaStatusListener) this::onFotaStatusChanged);
    }

    public final void setDeviceFlag(boolean isReconnect) {
        LocalBLEDevice ble = bleDevice;
        if (ble != null) {
            ble.setPendingReconnect(isReconnect);
        }
    }

    public void onUpdateProgress(RouterSsidPasswordEvent event) {
        RouterSsidUpdateDispatcher dispatcher = this.callbackRegistry;
        if (dispatcher == null) {
            return;
        }
        // With no dispatcher or no registered callbacks, the event is dropped entirely, including
        // its trace.
        if (ListUtil.isNullOrBlank(RouterSsidUpdateDispatcher.getCallbacks(dispatcher))) {
            uSDKLogger.w("onBleUpdateProgress mIuSDKUpdateRouterSSIDPasswordCallBack is null");
            return;
        }
        uSDKLogger.d("onBleUpdateProgress RouterSsidPasswordEvent event = " + event.toString());
        traceRouterProgress(event);
        switch (event.getProgress()) {
            case 1:
                RouterSsidUpdateDispatcher.notifyProgressStatic(dispatcher, UpdateProgress.UPDATE_PROGRESS_CONNECTING);
                return;
            case 2:
                RouterSsidUpdateDispatcher.notifyProgressStatic(dispatcher, UpdateProgress.UPDATE_PROGRESS_CONFIGING);
                this.configuring = true;
                return;
            case 3:
                RouterSsidUpdateDispatcher.notifyProgressStatic(dispatcher, UpdateProgress.UPDATE_PROGRESS_UPDATING);
                this.disconnectPending = true;
                // Progress 3 only sets the flag and reports UPDATING unless state is 1. With state
                // 1, code 1004 is ignored, an error code fails the update, 1000 completes it, and
                // any other code is ignored.
                if (event.getState() != 1) {
                    return;
                }
                if (event.getStateCode() == 1004) {
                    return;
                }
                if (DeviceBleEvent.isErrorCode(event.getStateCode())) {
                    reportError(DeviceBleEvent.getErrorCode(event.getStateCode()));
                    cancelReconnectTimer();
                    updateRouterSsidPassword();
                    return;
                } else if (event.getStateCode() != 1000) {
                    return;
                } else {
                    // Success path: the trace is sent with 0 and the pending callbacks are flushed
                    // before the fault information is reset and published.
                    TraceFactory.getSingleInstance().updateRouterSSIDSS(getDeviceId(), 0, getTraceId(), traceNode);
                    RouterSsidUpdateDispatcher.flushCallbacks(dispatcher);
                    cancelReconnectTimer();
                    resetFaultInformation();
                    updateRouterSsidPassword();
                    publishFaultState();
                    return;
                }
            case 4:
                if (event.getResult() == 1) {
                    reportError(ErrorConst.ERR_USDK_CFG_ERROR.toError());
                    cancelReconnectTimer();
                    updateRouterSsidPassword();
                    return;
                } else if (event.getResult() == 2 && !this.configuring && !this.disconnectPending) {
                    reportError(ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError());
                    cancelReconnectTimer();
                    updateRouterSsidPassword();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void executeOperation(AbsControlDevice controlDevice, uSDKOperationCommand command, IOperationCallback callback) {
        controlDevice.sendControlQuery(command.getOperationName(), command.getArgs(), command.getTrace(), new ICallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.success(result);
                // Success also forwards RET_USDK_OK so the channel records recovery. The caller's
                // callback runs first in both paths.
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, error);
            }
        });
    }

    public final DeviceStatus resolveStatus(DeviceStatus status) {
        // A device with no bind serials is always reported as STATUS_UNCONNECT.
        return ListUtil.isNullOrBlank(getBindSerials()) ? DeviceStatus.STATUS_UNCONNECT : status;
    }

    /**
     * Synchronized so the compare and assign of deviceStatus, and the notifications after it,
     * happen one caller at a time.
     */
    public final synchronized void updateOnlineStatus(DeviceStatus status, int i) {
        if (status == null) {
            return;
        }
        // The status passes through four steps in this order, and each step sees the result of the
        // one before. First the offline reason is folded in, then a device with no bind serials
        // becomes STATUS_UNCONNECT, then the bind condition and the connection state adjust it.
        DeviceStatus newStatus = adjustStatusByConnection(bindConditionIntoStatus(resolveStatus(offlineReasonIntoStatus(status))));
        // A repeated status is dropped here. Listeners hear of a change only once, and the shadow
        // is not cleared again.
        if (this.deviceStatus == newStatus) {
            return;
        }
        this.deviceStatus = newStatus;
        // The shadow cache is cleared on going offline, before listeners are told of the change.
        if (newStatus == DeviceStatus.STATUS_OFFLINE) {
            clearShadowAttributes();
        }
        int resolvedCode = resolveBusyErrorCode(i);
        updateOnlineStateV2();
        BusinessNotifier.getInstance().notifyDevOnlineStatusChange(this, uSDKDeviceStatusConst.getInstance(newStatus.name()), resolvedCode);
        traceOnlineChange();
    }

    /**
     * Returns -1 for a null or blank list, or when the first entry's time cannot be read.
     */
    public final long getFirstTimestamp(List<DeviceAlarm> srcList) {
        if (ListUtil.isNullOrBlank(srcList)) {
            return -1L;
        }
        try {
            return TimeUtil.runTime2Timestamp(srcList.get(0).getTimestamp());
        } catch (IndexOutOfBoundsException | NullPointerException e1) {
            e1.printStackTrace();
            return -1L;
        }
    }

    public final void wakeUp2(ICallback<Void> callback) {
        CloudControlClient instance = CloudControlClient.getInstance();
        uSDKLogger.d("start wakeUp!");
        DeviceWakeUpReq deviceWakeUpReq = new DeviceWakeUpReq();
        deviceWakeUpReq.setNativeSender(instance);
        deviceWakeUpReq.setDevId(getDeviceId());
        deviceWakeUpReq.setTimeout(15);
        deviceWakeUpReq.setModule("cloud");
        MessageCommunication.newInstance().sendRequest(deviceWakeUpReq, 17, (resp) -> {
            // Success is decided only by errNo matching RET_USDK_OK. Any other response is turned
            // into an error.
            if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                uSDKLogger.d("wakeUp success!");
                CallbackCaller.success(callback, null);
            } else {
                uSDKLogger.d("wakeUp failure!");
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            }
        });
    }

    public final void setReadyFlag(boolean isAnyReady) {
        this.anyReady.set(isAnyReady);
    }

    public final void onPlcSlaveDeviceBind(String deviceId, PlcSlaveDevBindNotify notify) {
        // Notifications for other devices, or with no id, are dropped. The bind result is
        // delivered on the worker thread.
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("Plc slave device bind: deviceId is null");
            return;
        }
        if (!TextUtils.equals(deviceId, getDeviceId())) {
            uSDKLogger.e("Plc slave device bind: deviceId is not equals current device");
            return;
        }
        uSDKLogger.d("Plc slave device bind: on <%s>, content=%s", deviceId, notify);
        PlcSlaveBindTask task = new PlcSlaveBindTask(notify, (slaveDevice, error) -> runOnWorker(() ->
                listenerManager.onReceivePLCSlaveDevice(notify.getBindSn(), slaveDevice, error)));
        task.start();
    }

    public final void dispatchDeviceEvents(List<DeviceEvent> list) {
        // A null list sends nothing. A conversion IllegalArgumentException is swallowed without
        // notifying.
        if (list == null) {
            return;
        }
        try {
            BusinessNotifier.getInstance().notifyDevEventChange(this, ListUtil.transform(ListUtil.trim(list), uSDKDeviceEvent::new));
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
    }

    public final void mergeAttributes(List<DeviceAttribute> newData, int tlvVersion, String tlvOffset) {
        // Only entries changed by this update are notified, not the whole cache. An update that
        // changes nothing sends nothing.
        Map<String, DeviceAttribute> changeMap = this.attributeCache2.update(newData, tlvVersion, tlvOffset);
        if (changeMap == null || changeMap.isEmpty()) {
            return;
        }
        HashMap<String, uSDKDeviceAttribute> handledMap = ListUtil.transform(changeMap, uSDKDeviceAttribute::new);
        BusinessNotifier.getInstance().notifyDevAttrChange(this, new ArrayList(handledMap.values()));
    }

    public final void mergeAlarms(List<DeviceAlarm> newData, int tlvVersion) {
        // The version is read before the update so the log shows old, input and new versions.
        int current = this.alarmCache.getVersion();
        // Alarms carry no TLV offset, so an empty string is passed.
        Map<String, DeviceAlarm> changeMap = this.alarmCache.update(newData, tlvVersion, "");
        if (changeMap == null || changeMap.isEmpty()) {
            return;
        }
        try {
            uSDKLogger.d("dispatcherMergeTLVAlarm<%s> curVer:%d, inputVer\uff1a%d, newVer:%d, changeMap size:%d, Attrs: %s",
                    getDeviceId(), Integer.valueOf(current), Integer.valueOf(tlvVersion), Integer.valueOf(alarmCache.getVersion()),
                    Integer.valueOf(changeMap.size()), changeMap.keySet());
            ArrayList<DeviceAlarm> raw = new ArrayList<>(changeMap.values());
            BusinessNotifier.getInstance().notifyDevAlarmChange(this, ListUtil.transform(ListUtil.trim(raw), uSDKDeviceAlarm::new));
            DeviceStdNotifier.getInstance().notifyDevOriginalAlarmChange(this, raw);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param checker fota状态检查器
     * @param status fota各状态流转
     * @return true when the checker did not accept the status
     */
    public final boolean handleFotaStatus(FotaStatusChecker checker, FOTAStatusInfo status) {
        // Returns false for a null checker or a status the checker accepts, and true otherwise. A
        // finished upgrade only adds a log line.
        if (null == checker) {
            return false;
        }
        if (checker.checkStatus(status)) {
            return false;
        }
        if (FotaStatusHelper.isUpgradeDone(status)) {
            uSDKLogger.w("Fota status info has invoked all so clear cache!");
        }
        return true;
    }

    public final void closeFotaSession(FotaStatusChecker checker) {
        if (null != checker) {
            checker.reset();
        }
    }

    public void addLocalGateway(LocalGatewayDevice gateway) {
        uSDKLogger.d("addLocalGateway<%s> gateway<%s>", getDeviceId(), gateway.getDevId(), new Object[0]);
        // The gateway is added through the tagged dispatch, not inline on the calling thread.
        this.bleMeshHolder.dispatchTagged(() -> doAddLocalGateway(gateway), "addLocalGateway");
    }

    public void doUpdateControlDevice(DeviceBaseInfo2 baseData, uSDKDeviceNetTypeConst netType) {
        uSDKLogger.d("doUpdateControlDevice<%s> net type<%s> hashCode<%d> info<%s> ", getDeviceId(),
                netType.getValue(), new Object[]{Integer.valueOf(hashCode()), baseData});
        // Net types are reset only when data arrives, not when a channel is being removed.
        if (null != baseData) {
            resetNetTypes();
        }
        // The old channel device is looked up before the make* call replaces it.
        // notifyDeviceChange compares this old device with the new data.
        AbsControlDevice device = getDeviceByNetType(netType);
        switch (netType) {
            case NET_LOCAL:
                makeLocalDevice(baseData);
                break;
            case NET_REMOTE:
                makeCloudDevice(baseData);
                break;
            case NET_TALNERIX:
                makeTalnerixDevice(baseData);
                break;
            case NET_BLE:
                makeBleDevice(baseData);
                break;
            case NET_MESH:
                makeMeshDevice(baseData);
                break;
            case NET_LOCAL_GATEWAY:
                makeGatewayDevice(baseData);
                break;
            case NET_LOCAL_HRDP:
                makeHrdpDevice(baseData);
                break;
            default:
                break;
        }
        // An empty uplus id in the data never overwrites the current one.
        if (null != baseData && !TextUtils.isEmpty(DeviceBaseInfo2.getUplusId2(baseData))) {
            updateUplusId(DeviceBaseInfo2.getUplusId2(baseData));
        }
        // compareAndSet lets notifyDeviceAdded run only once while busy2 stays true, even across
        // repeated updates.
        if (!isUnreachable() && this.busy2.compareAndSet(false, true)) {
            notifyDeviceAdded();
        }
        refreshConnection();
        notifyDeviceChange(device, baseData, netType);
    }

    public final void logMergeAttribute(DeviceAttribute raw, DeviceAttribute extra) {
        uSDKLogger.d("dev<%s> merge attr name<%s> value<%s:%s> sn<%d:%d>",
                getDeviceId(),
                extra.getName(),
                new Object[]{null == raw ? "null" : raw.getValue(),
                extra.getValue(),
                Long.valueOf(null == raw ? -1L : raw.getUniqueId()),
                Long.valueOf(extra.getUniqueId())});
    }

    public final void queryFota(ICallback<FOTAInfo> callback) {
        uSDKErrorConst channelState = checkCloudChannel();
        if (channelState != uSDKErrorConst.RET_USDK_OK) {
            CallbackCaller.failure(callback, channelState.toError());
            return;
        }
        cloudDevice.queryFotaInfo(new ICallback<FOTAInfo>() {
            @Override
            public void onSuccess(FOTAInfo data) {
                uSDKDevice.setFotaInfo(uSDKDevice.this, data);
                CallbackCaller.onSuccess(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.onFailure(callback, error);
            }
        });
    }

    /**
     * Schedules the end of the OTA time window, counted from the bind timestamp.
     */
    public final void openTimeWindow(long deviceRTS) {
        // Only one window timer may be pending, so a ticking timer is cancelled before it is
        // replaced. Otherwise onTimeWindowExpired would fire twice.
        Timer timer = this.onlineTimer;
        if (timer != null && timer.isTicking()) {
            uSDKLogger.e("ota tw: %s open time window again! cancel previous timer!", getDeviceId());
            this.onlineTimer.cancel();
        }
        long bindTs = getDeviceInfo2().getBindTimestamp();
        // Time left in the OTA window is 600000 ms minus the time already passed since binding.
        // For example, bindTs 1000 and deviceRTS 61000 give 600000 - 60000 = 540000 ms. It uses
        // the same value as OFFLINE_TIMEOUT_MS, written as a literal.
        long remainT = 600000L - (deviceRTS - bindTs);
        uSDKLogger.d("ota tw: bts = %d, remainTime = %d", new Object[]{bindTs, remainT});
        this.onlineTimer = TimeUtil.timer(remainT, TimeUnit.MILLISECONDS, this::onTimeWindowExpired);
    }

    public final void onUpdateFaultInformation(DeviceBleEventInfo eventInfo) {
        uSDKLogger.w("onUpdateFaultInformation sdkFaultInformation : %s", eventInfo.toString());
        BaseDeviceInfo cloudInfo = cloudDevice;
        // Fault events count only when the cloud device's id matches the event's id. With no cloud
        // device, only a state 0 event resets the fault.
        if (cloudInfo != null && cloudInfo.getDevId().equals(eventInfo.getDevId())) {
            uSDKLogger.w("onUpdateFaultInformation Have binding relationship");
            if (eventInfo.getState() == 1) {
                if (DeviceBleEvent.isErrorCode(eventInfo.getStateCode())) {
                    uSDKLogger.w("onUpdateFaultInformation updateSSIDPasswordState SDKFaultInformation %s", Integer.valueOf(getFaultStateCode()));
                    RouterSsidUpdateDispatcher dispatcher = this.callbackRegistry;
                    // While router update callbacks are pending, an error goes to them instead of
                    // the stored fault. Code 1004 is ignored, and the error is reported only if an
                    // update is running.
                    if (dispatcher != null && !RouterSsidUpdateDispatcher.getCallbacks(dispatcher).isEmpty()) {
                        if (eventInfo.getStateCode() == 1004) {
                            uSDKLogger.d("onUpdateFaultInformation return: %s", eventInfo.toString());
                            return;
                        }
                        careManager.addObserver(this);
                        if (isUpdating()) {
                            uSDKLogger.w("%s onUpdateFaultInformation sdkFaultInformation : %s ", getDeviceId(), eventInfo.toString(), new Object[0]);
                            reportError(DeviceBleEvent.getErrorCode(eventInfo.getStateCode()));
                        }
                        return;
                    }
                    // The stored fault is replaced only when the code changes, but the code is
                    // uploaded every time.
                    if (getFaultStateCode() != eventInfo.getStateCode()) {
                        bleEventInfo = eventInfo;
                        uSDKFaultInformation faultInfo = new uSDKFaultInformation();
                        faultInfo.setState(eventInfo.getState());
                        faultInfo.setStateCode(eventInfo.getStateCode());
                        faultInformation = faultInfo;
                        setStateCode(eventInfo.getStateCode());
                        publishFaultState();
                        updateOnlyConfigState();
                    }
                    uploadStateCode2(eventInfo.getStateCode());
                } else if (eventInfo.getStateCode() == 1000) {
                    resetFaultInformation();
                    publishFaultState();
                    RouterSsidUpdateDispatcher dispatcher = this.callbackRegistry;
                    if (dispatcher != null) {
                        RouterSsidUpdateDispatcher.flushCallbacks(dispatcher);
                        cancelReconnectTimer();
                        updateRouterSsidPassword();
                    }
                } else {
                    if (getFaultStateCode() != eventInfo.getStateCode()) {
                        bleEventInfo = eventInfo;
                        uSDKFaultInformation faultInfo2 = new uSDKFaultInformation();
                        faultInfo2.setState(eventInfo.getState());
                        faultInfo2.setStateCode(eventInfo.getStateCode());
                        faultInformation = faultInfo2;
                        setStateCode(eventInfo.getStateCode());
                        publishFaultState();
                    }
                    uploadStateCode2(eventInfo.getStateCode());
                }
            } else if (isFaultChanged(eventInfo)) {
                resetFaultInformation();
                publishFaultState();
            }
        } else if (cloudInfo == null && eventInfo.getState() == 0) {
            resetFaultInformation();
            publishFaultState();
        }
    }

    public final void notifyDeviceChange(AbsControlDevice device, DeviceBaseInfo2 info, uSDKDeviceNetTypeConst netType) {
        final ChangeType type;
        // No old device but new data gives ADD. An old device with null data gives DELETE. Both
        // present gives UPDATE. Neither present sends nothing.
        if (device == null) {
            type = (info != null) ? ChangeType.ADD : null;
        } else {
            type = (info == null) ? ChangeType.DELETE : ChangeType.UPDATE;
        }
        if (null == type) {
            return;
        }
        // The manager is notified on a background task, not on the caller's thread.
        uSDKAsyncTask.execute(() -> {
            uSDKDeviceManager.getSingleInstance().notifyChange(this, netType, type);
        });
    }
}
