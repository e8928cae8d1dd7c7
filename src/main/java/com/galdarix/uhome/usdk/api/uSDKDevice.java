package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObserver;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;

import binding.BindingController;
import callbacks.ChannelListener;
import usdk.callbacks.DeviceReportListener;
import usdk.callbacks.FotaController;
import callbacks.FotaProgressListener;
import usdk.callbacks.FotaUpdater;
import usdk.callbacks.ValueListener;
import app.cloud.CloudDevice;
import app.cloud.SessionState;
import cloud.UmeshStateListener;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceAlarm;
import app.alarm.DeviceEventListener;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.TalnerixDevice;
import app.report.DeviceExecutor;
import app.report.SerialQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    /* forwards Wi-Fi connect error codes addressed to this device */
    public class DeviceTopicListener implements OnTopicListener {
        @Override
        public void onTopic(String topic, Message message) {
            // A null message is dropped. Other messages are forwarded only when their key equals
            // this device's id or its BLE id, so one device object can receive notices addressed
            // through either identifier.
            if (message == null) {
                return;
            }
            if (!TextUtils.isEmpty(message.key)
                    && (message.key.equals(uSDKDevice.this.getDeviceId()) || message.key.equals(uSDKDevice.this.getBleDeviceId()))) {
                // message.obj must hold an Integer, or this cast throws a ClassCastException.
                BusinessNotifier.getInstance().notifyWifiConnectErrorCode(uSDKDevice.this, (Integer) message.obj);
            }
        }
    }
    public static final long SERIAL_VERSION_UID = -7919399627544268516L;
    /**
     * 600000 ms is ten minutes.
     */
    public static final int TIMEOUT_TEN_MINUTES = 600000;
    public static final int ERR_DEVICE_DEFAULT = -25001;
    public static final int DEFAULT_COUNT = 30;
    /**
     * 120000 ms is two minutes.
     */
    public static final int TIMEOUT_TWO_MINUTES = 120000;
    /**
     * 30000 ms is thirty seconds.
     */
    public static final int TIMEOUT_THIRTY_SECONDS = 30000;
    public static final long DELAY_1500_MS = 1500L;
    public FotaUpdater bleOtaTask;
    public FotaProgressListener fotaProgressListener;
    public SerialQueue<uSDKDeviceOnlineStateV2> onlineStateHolder;
    public DeviceEventListener deviceEventListener;
    public DeviceEventListener bleEventListener;
    public uSDKDeviceNetTypeConst netType;
    public ISystemListener systemListener;
    public ConcurrentHashMap<String, String> propertyMap;
    public SessionState sessionState;
    public SDKRuntime.Observer runtimeObserver;
    public FOTAInfo fotaInfo;
    public DeviceRegistry connectState;
    public ValueListener cloudControl;
    public volatile FotaController bleOtaState;
    public Timer onlineTimer;
    public Timer reconnectTimer;
    public Timer connectTimer;
    public Timer qcTimer;
    public TraceNode traceNode;
    public int retryCount;
    public DeviceStateReporter stateReporter;
    /* 设备故障信息 */
    public uSDKFaultInformation faultInformation;
    public List<AbsControlDevice> controlDeviceList;
    public volatile int offlineReason;
    public AbsControlDevice topControlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public LocalHrdpDevice localHrdpDevice;
    public uSDKDeviceOnlineState onlineState;
    public LocalGatewayDevice bleGattDevice;
    public uSDKDeviceOnlineStateV2 onlineStateV2;
    public BleMeshDevice bleMeshDevice;
    public String devType;
    public Map<String, uSDKDevice> subDevices;
    public TraceNode traceNode2;
    public Map<String, uSDKDevice> childDevices;
    public ChannelListener channelListener;
    public OnlyConfigState onlyConfigState;
    public String bindSerial;
    public boolean configuring = false;
    public boolean disconnectPending = false;
    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);
    public final DeviceGroupManager eventDispatcher = new DeviceGroupManager();
    public boolean autoReconnect = false;
    public final AutoExpirationMapSimple<String, DeviceAttribute> attrCache = new AutoExpirationMapSimple<>(15000L);//缓存过期时间15秒
    public final AutoExpirationMapSimple<String, DeviceAttribute> alarmCache2 = new AutoExpirationMapSimple<>(15000L);//缓存过期时间15秒
    /**
     * A listener whose callbacks all do nothing. It can stand in wherever a non-null
     * DeviceListener is required.
     */
    public final DeviceListener emptyListener = new DeviceListener() {
        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice usdkDevice, uSDKDeviceStatusConst status, int reason) {

        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice usdkDevice) {

        }

        @Override
        public void onDeviceAlarm(uSDKDevice usdkDevice, List<uSDKDeviceAlarm> alarm) {

        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice usdkDevice, List<uSDKDeviceAttribute> attributes) {

        }

        @Override
        public void onSubDeviceListChange(uSDKDevice usdkDevice, ArrayList<uSDKDevice> subDeviceList) {

        }
    };

    public final UmeshStateListener umeshPairCallback = new UmeshStateListener() {
        @Override
        public void onUmeshDevState(String deviceId, int state) {
            // Pair-state events with an empty id, or with an id other than this device's, are
            // logged and dropped. Matching events are delivered on the worker.
            if (TextUtils.isEmpty(deviceId)) {
                uSDKLogger.e("notifyUMeshPairState: deviceId is null");
                return;
            }
            if (!TextUtils.equals(deviceId, uSDKDevice.this.getDeviceId())) {
                uSDKLogger.e("notifyUMeshPairState: deviceId is not equals current device");
                return;
            }
            invokeRunOnWorker(uSDKDevice.this,
                    () -> listenerRelayOf(uSDKDevice.this).onUpdateUMeshPairState(uSDKDevice.this, state));
        }

        @Override
        public void onUmeshDevContentUpdate(String deviceId, UmeshDevContentNotify data) {
            if (TextUtils.isEmpty(deviceId)) {
                uSDKLogger.e("notifyUmeshPairedDevs: deviceId is null");
                return;
            }
            if (!TextUtils.equals(deviceId, uSDKDevice.this.getDeviceId())) {
                uSDKLogger.e("notifyUmeshPairedDevs: deviceId is not equals current device");
                return;
            }
            // handleNotify must return a non-null list, because its size is logged before
            // dispatch. The same list is then handed to the listener.
            final List infoList = handleNotify(uSDKDevice.this, data);
            uSDKLogger.d("notifyUmeshPairedDevs on <%s>, infoListSize=%d", uSDKDevice.this.getDeviceId(), infoList.size());
            invokeRunOnWorker(uSDKDevice.this,
                    () -> listenerRelayOf(uSDKDevice.this).onUpdateUMeshPairedDevs(uSDKDevice.this, infoList));
        }

        @Override
        public void onUmeshDevContent(String deviceId, UmeshDevContentNotify data) {
            if (TextUtils.isEmpty(deviceId)) {
                uSDKLogger.e("notifyUmeshUnPairDevs: deviceId is null");
                return;
            }
            if (!TextUtils.equals(deviceId, uSDKDevice.this.getDeviceId())) {
                uSDKLogger.e("notifyUmeshUnPairDevs: deviceId is not equals current device");
                return;
            }
            // Same filtering and delivery as the paired-devices update, but this one is dispatched
            // as an unpaired-devices update.
            final List infoList = handleNotify(uSDKDevice.this, data);
            uSDKLogger.d("notifyUmeshUnPairDevs on <%s>, infoListSize=%d", uSDKDevice.this.getDeviceId(), infoList.size());
            invokeRunOnWorker(uSDKDevice.this,
                    () -> listenerRelayOf(uSDKDevice.this).onUpdateUMeshUnPairDevs(uSDKDevice.this, infoList));
        }
    };

    /**
     * Every code is logged, but only code 3001 triggers onDeviceInfoChanged.
     */
    public final DeviceInfoObserver deviceInfoObserver = code -> {
        final String logMsg = "DeviceInfoObserver onChanged %s %s %s %s";
        uSDKLogger.d(logMsg,
            getDeviceId(), getDeviceTmpId(), new Object[]{getBleDeviceId(), Integer.valueOf(code)});
        if (code == 3001) {
            onDeviceInfoChanged();
        }
    };
    /* Bluetooth state listener */
    public final IBtStateNotifier btStateListener = state -> {
        // Only states 1 and 2 reschedule the offline adjustment. All other states are ignored.
        switch (state) {
            case 1:
            case 2:
                scheduleAdjust();
                break;
            default:
                break;
        }
    };
    /* timer offline adjust task */
    public Runnable offlineAdjustTask = () -> {
        if (isConnecting() && isCared()) {
            uSDKLogger.d("adjust device<%s> offline reason = %d", getDeviceId(), Integer.valueOf(offlineReason));
            notifyDevices();
            updateOnlineStatus(DeviceStatus.STATUS_OFFLINE, offlineReason);
        }
        else {
            updateStatusFlags();
            refreshControlDevice();
        }
        bindListeners();
    };

    public DeviceReportListener stdDataListener = new DeviceReportListener() {
        @Override
        public void onAlarms(final List<uSDKDeviceSTDAlarm> alarms) {
            if (listenerRelayOf(uSDKDevice.this) != null) {
                invokeRunOnWorker(uSDKDevice.this,
                        () -> listenerRelayOf(uSDKDevice.this).onReceiveSTDAlarms(uSDKDevice.this, alarms));
            }
        }

        @Override
        public void onAttributes(final List<uSDKDeviceSTDAttribute> attributes) {
            if (listenerRelayOf(uSDKDevice.this) != null) {
                invokeRunOnWorker(uSDKDevice.this,
                        () -> listenerRelayOf(uSDKDevice.this).onUpdateSTDAttribute(uSDKDevice.this, attributes));
            }
        }
    };
    public String productId;
    public String hostName;
    public int failCount;
    public AtomicBoolean needProperty;
    public AtomicBoolean careEnabled;
    public AtomicBoolean busy;
    public AtomicInteger quickConnectCare;
    public AtomicBoolean busy2;
    public ConnectTask connectTask;
    public AtomicBoolean connecting;
    public ConcurrentHashMap<String, DeviceAttribute> attributeCache;
    public List<DeviceAlarm> alarms;
    public AttributeShadow<DeviceAttribute> attributeCache2;
    public AttributeShadow<DeviceAlarm> alarmCache;
    public uSDKDeviceSTDInfo stdInfo;
    public DeviceStatus deviceStatus;
    public AtomicBoolean appBleNeedCare;
    // query executor
    public DeviceExecutor bleMeshHolder;
    public BindingController bindingController;
    public DeviceStateMachine stateMachine;
    public DeviceSession deviceSession;
    public OnlineStateRecord onlineStateRecord;
    public DeviceTopicListener topicListener;

    /**
     * bindSerial is assigned after the delegated constructor, so it holds this serial whatever
     * that constructor set.
     */
    @Deprecated
    public uSDKDevice(String serial) {
        // The constructor is delegated with null for every other argument and false for the flag.
        this(serial, null, null, null, false);
        bindSerial = serial;
    }

    public static LocalDevice localDeviceOf(uSDKDevice device) {
        return device.localDevice;
    }

    public static void invokeSyncSubscription(uSDKDevice device) {
        device.syncSubscription();
    }

    public static void invokeOnDeviceInfoChanged(uSDKDevice device) {
        device.onDeviceInfoChanged();
    }

    public static LocalBLEDevice bleDeviceOf(uSDKDevice device) {
        return device.bleDevice;
    }

    public static LocalHrdpDevice hrdpDeviceOf(uSDKDevice device) {
        return device.localHrdpDevice;
    }

    public static void invokeResetConnection(uSDKDevice device) {
        device.resetConnection();
    }

    public static void invokeNotifyPidChanged(uSDKDevice device) {
        device.notifyPidChanged();
    }

    public static boolean invokeShouldReconnect(uSDKDevice device) {
        return device.shouldReconnect();
    }

    public static void invokeStartQueryTimer(uSDKDevice device) {
        device.startQueryTimer();
    }

    public static void invokeNotifyOfflineDaysChanged(uSDKDevice device) {
        device.notifyOfflineDaysChanged();
    }

    public static void invokeUpdateCareState(uSDKDevice device) {
        device.updateCareState();
    }

    public static void invokeReleaseCareState(uSDKDevice device) {
        device.releaseCareState();
    }

    public static void invokeCancelOnlineTimer(uSDKDevice device) {
        device.cancelOnlineTimer();
    }

    public static void invokeRunOnWorker(uSDKDevice device, Runnable runnable) {
        device.runOnWorker(runnable);
    }

    public static DeviceExecutor bleMeshHolderOf(uSDKDevice device) {
        return device.bleMeshHolder;
    }

    public static boolean invokeIsQueryPending(uSDKDevice device) {
        return device.isQueryPending();
    }

    public static boolean invokeIsConnectPending(uSDKDevice device) {
        return device.isConnectPending();
    }

    /**
     * Builds one entry per control device as "tag-status:", with "*P*" added before the colon for
     * a preferred HRDP device. Every entry ends in ':', so the text has a trailing colon. No
     * devices give an empty string.
     */
    private String deviceStateLog() {
        StringBuffer buffer = new StringBuffer();
        List<AbsControlDevice> devices = this.controlDeviceList;
        // With no cached list, a list is collected, prepared and ordered for this call only. The
        // field itself is not assigned here.
        if (devices == null) {
            List<AbsControlDevice> list = collectControlDevices();
            prepareControlDevices();
            devices = orderControlDevices(list);
        }
        for (AbsControlDevice controlDevice : devices) {
            buffer.append(controlDevice.getTypeTag());
            buffer.append("-");
            buffer.append(controlDevice.getStatus().getValue());
            if (controlDevice instanceof LocalHrdpDevice && ((LocalHrdpDevice) controlDevice).isPreferred()) {
                buffer.append("*P*");
            }
            buffer.append(":");
        }
        return buffer.toString();
    }

    public static void invokeUpdateBleState(uSDKDevice device) {
        device.updateBleState();
    }

    public static DeviceListenerRelay listenerRelayOf(uSDKDevice device) {
        return device.listenerManager;
    }

    public static void invokeStopConnectTimer(uSDKDevice device) {
        device.stopConnectTimer();
    }

    /**
     * A shadow version of 0 is reported as null, the same as having no shadow. Any other version
     * comes back as decimal text, for example 7 gives "7".
     */
    private String getAlarmVersion() {
        AttributeShadow shadow = alarmCache;
        if (shadow != null) {
            if (shadow.getVersion() == 0) {
                return null;
            }
            return "" + shadow.getVersion();
        }
        return null;
    }

    /**
     * Same rule as the alarm version: 0 or no shadow gives null.
     */
    private String getAttrVersion() {
        AttributeShadow shadow = attributeCache2;
        if (shadow != null) {
            if (shadow.getVersion() == 0) {
                return null;
            }
            return "" + shadow.getVersion();
        }
        return null;
    }

    public static void invokeDispatchDeviceChange(uSDKDevice device) {
        device.dispatchDeviceChange();
    }

    public static int offlineReasonOf(uSDKDevice device) {
        return device.offlineReason;
    }

    public static boolean invokeCanConnectRemote(uSDKDevice device) {
        return device.canConnectRemote();
    }

    public static void invokeRestartOfflineAdjust(uSDKDevice device) {
        device.restartOfflineAdjust();
    }

    public static void invokeReloadStdInfo(uSDKDevice device) {
        device.reloadStdInfo();
    }

    public static boolean invokeIsControlReady(uSDKDevice device) {
        return device.isControlReady();
    }

    public static void invokeCancelQcTimer(uSDKDevice device) {
        device.cancelQcTimer();
    }

    public static AbsControlDevice topControlDeviceOf(uSDKDevice device) {
        return device.topControlDevice;
    }

    public static DeviceSession deviceSessionOf(uSDKDevice device) {
        return device.deviceSession;
    }

    public static AutoExpirationMapSimple alarmCache2Of(uSDKDevice device) {
        return device.alarmCache2;
    }

    public static AutoExpirationMapSimple attrCacheOf(uSDKDevice device) {
        return device.attrCache;
    }

    public static CloudDevice cloudDeviceOf(uSDKDevice device) {
        return device.cloudDevice;
    }

    public static uSDKDeviceConnectStatus invokeResolveConnectStatus(uSDKDevice device) {
        return device.resolveConnectStatus();
    }

    public static void invokeNotifyBaseInfoChanged(uSDKDevice device) {
        device.notifyBaseInfoChanged();
    }

    public static void invokeCancelReconnectTimer(uSDKDevice device) {
        device.cancelReconnectTimer();
    }

    public static void invokeCancelPendingTasks(uSDKDevice device) {
        device.cancelPendingTasks();
    }

    public static BindingController bindingControllerOf(uSDKDevice device) {
        return device.bindingController;
    }

    public static ValueListener cloudControlOf(uSDKDevice device) {
        return device.cloudControl;
    }

    public static void invokeScheduleAdjust(uSDKDevice device) {
        device.scheduleAdjust();
    }

    /**
     * The field is cleared after cancelling, so repeated calls do nothing.
     */
    public final void cancelReconnectTimer() {
        Timer timer = reconnectTimer;
        if (timer != null) {
            timer.cancel();
            reconnectTimer = null;
        }
    }

    public final void traceOnlineChange() {
        // The time is taken before the lazy trace runs, so "ts" marks when the change was seen
        // rather than when the trace was built.
        final long time = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> {
            Trace trace;
            // While busy, the trace reuses this device's trace id. Otherwise a new trace is
            // created.
            if (busy.get()) {
                trace = Trace.createDITrace(getTraceId());
            } else {
                trace = Trace.createDITrace();
            }
            // With no trace available, nothing is recorded.
            if (trace == null) {
                return;
            }
            // deviceStatus is read once, so the net value and the status ordinal describe the same
            // snapshot. It must be non-null here, because ordinal() is called on it below.
            DeviceStatus tmpState = deviceStatus;
            DITraceNode nodeDevst = new DITraceNode("onlinestatuschange", "devst", getDeviceId(),
                (tmpState == DeviceStatus.STATUS_OFFLINE) ? ("" + getNetValue(getNetType())) : null, VersionManager.getInstance().getSDKVersion());
            Map<String, String> detail = new HashMap<>(3);
            AbsControlDevice lStateInfo = localDevice, rStateInfo = cloudDevice, ampStateInfo = bleDevice;
            // The cloud channel status is also written to the debug log, besides being stored
            // under RST.
            if (rStateInfo != null) {
                uSDKLogger.d("cloudDevice masterStateDi: " + statusToText(rStateInfo.getStatus(), rStateInfo.getErrorNo()));
            }
            // A missing channel is recorded as an empty string, so the detail map always has the
            // LST, RST and BLEST keys.
            detail.put("LST", lStateInfo == null ? "" : statusToText(lStateInfo.getStatus(), lStateInfo.getErrorNo()));
            detail.put("RST", rStateInfo == null ? "" : statusToText(rStateInfo.getStatus(), rStateInfo.getErrorNo()));
            detail.put("BLEST", ampStateInfo == null ? "" : statusToText(ampStateInfo.getStatus(), ampStateInfo.getErrorNo()));
            nodeDevst.add("ipm", JSON.toJSONString(detail));
            nodeDevst.add("sys", TraceNodeSystem.USDK.name());
            nodeDevst.add("aId", SDKRuntime.getInstance().getAppId());
            nodeDevst.add("uId", SDKRuntime.getInstance().getUserId());
            nodeDevst.add("ts", String.valueOf(time));
            nodeDevst.add("dId", getDeviceId());
            Map<String, Object> opt_args = new HashMap<>(3);
            opt_args.put("status", tmpState.ordinal());
            opt_args.put("ver", VersionManager.getInstance().getSDKVersion());
            opt_args.put("mac", getDeviceId());
            opt_args.put("isSubscribed", isCared() ? 1 : 0);
            nodeDevst.add("args", JSON.toJSONString(opt_args));
            trace.addDITraceNode(nodeDevst);
        });
    }

    /**
     * True only when the local net value equals the stop-search offline code. In that case it is
     * always true with the app in the foreground and the screen on. Otherwise it is true only
     * while device search is not paused.
     */
    public final boolean isStopSearchOffline() {
        boolean retVal = false;
        if (getNetValue(uSDKDeviceNetTypeConst.NET_LOCAL) == ErrorConst.ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE.getErrorId()) {
            uSDKLogger.d("have been catch the stop search offline reason");
            if (AppMonitor.getSingleInstance().isForeground() && ScreenMonitor.getSingleInstance().isScreenOn()) {
                retVal = true;
            } else {
                retVal = !uSDKDeviceManager.getSingleInstance().isSearchPaused();
            }
        }
        return retVal;
    }

    /**
     * Returns the needProperty flag unchanged. Nothing else is checked.
     */
    public final boolean isDisposed() {
        boolean retVal = false;
        if (needProperty.get()) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Lazily creates the holder under the instance lock, so concurrent callers all get the same
     * queue. Once created it is never replaced.
     */
    public final synchronized SerialQueue<uSDKDeviceOnlineStateV2> createOnlineStateHolder() {
        if (onlineStateHolder != null) {
            return onlineStateHolder;
        }
        onlineStateHolder = new SerialQueue<uSDKDeviceOnlineStateV2>() {
            @Override
            public void handle(final uSDKDeviceOnlineStateV2 data) {
                // The order is store, then notify, then record. The stored state is already set
                // when the listener call is queued on the worker.
                uSDKDevice.setOnlineStateV2(uSDKDevice.this, data);
                invokeRunOnWorker(uSDKDevice.this, () -> listenerRelayOf(uSDKDevice.this).onUpdateOnlineStateV2(data));
                uSDKDevice.recordOnlineStateV2(uSDKDevice.this, data);
            }
        };
        return onlineStateHolder;
    }

    public final void notifyDeviceAdded() {
        // Sent as a one-element list so the batch add notifier can carry a single device.
        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);
        BusinessNotifier.getInstance().notifyDevicesAdd(list);
    }

    /**
     * The first channel that is ready or connected wins, checked in the order cloud, local, BLE.
     * For example, if cloud and BLE are both up, the result is CLOUD_CONNECTED. If none is up, the
     * result is OFFLINE.
     */
    public final uSDKDeviceConnectStatus resolveConnectStatus() {
        uSDKDeviceConnectStatus status;
        if (isReadyOrConnected(cloudDevice)) {
            status = uSDKDeviceConnectStatus.CLOUD_CONNECTED;
        } else if (isReadyOrConnected(localDevice)) {
            status = uSDKDeviceConnectStatus.LOCAL_CONNECTED;
        } else if (isReadyOrConnected(bleDevice)) {
            status = uSDKDeviceConnectStatus.LOCAL_BLE_CONNECTED;
        } else {
            status = uSDKDeviceConnectStatus.OFFLINE;
        }
        return status;
    }

    public final void notifyBaseInfoChanged() {
        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);
        BusinessNotifier.getInstance().notifyDevicesBaseInfoChange(list);
    }

    /**
     * An empty string is returned when no device info is available, never null.
     */
    public final String getStrategy() {
        DeviceInfo info = getDeviceInfo2();
        return info != null ? info.getControlStrategy() : "";
    }

    /**
     * Listeners are told about the removal first, and then the device is detached from its parent
     * by device id. A device with no parent is only announced.
     */
    public final void notifyRemoved() {
        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);
        BusinessNotifier.getInstance().notifyDevicesRemove(list);
        uSDKDevice device = getParentDevice();
        if (device != null) {
            device.removeSubDevice(getDeviceId());
        }
    }

    /**
     * Returns null until createOnlineStateHolder has run.
     */
    public final SerialQueue<uSDKDeviceOnlineStateV2> getOnlineStateHolder() {
        return onlineStateHolder;
    }

    public final void notifyOfflineDaysChanged() {
        BusinessNotifier.getInstance().notifyDeviceOfflineDaysChange(this, getOfflineDays());
    }

    /**
     * Gives -1 when either the device info or its BLE mesh info is missing.
     */
    public int getBleMeshElementAddr() {
        int addr = -1;
        DeviceInfo info = getDeviceInfo2();
        if (info == null) {
            return addr;
        }
        DeviceInfo.BleMeshInfo meshInfo = info.getBleMeshInfo();
        if (meshInfo == null) {
            return addr;
        }
        return meshInfo.getElementAddr();
    }

    public final void notifyPidChanged() {
        BusinessNotifier.getInstance().notifyDevicePidChange(this, getPid());
    }

    /**
     * 快速连接,相对控制设备
     */
    public void QCConnect(ICallback callback) {
        // Each call overwrites traceNode2 with a new trace node before connecting. This variant
        // passes true and 0 and asks qcConnect to fetch all properties.
        traceNode2 = TraceFactory.getSingleInstance().qcConnectSR(getDeviceId(), getTraceId(), getDeviceControlState().getName(),  getQcTraceCode(), true, 0);
        qcConnect(callback, true);
    }

    /**
     * 快速连接,相对控制设备, 但不会拉取所有的属性
     */
    @Deprecated
    public void QCConnectNotGetAllProperty(ICallback<Void> callback) {
        // This variant passes false and 1, and calls qcConnect without fetching all properties.
        traceNode2 = TraceFactory.getSingleInstance().qcConnectSR(getDeviceId(), getTraceId(), getDeviceControlState().getName(),getQcTraceCode(), false, 1);
        qcConnect(callback, false);
    }


}
