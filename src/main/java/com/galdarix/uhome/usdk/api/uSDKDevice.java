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
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import app.scanner.DeviceSession;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObserver;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.control.cloud.handler.CloudNotifyListener;
import usdk.callbacks.DeviceReportListener;
import usdk.callbacks.FotaController;
import usdk.callbacks.FotaUpdater;
import usdk.callbacks.ValueListener;
import app.cloud.CloudDevice;
import app.cloud.SessionState;
import app.cloud.UmeshDevListener;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.TlvAttributeShadow;
import app.alarm.DeviceAlarm;
import app.alarm.DeviceEventListener;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.NoumenonDevice;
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
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.sumhttp.bean.dto.DeviceVersionInfoDto;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.scanner.OfflineDeviceDiscoveryHandler;
import app.control.DeviceNetQualityManager;
import app.device.HrdpDevice;
import app.notify.DeviceSearchNotifier;
import app.binding.CloudControlService;
import app.report.ConditionalTask;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.control.local.api.DeviceDebugInfo;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.library.common.util.MapUtil;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import app.alarm.NetworkQualityInfo;
import app.alarm.NetworkQualityInfoV2;
import melranex.DeviceIdUtils;
import java.util.Collections;
import app.devicegroup.BleEventObservable;
import app.device.session.ConfigBindingMode;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import device.DeviceBleEvent;
import java.util.Observable;
import app.cloud.DataListener;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.api.IResultCallback;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import java.util.Objects;
import app.bind.UpdateRouterInfoManager;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.local.model.OtaInfoWrapper;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import usdk.ota.OtaUpgradeChecker;
import app.device.LocalBleControlService;
import java.util.concurrent.CopyOnWriteArrayList;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import app.cloud.DeviceSdkFacade;
import java.util.concurrent.TimeUnit;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import app.alarm.CommonCallback;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.usdk.base.json.req.DeviceWakeUpReq;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import app.binding.CloudControlClient;
import app.cloud.FotaStatusListener;
import device.ChangeType;
import usdk.callbacks.FotaStatusChecker;
import usdk.callbacks.DeviceCallback;
import app.localdevice.FrameListener;
import app.localdevice.BaseConfigurator;
import ota.FotaStatusHelper;
import app.report.PlcSlaveBindTask;
import app.device.LocalBleControlService;
import app.bind.BaseDeviceBinder;
import android.os.SystemClock;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.uhome.usdk.bind.Binding;
import app.bind.DeviceBindingManager;
import app.cloud.DeviceVersionInfo;
import app.device.LocalControlService;
import app.alarm.ErrorStringCallback;
import app.alarm.GroupContainer;
import app.localdevice.LocalBleDevice;
import app.report.FotaChannelFactory;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairDeviceInfo;
import app.thread.MainThreadHandler;

/**
 * A device with one control object per link type. Queries go through topControlDevice, and status,
 * attribute and event callbacks arrive through the two listeners built in initDeviceListeners.
 */
/**
 * Device handle that holds one reference per control channel (local, cloud, noumenon, BLE, mesh,
 * gateway) and derives net type, online state and care state from whichever of them are set.
 */
@SuppressWarnings({"unchecked"})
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
    public SerialQueue<uSDKDeviceOnlineStateV2> onlineStateHolder;
    public DeviceEventListener deviceEventListener;
    public DeviceEventListener bleEventListener;
    public uSDKDeviceNetTypeConst netType;
    public ISystemListener systemListener;
    public ConcurrentHashMap<String, String> propertyMap;
    public SessionState sessionState;
    public SDKRuntime.Observer runtimeObserver;
    public FOTAInfo fotaInfo;
    public DeviceRegistry connectState = DeviceRegistry.getInstance();
    public ValueListener cloudControl;
    public volatile FotaController bleOtaState;
    public Timer onlineTimer;
    public Timer reconnectTimer;
    public Timer connectTimer;
    public Timer qcTimer;
    public TraceNode traceNode;
    public int retryCount;
    /* 设备故障信息 */
    public uSDKFaultInformation faultInformation;
    public List<AbsControlDevice> controlDeviceList;
    public volatile int offlineReason;
    public AbsControlDevice topControlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public NoumenonDevice noumenonDevice;
    public LocalHrdpDevice localHrdpDevice;
    public uSDKDeviceOnlineState onlineState;
    public LocalGatewayDevice bleGattDevice;
    /**
     * 设备上线状态
     */
    public uSDKDeviceOnlineStateV2 onlineStateV2;
    public BleMeshDevice bleMeshDevice;
    public String devType;
    public Map<String, uSDKDevice> subDevices;
    public TraceNode traceNode2;
    public Map<String, uSDKDevice> childDevices;
    public CloudNotifyListener channelListener;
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

    public final UmeshDevListener umeshPairCallback = new UmeshDevListener() {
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
            // toPairDeviceInfoList must return a non-null list, because its size is logged before
            // dispatch. The same list is then handed to the listener.
            final List infoList = toPairDeviceInfoList(data);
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
            final List infoList = toPairDeviceInfoList(data);
            uSDKLogger.d("notifyUmeshUnPairDevs on <%s>, infoListSize=%d", uSDKDevice.this.getDeviceId(), infoList.size());
            invokeRunOnWorker(uSDKDevice.this,
                    () -> listenerRelayOf(uSDKDevice.this).onUpdateUMeshUnPairDevs(uSDKDevice.this, infoList));
        }
    };

    /**
     * Every code is logged, but only code 3001 triggers notifyBaseInfoChanged.
     */
    public final DeviceInfoObserver deviceInfoObserver = code -> {
        final String logMsg = "DeviceInfoObserver onChanged %s %s %s %s";
        uSDKLogger.d(logMsg,
            getDeviceId(), getDeviceTmpId(), new Object[]{getBleDeviceId(), Integer.valueOf(code)});
        if (code == 3001) {
            notifyBaseInfoChanged();
        }
    };
    /* Bluetooth state listener */
    public final IBtStateNotifier btStateListener = state -> {
        // Only states 1 and 2 reschedule the offline adjustment. All other states are ignored.
        switch (state) {
            case 1:
            case 2:
                scheduleStateAdjust();
                break;
            default:
                break;
        }
    };
    /* timer offline adjust task */
    public Runnable offlineAdjustTask = () -> {
        if (this.connecting.get() && isCared()) {
            uSDKLogger.d("adjust device<%s> offline reason = %d", getDeviceId(), Integer.valueOf(offlineReason));
            notifyDevices();
            updateOnlineStatus(DeviceStatus.STATUS_OFFLINE, offlineReason);
        }
        else {
            refreshNetType();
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

    /**
     * The BLE device id from this device's info (empty until a BLE channel reports one).
     */
    public String getBleDeviceId() {
        return getDeviceInfo2().getBleInfo().getBleDevId();
    }

    public static LocalDevice localDeviceOf(uSDKDevice device) {
        return device.localDevice;
    }

    public static LocalBLEDevice bleDeviceOf(uSDKDevice device) {
        return device.bleDevice;
    }

    public static LocalHrdpDevice hrdpDeviceOf(uSDKDevice device) {
        return device.localHrdpDevice;
    }

    public static void invokeNotifyPidChanged(uSDKDevice device) {
        device.notifyPidChanged();
    }

    public static void invokeNotifyOfflineDaysChanged(uSDKDevice device) {
        device.notifyOfflineDaysChanged();
    }

    public static void invokeRunOnWorker(uSDKDevice device, Runnable runnable) {
        device.runOnWorker(runnable);
    }

    public static DeviceExecutor bleMeshHolderOf(uSDKDevice device) {
        return device.bleMeshHolder;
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
            updateChannelHolder();
            devices = filterDevices(list);
        }
        for (AbsControlDevice controlDevice : devices) {
            buffer.append(controlDevice.getDeviceType2());
            buffer.append("-");
            buffer.append(controlDevice.getStatus().getValue());
            if (controlDevice instanceof LocalHrdpDevice && ((LocalHrdpDevice) controlDevice).isConnected2()) {
                buffer.append("*P*");
            }
            buffer.append(":");
        }
        return buffer.toString();
    }

    public static DeviceListenerRelay listenerRelayOf(uSDKDevice device) {
        return device.listenerManager;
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

    public static int offlineReasonOf(uSDKDevice device) {
        return device.offlineReason;
    }

    public static void invokeCancelQcTimer(uSDKDevice device) {
        device.cancelQcTimer();
    }

    public static AbsControlDevice topControlDeviceOf(uSDKDevice device) {
        return device.topControlDevice;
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

    public static ValueListener cloudControlOf(uSDKDevice device) {
        return device.cloudControl;
    }

    public static void invokeScheduleAdjust(uSDKDevice device) {
        device.scheduleStateAdjust();
    }

    public static void invokeUpdateOnlineStates(uSDKDevice device) {
        device.updateOnlineState();
        device.updateOnlineStateV2();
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
                uSDKDevice.this.reportOnlineState(data);
            }
        };
        return onlineStateHolder;
    }

    /**
     * Queues the state on the online-state holder, which stores it, tells the listeners and
     * records it in that order.
     */
    public final void notifyOnlineStateV2(uSDKDeviceOnlineStateV2 onlineState) {
        createOnlineStateHolder().enqueue(onlineState);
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
        if (isConnectedOrReady(cloudDevice)) {
            status = uSDKDeviceConnectStatus.CLOUD_CONNECTED;
        } else if (isConnectedOrReady(localDevice)) {
            status = uSDKDeviceConnectStatus.LOCAL_CONNECTED;
        } else if (isConnectedOrReady(bleDevice)) {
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
        traceNode2 = TraceFactory.getSingleInstance().qcConnectSR(getDeviceId(), getTraceId(), getDeviceControlState().getName(),  getRssi(), true, 0);
        qcConnect(callback, true);
    }

    /**
     * 快速连接,相对控制设备, 但不会拉取所有的属性
     */
    @Deprecated
    public void QCConnectNotGetAllProperty(ICallback<Void> callback) {
        // This variant passes false and 1, and calls qcConnect without fetching all properties.
        traceNode2 = TraceFactory.getSingleInstance().qcConnectSR(getDeviceId(), getTraceId(), getDeviceControlState().getName(),getRssi(), false, 1);
        qcConnect(callback, false);
    }

    public static final long SHORT_DELAY_MS = 1500L;

    public DeviceChannelManager bindInfo;

    public void QCDisconnect(ICallback callback) {
        uSDKLogger.i("QCDisconnect device<%s>", getDeviceId());

        // Keep-connection, the QC timer and the BLE QC flag are cleared, and the trace node is
        // closed, before any check. This holds even when the SDK is not started or there is no BLE
        // device.
        setKeepConnection(false);
        fixNeedProperty();
        cancelQcTimer();

        handleBleQcChange("ble", false);

        if (channelSession != null) {
            TraceFactory.getSingleInstance().qcConnectSS(getDeviceId(), ErrorConst.RET_USDK_OK.getErrorId(), getTraceId(), channelSession);
            channelSession = null;
        }

        if (!uSDKManager.getSingleInstance().isStarted()) {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFailure(ErrorConst.ERR_USDK_UNSTARTED.toError());
                }
            });
        } else if (bleDevice == null) {
            UIPoster.getInstance().post(() -> {
                uSDKLogger.i("QCDisconnect device<%s> error:AbsControlDevice is null", getDeviceId());
                if (callback != null) {
                    callback.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
                }
            });
        } else {
            // An empty uplusId only logs a warning; the disconnect decision below still runs. In
            // that decision && binds tighter than ||. The link is dropped when nobody cares
            // (careEnabled false, quickConnectCare at most 0, appBleNeedCare false), or when the
            // control state is not NONE and quickConnectCare is exactly 0. Otherwise success is
            // reported without touching the link.
            if (TextUtils.isEmpty(bleDevice.getUplusId())) {
                uSDKLogger.w("QCDisconnect device<%s> warning: AbsControlDevice uplusId is null", getDeviceId());
            }

            // Disconnect only when no caller still needs the QC connection
            if (!careEnabled.get() && quickConnectCare.get() <= 0 && !appBleNeedCare.get()
                    || getDeviceControlState() != DeviceControlState.NONE && quickConnectCare.get() == 0) {

                // The authorization is dropped: CONTROLLABLE_AND_AUTHORIZED is lowered to the
                // state QCDeviceController.toControllable gives. The state is traced, set on the
                // info with a change notice, then mirrored into DeviceSearchNotifier under the
                // temporary device id. The log after it prints the new state.
                UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
                if (uHomeDeviceInfo != null) {
                    QCDeviceInfo qcDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();
                    if (qcDeviceInfo.getControlState() == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
                        DeviceControlState state = QCDeviceController.toControllable(qcDeviceInfo);
                        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(),
                                uHomeDeviceInfo.getValidDevIdOrMac(), "list_dev", state.name(),
                                qcDeviceInfo.getControlState().name(), 2);
                        qcDeviceInfo.setControlState(state).notifyInfoChanged();
                        DeviceSearchNotifier.getInstance().notifyControlState(uHomeDeviceInfo.getDeviceTmpId(), state);
                        uSDKLogger.d("QCDisConnectPass devId is %s by DeviceControlState is %s", getDeviceId(),
                                qcDeviceInfo.getControlState());
                    }
                }

                uSDKLogger.i("QCDisconnect device<%s> type:%s", getDeviceId(), bleDevice.getDeviceType2());

                ISimpleCallback cb = ec -> {
                    if (callback != null) {
                        if (ec == ErrorConst.RET_USDK_OK) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(uSDKErrorConst.getErrorConst(ec).toError());
                        }
                    }
                };

                bleDevice.disconnectDevice(FunctionTrace.selfInvoke(callback) ? new SimpleCallbackWrapper(cb) : cb);

                // These run as soon as the disconnect is issued, without waiting for its result.
                updateOnlineState();

                checkNotifyDelete();

            } else {
                // Nothing to disconnect still counts as success, posted to the UI thread.
                UIPoster.getInstance().post(() -> {
                    uSDKLogger.i("there is no need to QCDisconnect device<%s>", getDeviceId());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                });
            }
        }
    }

    /**
     * A disposed device reports STATUS_READY; any other reports STATUS_CONNECTED.
     */
    public DeviceStatus currentStatus() {
        if (isDisposed()) {
            return DeviceStatus.STATUS_READY;
        } else {
            return DeviceStatus.STATUS_CONNECTED;
        }
    }

    public DeviceListenerRelay getListenerManager() {
        return listenerManager;
    }

    public final String getHostName() {
        return hostName;
    }

    public final void notifyOfflineScanner() {
        OfflineDeviceDiscoveryHandler.getSingleInstance().onDeviceStatus(this);
    }

    public final void notifyOnlyConfigState() {
        BusinessNotifier.getInstance().notifyOnlyConfigStateChange(this, getOnlyConfigState());
    }

    public final void notifyWifiOnlineState() {
        BusinessNotifier.getInstance().notifyWifiOnlineStateChange(this, getWifiOnlineState());
    }

    /**
     * Online when at least one channel reports online; the isOnline() results are summed, e.g.
     * cloud 0, lan 1, ble 0 gives 1, so Online. A mesh BLE device is left out here, as in
     * collectControlDevices.
     */
    public final uSDKDeviceOnlineState computeOnlineState() {
        int cloud = 0;
        if (cloudDevice != null) {
            cloud = cloudDevice.isOnline();
        }

        int lan = 0;
        if (localDevice != null) {
            lan = localDevice.isOnline();
        }

        int ble = 0;
        if (bleDevice != null && !bleDevice.isMesh()) {
            ble = bleDevice.isOnline();
        }

        int totalAvailable = cloud + lan + ble;
        uSDKDeviceOnlineState onlineState = totalAvailable > 0
                ? uSDKDeviceOnlineState.uSDKDeviceOnlineStateOnline
                : uSDKDeviceOnlineState.uSDKDeviceOnlineStateOffline;

        uSDKLogger.d("Device<%s> refresh device total online state = %d, channel online state is cloud = %d local = %d ble = %d",
                getDeviceId(),
                totalAvailable,
                cloud, lan, ble);
        return onlineState;
    }

    /**
     * STATUS_READY wins over the online state. This reads the stored getOnlineState(), not
     * computeOnlineState(), so it can lag behind the channels.
     */
    public final uSDKDeviceOnlineStateV2 computeOnlineStateV2() {
        uSDKDeviceOnlineState onlineState = getOnlineState();
        uSDKDeviceOnlineStateV2 onlineStateV2;
        if (deviceStatus == DeviceStatus.STATUS_READY) {
            onlineStateV2 = uSDKDeviceOnlineStateV2.OnlineReady;
        } else {
            if (onlineState == uSDKDeviceOnlineState.uSDKDeviceOnlineStateOnline) {
                onlineStateV2 = uSDKDeviceOnlineStateV2.OnlineNotReady;
            } else {
                onlineStateV2 = uSDKDeviceOnlineStateV2.Offline;
            }
        }

        uSDKLogger.d("Device<%s> refresh device online state v2 is %s", getDeviceId(), onlineStateV2);

        return onlineStateV2;
    }

    public void runScheduleAdjust() {
        scheduleStateAdjust();
    }

    /**
     * 获取设备离线原因码
     */
    public int getOfflineReasonCode() {
        return offlineReason;
    }

    public final void reportFaultInformation() {
        if (faultInformation != null) {
            // The listener call runs on a worker, but the offline scanner is told at once on the
            // calling thread. Both happen only when fault information is present.
            runOnWorker(() -> listenerManager.onUpdateFaultInformation(faultInformation));
            notifyOfflineScanner();
        }
    }

    public final void clearQcState() {
        cancelQcTimer();
        reportQcControllable();
        notifyBaseInfoChanged();
    }

    /**
     * An authorize timeout tells listeners on the calling thread and cancels the QC timer. A
     * connect timeout posts to a worker and clears the BLE QC flag instead, leaving the timer
     * alone.
     */
    public final void handleAuthorizeTimeout() {
        uSDKLogger.w("QCConnect device<%s> Authorize timeout", getDeviceId());

        listenerManager.onQCConnectTimeout(QCConnectTimeoutType.Authorize);

        cancelQcTimer();
    }

    public final void handleConnectTimeout() {
        uSDKLogger.w("QCConnect device<%s> Connect timeout", getDeviceId());

        runOnWorker(() -> listenerManager.onQCConnectTimeout(QCConnectTimeoutType.Connect));

        handleBleQcChange("ble", false);
    }

    /**
     * Cancel and null happen under the lock, so a timer is cancelled by at most one caller and the
     * field ends null.
     */
    public final synchronized void cancelQcTimer() {
        if (qcTimer != null) {
            qcTimer.cancel();
            qcTimer = null;
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    /**
     * Returns 0 when no top control device is set.
     */
    public int getDevicePort() {
        if (topControlDevice == null) {
            uSDKLogger.w("getPort with null mTopControlDevice");
            return 0;
        } else {
            return topControlDevice.getPort();
        }
    }

    /**
     * Trace node of the running QC connection
     */
    public TraceNode channelSession;

    /**
     * Any exception from the device info chain or the recount is only logged, so callers never see
     * it.
     */
    public final void refreshGroupMemberCount() {
        try {
            uSDKLogger.d("device<%s> isGroup(%s), userGroups: %s", getDeviceId(),
                    isGroup(), getDeviceInfo2().getBleMeshInfo().getUserGroupIds());
            if (localHrdpDevice != null && isGroup()) {
                String netId = getDeviceInfo2().getBleMeshInfo().getNetIdAddr();
                ((HrdpDevice) localHrdpDevice.getControlService()).recountGroupMemberAsync(getDeviceId(), netId, 3, "");
            } else {
                uSDKLogger.d("device<%s> is null or isn't group, shouldn't call group Type changed", getDeviceId());
            }
        } catch (Exception e) {
            uSDKLogger.d("device<%s> recountGroupMember throw e: %s", getDeviceId(), e.toString());
        }
    }

    /**
     * The caller's callback is passed through CallbackCaller.makeProxyCallback before the group
     * manager receives it; createGroup and deleteGroup do the same.
     */
    public void addDevicesToGroup(List<uSDKDevice> deviceList, int timeout, IProgressCallback<uSDKDevice, Void> callback) {
        IProgressCallback proxyCallback = CallbackCaller.makeProxyCallback(callback, IProgressCallback.class);
        eventDispatcher.addDevicesToGroup(this, deviceList, timeout, proxyCallback);
    }

    public void createGroup(int timeout, ICallback<uSDKDevice> callback) {
        ICallback proxyCallback = CallbackCaller.makeProxyCallback(callback, ICallback.class);
        eventDispatcher.createGroup(this, timeout, proxyCallback);
    }

    public void deleteGroup(ICallback<Void> callback) {
        ICallback proxyCallback = CallbackCaller.makeProxyCallback(callback, ICallback.class);
        eventDispatcher.deleteGroup(this, proxyCallback);
    }

    /**
     * A new MeshGatewayChanger is used per call, with this device's id passed as its target.
     */
    public void addSubMeshDeviceList(List<uSDKDevice> list, int timeout, IChangeMeshGatewayCallback callback) {
        MeshGatewayChanger changer = new MeshGatewayChanger();
        changer.start(list, getDeviceId(), timeout, callback);
    }

    public boolean containsDeviceListener(DeviceListener listener) {
        return listenerManager.containsListener(listener);
    }

    /**
     * Returns 0 when no device info is available.
     */
    public final int getRssi() {
        UHomeDeviceInfo deviceInfo = getUHomeDeviceInfo();
        if (deviceInfo == null) {
            return 0;
        }
        return deviceInfo.getConfigurableInfo().getRssi();
    }

    /**
     * The order is cloud, local, noumenon, non-mesh BLE, mesh, gatt, hrdp. refreshConnectionV2
     * walks the channels in this order. A BLE device that reports isMesh() is excluded. The list
     * never holds nulls and may be empty.
     */
    public final List<AbsControlDevice> collectControlDevices() {
        List<AbsControlDevice> list = new ArrayList<>(6);
        if (cloudDevice != null) {
            list.add(cloudDevice);
        }
        if (localDevice != null) {
            list.add(localDevice);
        }
        if (noumenonDevice != null) {
            list.add(noumenonDevice);
        }
        if (bleDevice != null && !bleDevice.isMesh()) {
            list.add(bleDevice);
        }
        if (bleMeshDevice != null) {
            list.add(bleMeshDevice);
        }
        if (bleGattDevice != null) {
            list.add(bleGattDevice);
        }
        if (localHrdpDevice != null) {
            list.add(localHrdpDevice);
        }
        return list;
    }

    public final int getFailCount() {
        return failCount;
    }

    public AtomicBoolean connected;
    public ModuleOtaUpgrader callbackBridge;

    /**
     * connectDevice runs on the calling thread; only the result is posted to the UI thread.
     */
    public void connectNeedProperties(IuSDKCallback callback) {
        ErrorConst ec = connectDevice();
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        });
    }

    /**
     * Same connect as connectNeedProperties, but the error is returned on the calling thread.
     */
    public uSDKError connectNeedPropertiesSync() {
        return connectDevice().toError();
    }

    /**
     * Only software type "mqttUGWAuth" (any case) is accepted; a null type is treated as
     * unsupported. This path uses the fallback token auth. Every result is posted to the UI
     * thread.
     */
    public void authToDevice(final IuSDKCallback callback) {

        if (topControlDevice != null) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);

            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                UIPoster.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });

            } else {
                String token = SDKRuntime.getInstance().getToken();

                topControlDevice.authDeviceTokenWithFallback(token, ec -> UIPoster.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                    }
                }));
            }
        } else {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_INTERNAL);
                }
            });
        }
    }

    /**
     * Without a top control device the token is invalidated by bindSerial through
     * DeviceNetQualityManager instead of through a channel.
     */
    public void authToDeviceInvalid(final IuSDKCallback callback) {
        if (topControlDevice != null) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);

            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                UIPoster.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });

            } else {
                String token = SDKRuntime.getInstance().getToken();
                topControlDevice.authDeviceToken(token, ec -> UIPoster.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                    }
                }));
            }
        } else {
            uSDKLogger.i("mAuthInvalidDeviceId=" + bindSerial);
            DeviceNetQualityManager.getInstance().invalidateDeviceToken(
                    SDKRuntime.getInstance().getContext(), SDKRuntime.getInstance().getToken(), bindSerial, ec -> {
                        if (ec.equals(ErrorConst.RET_USDK_OK)) {
                            UIPoster.getInstance().post(() -> {
                                if (callback != null) {
                                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                                }
                            });
                        } else {
                            UIPoster.getInstance().post(() -> {
                                if (callback != null) {
                                    callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Without a callback no request is sent.
     */
    public void checkDeviceVersionInfo(final ICallback<DeviceVersionInfoV2> callback) {
        if (callback == null) {
            return;
        }

        String modelStr[] = new String[]{"wifiType", "fwType", "fwVer", "isSupportUpgrade"};
        HttpRequestManager.getInstance().getFOTAInfo(getDeviceId(), modelStr, new ICallback<DeviceVersionInfoDto>() {
            @Override
            public void onSuccess(DeviceVersionInfoDto deviceVersionInfoDto) {
                CallbackCaller.success(callback, DeviceVersionInfoV2.fromDto(deviceVersionInfoDto));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });


    }

    /**
     * BLE mesh devices without Wi-Fi and BLE door locks fetch FOTA info through requestFotaInfo;
     * every other channel uses queryFota.
     */
    public void checkBoardFOTAInfo(ICallback<FOTAInfo> callback) {
        int channel = getChannel();
        if (DeviceChannel.isBleMeshNoWifi(channel)) {
            requestFotaInfo(callback);
        } else if (DeviceChannel.isBleDoorLock(channel)) {
            requestFotaInfo(callback);
        } else {
            queryFota(callback);
        }
    }

    /**
     * offlineReason is read once into a local, so every check sees the same value even if another
     * thread changes the volatile field. Reason 6 is not counted while the device is busy or in
     * production test mode. The two listed error ids count. Otherwise only 1 to 9 inclusive count;
     * for example 6 gives false when busy and true when idle, and 0 gives false.
     */
    public boolean isOfflineReason() {
        int reason = this.offlineReason;

        if (busy.get() && reason == 6) {
            return false;
        }

        if (getDeviceInfo2().getBleInfo().isProdTestMode() && reason == 6) {
            return false;
        }

        // BLE模块配网断开提示被踢下线
        if (reason == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId()) {
            return true;
        }

        // 模块上报网络被断开
        if (reason == ErrorConst.ERR_USDK_DEVICE_DISCONNECT_FROM_US.getErrorId()) {
            return true;
        }

        // 普通设备设备离线
        return reason >= 1 && reason <= 9;

    }

    /**
     * Returns -1 when there is no top control device, when it is neither the local nor the BLE
     * channel (compared by identity), or when a channel throws NullPointerException.
     */
    public int getSecurityVersion() {
        if (topControlDevice == null) {
            return -1;
        }

        try {
            if (topControlDevice == localDevice) {
                return localDevice.getSecurityVersion3();
            } else if (topControlDevice == bleDevice) {
                return bleDevice.getSecurityVersion2();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The window is closed and a change is announced only when the module needs OTA.
     */
    public final void restoreOtaStatus() {
        uSDKLogger.d("ota tw: %s close time window OTA status restore!", getDeviceId());
        if (isModuleNeedOTA()) {
            setModuleNeedOTA(false);
            notifyBaseInfoChanged();
        }
    }

    public final void refreshActiveOfflineCause() {
        uSDKLogger.d("activeOfflineCauseIn<%s> refreshActiveOfflineCause", getDeviceId());
        runOnWorker(() -> listenerManager.onDeviceActiveOfflineCauseChange(this, getActiveOfflineCause()));
    }

    /**
     * Only devices where isNoAccessoryWifi() holds are supported, and a BLE channel must be
     * present.
     */
    public void cancelFetchBLEHistoryData(final ICallback<Void> callback) {
        if (!isNoAccessoryWifi()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if (bleDevice == null) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        bleDevice.disconnectChannel(callback);
    }

    public DeviceBleEventInfo bleEventInfo;

    public void connect(IuSDKCallback callback) {
        ErrorConst ec = connectDevice();
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        });
    }

    /**
     * localDevice is read once, so the null check and the call use the same object. A missing
     * local channel fails at once on the calling thread.
     */
    public void enableDeviceLog(boolean enable, SimpleCallback simpleCallback) {
        SimpleCallback callback = CallbackCaller.makeProxyCallback(simpleCallback, SimpleCallback.class);

        LocalDevice ld = localDevice;
        if (ld == null) {
            uSDKLogger.w("Device<%s> local device not found!", getDeviceId());
            uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            error.setFailureReason("Local channel not found!");
            callback.onCallback(error);
        } else {
            ld.setAutoReconnect(enable, callback);
        }
    }

    /**
     * cloudDevice is read once, so a concurrent change cannot slip between check and use.
     */
    public void encryptDataWithLocalKey(String data, ICallback<String> callback) {
        CloudDevice device = cloudDevice;
        if (device == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }
        device.encryptWithLocalKey(data, callback);
    }

    /**
     * Checks run in order: SDK started, cloud channel present, channel status READY or CONNECTED;
     * the first failure ends the call.
     */
    public void enterSleepMode(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("[enterSleepMode] error,  uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        CloudDevice device = cloudDevice;
        if (device == null) {
            uSDKLogger.e("[enterSleepMode] error,  cloud device is null, devId[%s]!", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }

        DeviceStatus status = device.getStatus();
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("[enterSleepMode] error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(),
                    status);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        device.enterSleepMode(callback);
    }

    /**
     * bindInfo is not checked here; refreshConnectionV2 calls this only after its own null check.
     */
    public final void updateChannelHolder() {
        bindInfo.refreshChannel(getChannel());
    }

    /**
     * Reconnects or releases every control channel of this device. needConnect is this device's
     * own isDisposed() unless the device belongs to a group and is not itself disposed; then it
     * follows the group device's isDisposed(). It is false when that group device is not found.
     */
    public final void refreshConnectionV2() {
        List<AbsControlDevice> controllers = collectControlDevices();

        if (ListUtil.isNullOrBlank(controllers)) {
            return;
        }

        boolean needConnect;
        boolean isDisposeGroup = isDisposed();

        String groupDeviceId = getMyGroupDevId();

        boolean isGroup = !TextUtils.isEmpty(groupDeviceId);
        if (isDisposeGroup || !isGroup) {
            needConnect = isDisposeGroup;
        } else {
            uSDKDevice groupDevice = uSDKDeviceManager.getSingleInstance().getDevice(groupDeviceId);
            if (groupDevice != null) {
                isDisposeGroup = groupDevice.isDisposed();
                needConnect = isDisposeGroup;

                uSDKLogger.d("mesh device<%s> care=%s, group<%s> care=%s", getBleMeshElementAddr(),
                        groupDevice.getBleMeshElementAddr());
            } else {
                needConnect = false;
            }
        }

        if (bindInfo != null && bindInfo.hasNoController()) {
            updateChannelHolder();
        }

        List<AbsControlDevice> connList = filterControlDevices(
                controllers);
        // A null filter result is treated as empty, so every collected channel goes to
        // disconnectPass.
        if (connList == null) {
            connList = new ArrayList<>();
        }

        for (AbsControlDevice device : controllers) {
            if (connList.contains(device)) {
                // && binds tighter than ||, so the local channel of an unbound complex device is
                // always kept connected, whatever needConnect says.
                refreshConnection(device, isUnboundComplexDevice() && device instanceof LocalDevice || needConnect);
            } else {
                disconnectPass(device);
            }
        }
    }

    /**
     * In production test mode the callback is called directly on the calling thread, not posted,
     * and the care flags are left as they are.
     */
    public void disconnect(final IuSDKCallback callback) {
        uSDKLogger.i("disconnect device<%s>", getDeviceId());

        if (getUHomeDeviceInfo().getDeviceInfo().getBleInfo().isProdTestMode()) {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_PROD_TEST_MODE_DISCONNECT);
            }
            uSDKLogger.w("disconnect device<%s> but in production test mode!", getDeviceId());

        } else {
            // Care is cleared before disconnect2 so the QC disconnect rule no longer sees this
            // caller's need.
            careEnabled.set(false);

            final ISimpleCallback cb = ec -> {
                if (ec == ErrorConst.RET_USDK_OK) {
                    // Only a successful disconnect reschedules the adjustment.
                    scheduleStateAdjust();
                }

                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                }
            };

            // The follow-up steps run only when disconnect2 returns true, and they do not wait for
            // the callback.
            if (disconnect2(FunctionTrace.selfInvoke(callback) ? new SimpleCallbackWrapper(cb) : cb)) {
                updateOnlineState();

                checkNotifyDelete();

                activateCare();
            }
        }
    }

    public ConcurrentHashMap<String, String> extraInfo;
    public SDKRuntime.Observer tokenObserver;
    public int stateFlag;
    public String label;
    public Map<String, uSDKDevice> peerDevices;
    public final DeviceGroupManager groupManager = new DeviceGroupManager();

    public String alias;
    public AtomicBoolean atomicFlag;
    public DeviceSession session;
    public List<DeviceAlarm> alarmList;

    public void enterUMeshPair(uSDKUMeshPairInfo pairInfo, final ICallback<String> callback) {
        uSDKLogger.d("umesh pair: enterUMeshPair in %s", pairInfo);
        final CloudDevice device = this.cloudDevice;
        // The cloud channel is checked before pairInfo, so when both are missing the caller gets
        // NOT_SUPPORT, not INVALID_PARAM.
        if (device == null) {
            uSDKLogger.d("umesh pair: enterUMeshPair but cloud channel not found!!");
            uSDKError result  = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            result.setFailureReason("cloud channel not found!");
            CallbackCaller.failure(callback, result);
            return;
        }
        if (null == pairInfo) {
            uSDKLogger.d("umesh pair: enterUMeshPair but slaveDeviceId is null");
            uSDKError uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("pairInfo is null");
            CallbackCaller.failure(callback,uSDKError);
            return;
        }
        device.enterUMeshPair(pairInfo.getDevType(), pairInfo.getRssi(), pairInfo.getMode(),callback);
    }

    /**
     * 执行操作
     *
     * @param operation 操作名
     * @param args 参数
     */
    @Deprecated
    public void execOperation(String operation, List<uSDKArgument> args, IuSDKCallback callback) {
        // Forwards to the four-argument overload with 15 as its third argument.
        execOperation(operation, args, 15, callback);
    }

    public void executeOperationFor7DWithBLE(IOperationCallback callback){
        uSDKOperationCommand command = new uSDKOperationCommand.Builder()
                .operationName("getBigDataFrame")
                .channel(CommunicationChannel.BLE)
                .build();

        executeOperationWithCommandV2(command, callback);
    }

    public void executeOperationWithCommandV2( final uSDKOperationCommand command, final IOperationCallback callback) {
        final IOperationCallback proxyCallback = CallbackCaller.makeProxyCallback(callback, IOperationCallback.class);

        final AbsControlDevice controlDevice = getControlDevice(command.getChannel());

        // The checks run in a fixed order and the first one that fails ends the call with exactly
        // one failure: SDK started, control device present, uPlus id set, device awake, mesh
        // device subscribed, then the shadow check.
        if( !uSDKManager.getSingleInstance().isStarted() ){
            // uSDK 未启动
            proxyCallback.failure(uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if (controlDevice == null) {
            uSDKLogger.e("executeOperationWithCommand <%s> Control device is null.", getDeviceId());
            proxyCallback.failure(uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if( TextUtils.isEmpty(controlDevice.getUplusId()) ){
            uSDKLogger.e("executeOperationWithCommand <%s> error, uPlusId is null.", getDeviceId());
            proxyCallback.failure(uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        // A device that is sleeping or waking up is refused the same way; only the unsleeping
        // state lets an operation through.
        if (getSleepState() != DeviceSleepState.DeviceSleepStateUnsleeping) {
            uSDKLogger.e("executeOperationWithCommand <%s> error, device sleeping.", getDeviceId());
            proxyCallback.failure(ErrorConst.ERR_USDK_DEVICE_IS_SLEEPING_OR_WAKING_UP.toError());
            return;
        }

        boolean cared = isCared();
        // A control device on a BLE mesh channel also has to be cared (subscribed); other channels
        // skip this check.
        if( DeviceChannel.isBleMesh(controlDevice.getChannel()) && !cared ){
            uSDKLogger.e("executeOperationWithCommand <%s> error, device not subscribe!", getDeviceId());
            proxyCallback.failure(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return;
        }

        // proxyCallback is handed to the shadow check, so when it returns true this method reports
        // nothing more.
        if( tryAbortShadowOperation(controlDevice, command, proxyCallback) ){
            // 控制操作被tlv属性影子终止
            uSDKLogger.e("executeOperationWithCommand <%s> %s is abort of tlv shadow ready!", getDeviceId(), command.getOperationName());
            return;
        }

        // The task runs through accessCheckControlDevice as its condition, with 1500L as its first
        // argument and the operation name plus device id as its label. runNow starts it at once
        // rather than leaving it queued.
        ConditionalTask task = new ConditionalTask(1500L, "op{" + command.getOperationName() + "}:" + getDeviceId()) {
            @Override
            public boolean checkCondition() {
                return uSDKDevice.accessCheckControlDevice(uSDKDevice.this, controlDevice);
            }

            @Override
            public void run() {
                // getBigDataFrame is the name executeOperationFor7DWithBLE builds, so that BLE
                // request goes through accessExecOperation. Other names go to sendOperation2 when the
                // control device needs property sync, and to doOperation otherwise.
                if(TextUtils.equals("getBigDataFrame",command.getOperationName())) {
                    uSDKDevice.accessExecOperation(uSDKDevice.this, controlDevice, command, proxyCallback);
                } else if (controlDevice.needsPropertySync()) {
                    uSDKDevice.this.sendOperation2(controlDevice, command, proxyCallback);
                } else {
                    uSDKDevice.this.doOperation(controlDevice, command, proxyCallback);
                }
            }
        };
        task.runNow();
    }

    public final void initState() {
        resetNetTypes();
        // The sub-device and peer maps are recreated on every call, but an existing extraInfo map
        // is kept.
        subDevices = new ConcurrentHashMap<String, uSDKDevice>();
        peerDevices = new ConcurrentHashMap<String, uSDKDevice>();

        if (extraInfo == null) {
            extraInfo = new ConcurrentHashMap<String, String>();
        }

        // Only a plain uSDKDevice registers the system listener, the token observer and the
        // Bluetooth notifier; subclass instances skip all three, so they never react to token or
        // Bluetooth changes here.
        if (this.getClass() == uSDKDevice.class) {
            // 只有基础的设备对象注册
            registerSystemListener();

            // Any token change, whatever the old and new values, makes the device refresh itself.
            runtimeObserver = new SDKRuntime.Observer<String>(SDKRuntime.Type.TOKEN) {
                @Override
                public void update(String oldValue, String newValue) {
                    uSDKDevice.invokeScheduleAdjust(uSDKDevice.this);
                }
            };
            SDKRuntime.getInstance().registerObserver(runtimeObserver);

            // 增加蓝牙状态监听
            BtStateNotifier.getInstance().addNotifier(btStateListener);
        }

        // Runs last, after subDevices and peerDevices have been recreated.
        loadSubDevices();
    }


    public void scheduleAdjustNow() {
        scheduleStateAdjust();
    }

    public void fetchBLEHistoryData(ICallback<Void> callback) {
        // History data is offered only to devices that answer true to isNoAccessoryWifi; all
        // others fail as unsupported.
        if(!isNoAccessoryWifi()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        LocalBLEDevice bleDevice = this.bleDevice;
        if (bleDevice == null) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }
        bleDevice.connectChannel(callback);
    }

    public void fetchBoardFOTAStatus(ICallback<FOTAStatusInfo> callback){
        // Forwards with 15 as the first argument.
        fetchBoardFOTAStatus(15 , callback);
    }

    public void fetchGroupableDeviceList(ICallback<List<uSDKDevice>> callback) {
        ICallback<List<uSDKDevice>> proxyCallback = CallbackCaller.makeProxyCallback(callback, ICallback.class);
        this.groupManager.fetchGroupableDeviceList(uSDKDevice.this, proxyCallback);
    }

    public final void initBindInfo() {
        // bindInfo must already be assigned, or this throws NullPointerException.
        bindInfo.initWithDeviceInfo();
    }

    public final void scheduleAdjustGroup() {
        List<uSDKDevice> groupMemberList = getGroupMemberList();
        // A null or blank member list does nothing; otherwise each member schedules its own
        // adjustment.
        if (!ListUtil.isNullOrBlank(groupMemberList)) {
            for (uSDKDevice uSDKDevice : groupMemberList) {
                uSDKDevice.scheduleStateAdjust();
            }
        }
    }

    /**
     * 设备离线主动还是被动
     *
     * @return DeviceActiveOfflineCause
     */
    public DeviceActiveOfflineCause getActiveOfflineCause() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            uSDKLogger.e("getActiveOfflineCause deviceInfo is null");
            return DeviceActiveOfflineCause.NULL;
        }
        return DeviceActiveOfflineCause.getCauseByCode(deviceInfo.getCloudInfo().getActiveOfflineCause());
    }

    /**
     * 获取报警列表
     *
     * @return list
     */
    public ArrayList<uSDKDeviceAlarm> getAlarmList() {
        // The live alarm list is preferred, and the shadow cache is used only when that list is
        // empty. Either source is copied first, so later changes to it do not affect the result.
        List<DeviceAlarm> alarms = new ArrayList<DeviceAlarm>(
            this.alarmList.isEmpty() ? this.alarmCache.getAll().values() : this.alarmList);
        try {
            return ListUtil.transform(alarms, uSDKDeviceAlarm::new);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Callers get null, not an empty list, when the transform throws.
            return null;
        }
    }

    /**
     * 从云端接口获取所有报警信息
     *
     * @param callback 回调函数
     */
    public void getAllCacheAlarm(final IuSDKCallback callback) {
        // A gateway connection must exist first; without it the cloud service is never called.
        if (uSDKDeviceManager.getSingleInstance().getCloudUser() == null) {
            callbackWithCode(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        Trace di = Trace.createDITrace();
        CloudControlService.getInstance().fetchCacheAlarm(getDeviceId(), di, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKDevice.accessNotifyCallback(uSDKDevice.this, callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The cloud error code is mapped through its ErrorConst id into the matching
                // uSDKErrorConst.
                uSDKDevice.accessNotifyCallback(uSDKDevice.this, callback, uSDKErrorConst.getErrorConst(ErrorConst
                    .getErrorConstById(error.getCode())));
            }
        });
    }

    /**
     * 从云端接口获取所有属性信息
     *
     * @param callback 回调函数
     */
    public void getAllCacheProperty(final IuSDKCallback callback) {
        if (uSDKDeviceManager.getSingleInstance().getCloudUser() == null) {
            callbackWithCode(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        Trace di = Trace.createDITrace();
        CloudControlService.getInstance().getCacheProperty(getDeviceId(), di, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKDevice.accessNotifyCallback(uSDKDevice.this, callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKDevice.accessNotifyCallback(uSDKDevice.this, callback, uSDKErrorConst.getErrorConst(ErrorConst
                    .getErrorConstById(error.getCode())));
            }
        });
    }

    public AppProtocolType getAppProtocolType() {
        // Needs a non-null top control device, and maps its protocol across by enum name.
        return AppProtocolType.fromName(topControlDevice.getProtocolType2().name());
    }

    /**
     * @return 值得列表
     */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        Map<String, DeviceAttribute> deviceAttributes;
        // The attribute map follows the same rule as the alarms: the live cache is copied into a
        // snapshot, and the shadow is read only when the live cache is empty.
        if (this.attributeCache.isEmpty()) {
            deviceAttributes = this.attributeCache2.getAll();
        } else {
            deviceAttributes = new HashMap<String, DeviceAttribute>(this.attributeCache);
        }

        return ListUtil.transform(deviceAttributes, uSDKDeviceAttribute::new);
    }

    /**
     * 获取Mesh设备状态 : unconnect，connecting，connected，ready
     */
    public uSDKDeviceStatusConst getBleMeshStatus() {
        AbsControlDevice device = this.bleMeshDevice;
        if (device == null) {
            // A missing mesh channel is reported as unconnect rather than null.
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        } else {
            return uSDKDeviceStatusConst.getInstance(device.getStatus().name());
        }
    }

    /**
     * 获取Ble设备状态 : unconnect，connecting，connected，ready
     */
    public uSDKDeviceStatusConst getBleStatus() {
        AbsControlDevice device = this.bleDevice;
        if (device == null) {
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        } else {
            return uSDKDeviceStatusConst.getInstance(device.getStatus().name());
        }
    }

    public int getChannel() {
        BaseDeviceInfo channel = this.topControlDevice;
        if (channel == null) {
            uSDKLogger.w("Device<%s> getChannel with null mTopControlDevice", this.getDeviceId());
            // 0 here means no top control device, and getFOTAAbilityInfo treats it as WIFI.
            return 0;
        }

        return channel.getChannel();
    }

    public String getDataFormat() {
        AbsControlDevice device = this.topControlDevice;
        // "0" is returned when there is no top control device.
        return null == device ? "0" : device.getDefaultModuleId();
    }

    /**
     * 获取设备授权状态
     *
     * @param callback 回调
     */
    public void getDeviceAuthState(final IuSDKResultCallback<Boolean> callback) {

        if (null != this.topControlDevice) {
            String softwareType = getSoftwareType();
            uSDKLogger.i("softwareType:" + softwareType);
            // Only the software type "mqttUGWAuth", in any case, can check authorization; every
            // other type fails with the unsupported-authorize error.
            if (!"mqttUGWAuth".equalsIgnoreCase(softwareType)) {
                UIPoster.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // 设备不支持授权
                        if (null != callback) {
                            callback.onFail(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                        }
                    }
                });
                return;
            }
            String token = SDKRuntime.getInstance().getToken();
            // 确保回调主线程
            this.topControlDevice.checkTokenValidity(token, (errorConst, isOk) -> UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        if (errorConst == ErrorConst.RET_USDK_OK) {
                            callback.onSuccess(isOk);
                        } else {
                            callback.onFail(uSDKErrorConst.getErrorConst(errorConst));
                        }
                    }
                }
            }));
        } else {
            UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        // 内部错误
                        callback.onFail(uSDKErrorConst.ERR_INTERNAL);
                    }
                }
            });
        }
    }

    @Deprecated
    public void getDeviceBindInfo(String bindKey, IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(bindKey, null, callback);
    }

    public DeviceControlState getDeviceControlState() {
        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        // NONE when no uHome device info is available.
        return uHomeDeviceInfo != null ? uHomeDeviceInfo.getQCDeviceInfo().getControlState() : DeviceControlState.NONE;
    }

    /**
     * 获取局域网的内部内息
     *
     * @param callback 回调
     */
    public void getDeviceDebugInfo(ICallback<DeviceDebugInfo> callback) {
        // From here on the proxy is used in place of the caller's callback.
        callback = CallbackCaller.makeProxyCallback(callback, ICallback.class);

        LocalDevice localChannel = this.localDevice;
        if (null == localChannel) {
            uSDKLogger.w("Device<%s> local device not found!", getDeviceId());
            uSDKError result  = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            result.setFailureReason("Local channel not found!");
            callback.onFailure(result);
            return;
        }

        localChannel.getDebugInfo(callback);
    }

    public IuSDKDeviceListener getDeviceListener() {
        return this.listenerManager.getAppListener();
    }

    public void getDeviceNetQuality(final IuSDKGetDeviceNetQualityCallback callback) {
        BaseDeviceInfo deviceInfo = this.topControlDevice;
        if (deviceInfo != null) {
            // With an empty uPlus id the callback gets NOT_SUPPORT, a null quality and level 0.
            if (TextUtils.isEmpty(deviceInfo.getUplusId())) {
                UIPoster.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_NOT_SUPPORT, null, 0);
                        }
                    }
                });
                return;
            }
            // This branch calls the callback directly from askNetQuality's result rather than
            // through UIPoster. A null net quality is passed on as null.
            this.topControlDevice.requestDeviceNetQuality(SDKRuntime.getInstance().getToken(),
                    (errorConst, netQuality, netQualityLevel) -> callback.onDeviceNetQualityGet(
                            uSDKErrorConst.getErrorConst(errorConst),
                            netQuality == null ? null : uSDKDeviceNetQuality.getNetQuality(netQuality),
                            netQualityLevel));
        } else {
            // 确保回调主线程
            UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST,
                                null, 0);
                    }
                }
            });

        }
    }

    /**
     * Returns null both for an unknown net type and for a channel that is not present. The
     * getBleStatus and getBleMeshStatus methods instead report unconnect.
     */
    public uSDKDeviceStatusConst getDevicePassStatus(uSDKDeviceNetTypeConst netType) {
        AbsControlDevice channelObj;
        switch (netType) {
            case NET_LOCAL:
                channelObj = this.localDevice;
                break;
            case NET_REMOTE:
                channelObj = this.cloudDevice;
                break;
            case NET_TALNERIX:
                channelObj = this.noumenonDevice;
                break;
            case NET_BLE:
                channelObj = this.bleDevice;
                break;
            case NET_MESH:
                channelObj = this.bleMeshDevice;
                break;
            default:
                channelObj = null;
                break;
        }

        if (channelObj != null) {
            return uSDKDeviceStatusConst.getInstance((channelObj.getStatus()).name());
        } else {
            return null;
        }
    }

    public void getDeviceTimeZone(ICallback<Integer> callback) {
        if(!uSDKManager.getSingleInstance().isStarted()){
            uSDKLogger.e("[getDeviceTimeZone] error,  uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        AbsControlDevice controlDevice =  cloudDevice;
        if( controlDevice == null ){
            uSDKLogger.e("[getDeviceTimeZone] error,  cloud device is null, devId[%s]!", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }

        DeviceStatus deviceStatus = controlDevice.getStatus();
        // The cloud channel must be ready or connected; any other status fails as offline.
        if( deviceStatus != DeviceStatus.STATUS_READY
                && deviceStatus != DeviceStatus.STATUS_CONNECTED){
            uSDKLogger.d("[getDeviceTimeZone] error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), deviceStatus);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }

        ((CloudDevice)controlDevice).getTimeZone(callback);
    }

    public void getDeviceUMeshPairStateAndList(final ICallback<uSDKUMeshPairStateAndList> callback) {
        if(!uSDKManager.getSingleInstance().isStarted()){
            uSDKLogger.e("[getDeviceUMeshPairStateAndList] error,  uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        final CloudDevice cloudChannel = this.cloudDevice;
        if (cloudChannel == null) {
            uSDKLogger.d("getDeviceUMeshPairStateAndList: cloud channel not found!!");
            uSDKError uSDKError = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            uSDKError.setFailureReason("cloud channel not found!");
            CallbackCaller.failure(callback,uSDKError);
            return;
        }

        AbsControlDevice controlDevice = cloudChannel;
        DeviceStatus deviceStatus = controlDevice.getStatus();
        // Same status rule as getDeviceTimeZone, but the failure here is reported as not connected
        // rather than offline.
        if( deviceStatus != DeviceStatus.STATUS_READY
                && deviceStatus != DeviceStatus.STATUS_CONNECTED){
            uSDKLogger.d("getDeviceUMeshPairStateAndList error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), deviceStatus);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        cloudChannel.getUMeshPairStateAndList(new ICallback<UmeshPairStateAndListContent>() {

            @Override
            public void onSuccess(UmeshPairStateAndListContent data) {
                CallbackCaller.onSuccess(callback, uSDKDevice.convertPairStateAndList(uSDKDevice.this, data));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    public void getDeviceUMeshSwitch(final ICallback<Boolean> callback_) {
        // From here on only the proxy is used, including for the early failures.
        ICallback<Boolean> callback =  (ICallback<Boolean>) CallbackCaller.makeProxyCallback(callback_, ICallback.class);
        if( !uSDKManager.getSingleInstance().isStarted()){
            uSDKLogger.e("getDeviceUMeshSwitch error,  sdk don't start!");
            callback.onFailure(uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        CloudDevice cloudChannel = this.cloudDevice;
        if( cloudChannel == null  ){
            uSDKLogger.e("getDeviceUMeshSwitch error,  cloud device is null, devId[%s]!", getDeviceId());
            callback.onFailure(uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }

        AbsControlDevice controlDevice =  cloudChannel;
        DeviceStatus deviceStatus = controlDevice.getStatus();
        // Same status rule again, and the failure is reported as offline.
        if( deviceStatus != DeviceStatus.STATUS_READY
                && deviceStatus != DeviceStatus.STATUS_CONNECTED){
            uSDKLogger.d("getDeviceUMeshSwitch error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), deviceStatus);
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }

        cloudChannel.getUMeshSwitch(callback);
    }

    @Deprecated
    public String getEProtocolVer() {
        // Always returns an empty string.
        return "";
    }

    public FOTAAbilityInfo getFOTAAbilityInfo() {
        FOTAAbilityInfo.Builder builder = new FOTAAbilityInfo.Builder();
        builder.setSleepState(getSleepState());
        // An unbound device always reports the NULL channel, version 0 and unconnect, whatever its
        // channels are.
        if (!isBound()) {
            uSDKLogger.w("Device<%s> is not bound of getFOTAAbilityInfo!", getDeviceId());
            builder.setFotaChannel(FOTAChannel.NULL);
            builder.setFotaFunctionVersion(0);
            builder.setConnectionState(DeviceStatus.STATUS_UNCONNECT);
            return builder.build();
        }

        int channels = getChannel();
        // The branches are tested in order, so a channel value that contains both 1 and 4 is
        // reported as WIFI. A value of 0, which getChannel returns when there is no top control
        // device, is also treated as WIFI.
        if (channels == 0 || DeviceChannel.contains(channels, 1)) {
            AbsControlDevice cloudChannel = this.cloudDevice;
            builder.setFotaChannel(FOTAChannel.WIFI);
            builder.setFotaFunctionVersion(1);
            builder.setConnectionState(cloudChannel != null ? cloudChannel.getStatus() : DeviceStatus.STATUS_UNCONNECT);
        } else if (DeviceChannel.contains(channels, 4)) {
            AbsControlDevice meshChannel = this.bleMeshDevice;
            builder.setFotaChannel(FOTAChannel.BLE);
            builder.setFotaFunctionVersion(2);
            builder.setConnectionState(meshChannel != null ? meshChannel.getStatus() : DeviceStatus.STATUS_UNCONNECT);
        } else if (DeviceChannel.contains(channels, 2)) {
            LocalBLEDevice bleChannel = this.bleDevice;
            // This is the only branch that returns null instead of a built info, so callers must
            // handle null.
            if (bleChannel == null) {
                return null;
            }
            builder.setFotaChannel(FOTAChannel.BLE);
            // A protocol version that converts to 6 gives function version 2; one that converts to
            // 5 or less gives 1.
            builder.setFotaFunctionVersion(SDKUtils.convert2Int(bleChannel.getProtocolVers()) > 5 ? 2 : 1);
            builder.setConnectionState(bleChannel.getStatus());
        } else {
            builder.setFotaChannel(FOTAChannel.NULL);
            builder.setFotaFunctionVersion(0);
            builder.setConnectionState(DeviceStatus.STATUS_UNCONNECT);
        }
        return builder.build();
    }
    public BleMeshDevice meshDevice;

    public DeviceEventListener cloudSessionAlt;

    public DeviceEventListener backupLink;

    /**
     * get std alarms.
     *
     * @return list std alarms.
     */
    public List<uSDKDeviceSTDAlarm> getSTDAlarms() {

        // Without standard info, a new empty list is returned rather than null.
        if (stdInfo == null) {
            uSDKLogger.d("DomainModel:  the uSDKDeviceSTDInfo is null !!");
            return new ArrayList<>();
        }
        return stdInfo.getSTDAlarms();
    }

    /**
     * get std attributes.
     *
     * @return list std attributes.
     */
    public List<uSDKDeviceSTDAttribute> getSTDAttrs() {

        if (stdInfo == null) {
            uSDKLogger.d("DomainModel:  the uSDKDeviceSTDInfo is null !!");
            return new ArrayList<>();
        }
        return stdInfo.getSTDAttrs();
    }

    /**
     * get timestamp when std alarm list being updated.
     *
     * @return timestamp
     */
    public long getUpdateSTDAlarmsTimestamp() {

        // The timestamp is 0 when no standard info exists.
        if (stdInfo != null) {
            return stdInfo.getUpdateSTDAlarmsTimestamp();
        }
        return 0;
    }

    /**
     * get timestamp when std attar list being updated.
     *
     * @return timestamp
     */
    public long getUpdateSTDAttrsTimestamp() {
        if (stdInfo != null) {
            return stdInfo.getUpdateSTDAttrsTimestamp();
        }
        return 0;
    }

    /**
     * Get the device security status.
     *
     * @return Device security status
     */
    public uSDKDeviceSecurityConst getSecurity() {

        // A level of 0 means unsafe, any positive level means safe, and a negative level means
        // unknown.
        int security = getSecurityVersion();
        if (security == 0) {
            return uSDKDeviceSecurityConst.UNSAFE;
        }
        if (security > 0) {
            return uSDKDeviceSecurityConst.SAFE;
        }
        return uSDKDeviceSecurityConst.UNKNOWN;
    }

    public uSDKDevice getParentDevice() {

        // The parent is looked up by host name in the device manager.
        return uSDKDeviceManager.getSingleInstance().getDevice(hostName);
    }

    /**
     * Get device sleep state.
     * @return DeviceSleepState
     */
    public DeviceSleepState getSleepState() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        // Missing device info is reported as not sleeping.
        if (deviceInfo == null) {
            return DeviceSleepState.DeviceSleepStateUnsleeping;
        }
        return DeviceSleepState.getStateByCode(deviceInfo.getSleepState());
    }

    public uSDKDeviceStatusConst getRemoteStatus() {
        // With no cloud link, the remote status is reported as unconnected.
        if (cloudDevice == null) {
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        }
        return uSDKDeviceStatusConst.getInstance(cloudDevice.getStatus().name());
    }

    public uSDKDeviceStatusConst getLocalStatus() {
        // With no local link, the local status is reported as unconnected.
        if (localDevice == null) {
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        }
        return uSDKDeviceStatusConst.getInstance(localDevice.getStatus().name());
    }

    public uSDKDeviceOnlineState getOnlineState() {
        if (null != onlineState) {
            return onlineState;
        } else {
            // When the field is still null, the state is computed under this object's lock and
            // stored. Later calls return the stored value until the field is set to null again.
            synchronized (this) {
                onlineState = computeOnlineState();
                uSDKLogger.d("Device<%s> update device state = %s when get online state because uninitialized!", getDeviceId(), onlineState);
            }
        }
        return onlineState;
    }

    public uSDKDeviceOnlineStateV2 getOnlineStateV2() {
        if (null != onlineStateV2) {
            return onlineStateV2;
        } else {
            synchronized (this) {
                onlineStateV2 = computeOnlineStateV2();
                uSDKLogger.d("Device<%s> update device state v2 is %s when get online state because uninitialized!", getDeviceId(), onlineStateV2);
            }
        }
        return onlineStateV2;
    }


    /**
     * Create Trace by DeviceInfo.
     *
     * @return trace
     */
    public Trace getQCTrace() {
        UHomeDeviceInfo model = getUHomeDeviceInfo();
        // This returns null without UHomeDeviceInfo, while getTraceId returns an empty string in
        // the same case.
        return model != null ? Trace.createTrace(model.getQCDeviceInfo().getQcTraceId(), "bind") : null;
    }

    /**
     * 得到设备网络连接质量等级
     *
     * @return uSDKDeviceNetQualityLevel
     */
    public uSDKDeviceNetQualityLevel getNetQualityLevel() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            // Missing device info gives the unknown quality level.
            return uSDKDeviceNetQualityLevel.uSDKDeviceNetQualityLevelUnKnown;
        }
        return uSDKDeviceNetQualityLevel.getNetworkQualityState(deviceInfo.getQualityLevel());
    }

    /**
     * Get network quality information
     *
     * @param callback callback.onSuccess () callback after success,
     *                 callback.onFailure () error callback, ErrorCode: error message
     */
    public void getNetworkQuality(final ICallback<uSDKNetworkQualityInfo> callback) {

        // The field is read once into a local, so a concurrent change cannot make it null between
        // the check and the query.
        AbsControlDevice topDevice = topControlDevice;

        if (topDevice == null) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // Over a local link, a device without network quality support is rejected before any query
        // is sent.
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL) && !supportsNetworkQuality()) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY.toError());
            return;
        }
        topDevice.queryNetworkQuality(5, null, new ICallback<NetworkQualityInfo>() {

            @Override
            public void onSuccess(final NetworkQualityInfo data) {

                // A null callback is checked only on success. Failures go to
                // accessFailCallback, and results are posted to the UI thread.
                if (callback == null) {
                    uSDKLogger.i("getNetworkQuality with null callback");
                    return;
                }

                UIPoster.getInstance().post(() -> callback.onSuccess(new uSDKNetworkQualityInfo(data)));
            }

            @Override
            public void onFailure(uSDKError error) {

                accessFailCallback(uSDKDevice.this, callback, error);
            }
        });
    }

    /**
     * Get the network quality (version 2).
     */
    public void getNetworkQualityV2(final ICallback<uSDKNetworkQualityInfoV2> callback) {
        // A null callback ends the call with only a warning, since no result could be delivered.
        // The SDK must also be started before the query is sent.
        if (null == callback) {
            uSDKLogger.w("getNetworkQualityV2 callback is null!");
            return;
        }

        uSDKManager manager = uSDKManager.getSingleInstance();
        if (!manager.isStarted()) {
            callbackWithError(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        AbsControlDevice topDevice = topControlDevice;
        if (topDevice == null) {
            callbackWithError(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        topDevice.requestDeviceNetQualityV2(SDKRuntime.getInstance().getToken(), new ICallback<NetworkQualityInfoV2>() {
            @Override
            public void onFailure(uSDKError error) {
                accessFailCallback(uSDKDevice.this, callback, error);
            }

            @Override
            public void onSuccess(final NetworkQualityInfoV2 data) {
                UIPoster.getInstance().post(() -> callback.onSuccess(new uSDKNetworkQualityInfoV2(invokeResolveConnectStatus(uSDKDevice.this), data)));
            }
        });
    }

    /**
     * Get the offline code of the device
     *
     * @return offline code
     */
    public int getOfflineCode() {
        return getDeviceInfo2().getOfflineCode();
    }

    /**
     * Get the device type
     *
     * @return device type
     */
    public uSDKDeviceTypeConst getType() {

        BaseDeviceInfo topDevice = topControlDevice;

        // Without a top control device, or when it has no device type, the result is null.
        if (null == topDevice) {
            return null;
        }

        DeviceType deviceType = topDevice.getDeviceType();
        if (null == deviceType) {
            return null;
        }


        return uSDKDeviceTypeConst.getInstance(deviceType.name());
    }

    /**
     * Get the device middle type
     *
     * @return device middle type
     */
    public int getMiddleType() {

        BaseDeviceInfo topDevice = topControlDevice;
        // Without a top control device, the middle type is 0.
        if (null == topDevice) {
            return 0;
        }

        return topDevice.getMiddleType();
    }

    /**
     * Get the current device special ID
     *
     * @return special ID
     */
    public String getSpecialId() {

        BaseDeviceInfo topDevice = topControlDevice;
        if (null == topDevice) {
            return null;
        }

        return topDevice.getSpecialId();
    }

    /**
     * Get device status
     *
     * @return device status
     */
    public uSDKDeviceStatusConst getStatus() {
        return uSDKDeviceStatusConst.getInstance(deviceStatus.name());
    }

    /**
     * Get the device software version
     *
     * @return device software version
     */
    @Deprecated
    public String getSmartLinkSoftwareVersion() {
        String softwareVersion = "";
        DeviceInfo deviceInfo = getDeviceInfo2();
        // Missing device info gives an empty version string.
        if (deviceInfo == null) {
            return softwareVersion;
        }
        softwareVersion = deviceInfo.getLocalInfo().getSoftwareVer();
        return softwareVersion;
    }

    /**
     * get current IP address
     *
     * @return IP address
     */
    public String getIp() {

        BaseDeviceInfo topDevice = topControlDevice;
        if (null == topDevice) {
            uSDKLogger.w("getIp with null mTopControlDevice");
            return null;
        }

        return topDevice.getIp();
    }

    /**
     * Get device hardware version
     *
     * @return hardware version
     */
    @Deprecated
    public String getSmartLinkHardwareVersion() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        return deviceInfo == null ? "" : deviceInfo.getLocalInfo().getHardwareVer();
    }

    /**
     * Return the profile version number, always empty
     *
     * @return Profile version number
     */
    @Deprecated
    public String getSmartLinkDevfileVersion() {
        return "";
    }

    /**
     * Get the subcategory of the device
     *
     * @param subDeviceId Sub-device key value
     * @return Subdevice
     */
    @Deprecated
    public uSDKDevice getSubDeviceById(int subDeviceId) {
        // Sub-devices are only looked up for ids that DeviceIdUtils recognises. The key is the
        // decimal text of the number, for example 3 becomes "3".
        String uplusId = getUplusId();
        if (DeviceIdUtils.isKnownType(uplusId)) {
            if (!MapUtil.isNullOrBlank(subDevices)) {
                return subDevices.get(String.valueOf(subDeviceId));
            }
        } else {
            uSDKLogger.i("call getSubDeviceByKey with a device not main");
        }
        return null;
    }

    /**
     * Obtain the tag for this device among the sub-devices.
     *
     * @return 0 if the device has no parent, else the sub-device number
     */
    @Deprecated
    public int getSubDeviceId() {
        // A null host name means the device has no parent, so it is not a sub-device and the tag
        // is 0.
        if (hostName == null) {
            return 0;
        }
        return DeviceIdUtils.getSubNo(getDeviceId());
    }

    /**
     * return subdevice list
     * complex main device -> return subdevice list
     * otherwise -> return null
     *
     * @return subdevice list
     */
    public ArrayList<uSDKDevice> getSubDeviceList() {
        // Only a complex device that has no host name, which makes it a main device, returns its
        // sub-devices. The result is a new list built from the current map values.
        if (!isComplexDevice())
            return null;

        if (null != hostName)
            return null;

        if (null == subDevices) {
            uSDKLogger.i("getSubDeviceList return null");
            return null;
        }
        return new ArrayList<>(subDevices.values());
    }

    /**
     * Get the device software type
     *
     * @return software type
     */
    @Override
    public String getSoftwareType() {

        BaseDeviceInfo topDevice = topControlDevice;
        if (null != topDevice) {
            return topDevice.getSoftwareType();
        }
        return "";
    }

    public uSDKDeviceNetTypeConst getNetType() {

        uSDKDeviceNetTypeConst type = netType;
        // A missing net type is reported as remote.
        if (null == type) {
            return uSDKDeviceNetTypeConst.NET_REMOTE;
        }

        return type;
    }

    public String getTraceId() {
        UHomeDeviceInfo model = getUHomeDeviceInfo();
        return model != null ? model.getQCDeviceInfo().getQcTraceId() : "";
    }

    public uSDKFaultInformation getSDKFaultInformation() {
        return this.faultInformation;
    }

    public uSDKDeviceOnlineState getWifiOnlineState() {

        DeviceInfo info = getDeviceInfo2();
        // Only the value 1 counts as online. Any other value, or missing device info, reads as
        // offline.
        if (null != info && info.getWifiOnlineState() == 1) {
            return uSDKDeviceOnlineState.uSDKDeviceOnlineStateOnline;
        }
        return uSDKDeviceOnlineState.uSDKDeviceOnlineStateOffline;
    }


    public final void initDeviceListeners() {

        cloudSessionAlt = new DeviceEventListener() {
            @Override
            public void onDeviceStatus(String linkType, String devTypeOrId, DeviceStatus status, int errorCode) {

                // Status changes are handled on the holder returned by getBleMeshHolder, under a
                // tag, so handling and the changed-status dispatch run as one step, in that order.
                bleMeshHolderOf(uSDKDevice.this).dispatchTagged(
                        () -> {
                            handleDeviceStatus(linkType, devTypeOrId, status, errorCode);
                            notifyRemoteFaster();
                        },
                        "onDeviceStatusChangeGrab");
            }

            @Override
            public void onAttributes(String linkType, final HashMap<String, DeviceAttribute> updates) {
                // Attributes and events from this listener are applied only once the ready flag
                // holds, while the local state is refreshed either way. The other listener applies
                // them without that check.
                if (uSDKDevice.this.anyReady.get()) {
                    callUpdateAttributes(uSDKDevice.this, updates);
                }
                callRefreshLocalState(uSDKDevice.this);
            }

            @Override
            public void onEvents(String linkType, List<DeviceEvent> events) {

                if (uSDKDevice.this.anyReady.get()) {
                    uSDKDevice.this.notifyEventChange(events);
                }
            }

            @Override
            public void onAttributeUpdates(String linkType, final List<DeviceAlarm> updates) {

                if (uSDKDevice.this.anyReady.get()) {
                    callPostAlarmChange(uSDKDevice.this, updates);
                }
            }

            @Override
            public void onAttributesReported(List<DeviceAttribute> unSuccess, int count, String errorMsg) {

                callHandleReportWithSource(uSDKDevice.this, unSuccess, count, errorMsg);
            }


            @Override
            public void onAttributeChanged(List<DeviceAlarm> changeList, int count) {

                callHandleReport(uSDKDevice.this, changeList, count);
            }

            @Override
            public boolean isRunning() {

                return isAlarmCacheValid();
            }

            @Override
            public boolean isSubscribed() {

                return isAttributeCacheValid();
            }

            @Override
            public void onRouterSsidPassword(RouterSsidPasswordEvent event) {
            }

            @Override
            public void onGroupDevices(String lt, List<AbsControlDevice> devices) {

            }

            public void handleDeviceStatus(String netType, String devType, DeviceStatus deviceStatus, int errorCode) {

                // set online
                switch (deviceStatus) {
                    case STATUS_CONNECTED: {
                        setDeviceOnline(uSDKDevice.this, netType, true);
                        updateOnlineState();
                        setDeviceFlag(false);
                        trackLocalChannel(netType);
                    }
                    // falls through: a connected device is also handled as ready

                    case STATUS_READY:
                        updateOnlineStateV2();
                        break;

                    case STATUS_OFFLINE:
                        accessDispatchEvent(uSDKDevice.this, netType, errorCode);
                        // For offline, a reason is stored only while none is stored yet. If
                        // accessIsNetTypeAvailable is false, the check is the per-link value for this net
                        // type. Otherwise it is the device-level reason. Either way, the first
                        // recorded reason is kept and later ones are dropped.
                        if (!accessIsNetTypeAvailable(uSDKDevice.this, parseNetType(netType))) {
                            if (getNetValue(parseNetType(netType)) == 0) {
                                setOfflineReason(parseNetType(netType), accessConvertCode(uSDKDevice.this, errorCode));
                            }
                        } else if (offlineReasonOf(uSDKDevice.this) == 0) {
                            setOfflineReason(parseNetType(netType), accessConvertCode(uSDKDevice.this, errorCode));
                        }

                        invokeUpdateOnlineStates(uSDKDevice.this);
                        break;

                    default:
                        break;
                }

                // After any status, the device is refreshed and listeners are notified. The OTA
                // check runs only when a cloud control device exists, and BLE links get extra
                // handling last.
                invokeScheduleAdjust(uSDKDevice.this);
                if (null != cloudDeviceOf(uSDKDevice.this)) {
                    checkModuleOta();
                }

                notifyUpdateDeviceStatus(netType, deviceStatus, errorCode);

                if ("ble".equals(netType)) {
                    updateOnlyConfigState();
                }
            }
        };

        backupLink = new DeviceEventListener() {

            @Override
            public void onDeviceStatus(String linkType, String devTypeOrId, DeviceStatus deviceStatus, int errorCode) {

                uSDKLogger.d("onDeviceStatusChange %s, %s, %s, %d", linkType, devTypeOrId, deviceStatus, errorCode);

                bleMeshHolderOf(uSDKDevice.this).dispatchTagged(
                        () -> {
                            handleDeviceStatus(linkType, devTypeOrId, deviceStatus, errorCode);
                            notifyRemoteFaster();
                        },
                        "onDeviceStatusChange");
            }

            public void handleDeviceStatus(String netType, String devType, DeviceStatus deviceStatus, int errorCode) {

                switch (deviceStatus) {
                    // This listener refreshes the online status and flushes states before marking
                    // the link online, which is the reverse of the other listener. Keep each order
                    // as it stands when changing either one.
                    case STATUS_CONNECTED:
                        updateOnlineState();
                        updateOnlineStateV2();
                        setDeviceOnline(uSDKDevice.this, netType, true);
                        trackLocalChannel(netType);
                        break;
                    case STATUS_READY:
                        // After flushing, the attribute snapshot of the default state is applied
                        // again, so ready listeners see the current values without waiting for a
                        // new report.
                        updateOnlineStateV2();
                        callUpdateAttributes(uSDKDevice.this, topControlDeviceOf(uSDKDevice.this).getAttributes());
                        break;
                    case STATUS_OFFLINE:
                        accessDispatchEvent(uSDKDevice.this, netType, errorCode);
                        if (!accessIsNetTypeAvailable(uSDKDevice.this, parseNetType(netType))) {
                            if (getNetValue(parseNetType(netType)) == 0) {
                                setOfflineReason(parseNetType(netType), accessConvertCode(uSDKDevice.this, errorCode));
                            }
                            invokeUpdateOnlineStates(uSDKDevice.this);
                        } else {
                            if (offlineReasonOf(uSDKDevice.this) == 0) {
                                setOfflineReason(parseNetType(netType), accessConvertCode(uSDKDevice.this, errorCode));
                            }
                            invokeUpdateOnlineStates(uSDKDevice.this);
                        }
                        break;
                    case STATUS_CONNECTING:
                    case STATUS_UNCONNECT:
                        invokeUpdateOnlineStates(uSDKDevice.this);
                        break;
                    default:
                        break;
                }

                invokeScheduleAdjust(uSDKDevice.this);

                if (null != cloudDeviceOf(uSDKDevice.this)) {
                    checkModuleOta();
                }

                notifyUpdateDeviceStatus(netType, deviceStatus, errorCode);

                if ("ble".equals(netType)) {
                    updateOnlyConfigState();
                }
            }

            @Override
            public void onAttributes(String linkType, final HashMap<String, DeviceAttribute> updates) {

                AbsControlDevice cc = cloudDeviceOf(uSDKDevice.this);
                // The cache is cleared only when alarms are pending and the cloud link reports
                // ERR_USDK_OFFLINE_DECLARE. This must run before the updates below are applied, or
                // the fresh values would be wiped.
                if (isAttributeCacheValid() && cc != null
                        && cc.getErrorNo() == ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId()) {
                    clearShadowAttributes();
                }
                callRefreshLocalState(uSDKDevice.this);
                callUpdateAttributes(uSDKDevice.this, updates);
            }

            @Override
            public void onEvents(String linkType, List<DeviceEvent> events) {

                uSDKDevice.this.notifyEventChange(events);
            }

            @Override
            public void onAttributeUpdates(String linkType, final List<DeviceAlarm> updates) {

                callPostAlarmChange(uSDKDevice.this, updates);
            }

            @Override
            public void onAttributesReported(List<DeviceAttribute> unSuccess, int count, String errorMsg) {

                callHandleReportWithSource(uSDKDevice.this, unSuccess, count, errorMsg);
            }

            @Override
            public void onAttributeChanged(List<DeviceAlarm> alarmList, int errorCode) {

                callHandleReport(uSDKDevice.this, alarmList, errorCode);
            }

            @Override
            public boolean isSubscribed() {

                return isAttributeCacheValid();
            }

            @Override
            public boolean isRunning() {

                return isAlarmCacheValid();
            }

            @Override
            public void onRouterSsidPassword(RouterSsidPasswordEvent event) {

                uSDKDevice.this.onUpdateProgress(event);
            }

            @Override
            public void onGroupDevices(String lt, List<AbsControlDevice> devices) {

            }

        };
    }

    public final void updateMeshGateway() {

        LocalDevice mesh = localDevice;
        // Without a local device, the gateway is synced by device id. With one, it is synced only
        // if it reports itself as a mesh gateway.
        if (null == mesh) {
            uSDKDeviceManager.getSingleInstance().getVirtualSearch().removeGatewayDevice(getDeviceId());
            return;
        }
        if (mesh.isMeshGateway()) {
            uSDKDeviceManager.getSingleInstance().getVirtualSearch().addGatewayDevice(mesh);
        }
    }

    /**
     * Get the member devices of this group device
     *
     * @return member devices, empty if this is not a group
     */
    public List<uSDKDevice> getGroupMemberList() {
        // This returns an empty immutable list when the device is not a group, there are no online
        // devices, or the id is empty. Callers must not add to the result.
        if (!isGroup()) {
            return Collections.emptyList();
        }
        ArrayList<uSDKDevice> regions = connectState.getOnlineDevices();
        if (ListUtil.isNullOrBlank(regions)) {
            return Collections.emptyList();
        }
        String id = getDeviceId();
        if (TextUtils.isEmpty(id)) {
            return Collections.emptyList();
        }
        // A member is an online device that either belongs to this group id or names it as its own
        // group device id.
        return ListUtil.filter(regions, v -> v.isBelongGroup(id) || id.equals(v.getMyGroupDevId()));
    }

    public int getGroupRole() {

        BaseDeviceInfo topDevice = topControlDevice;
        if (null == topDevice) {
            return 0;
        }
        return topDevice.getGroupRole();
    }

    public String getMyGroupDevId() {

        DeviceInfo info = getDeviceInfo2();
        if (info == null) {
            return null;
        }
        DeviceInfo.BleMeshInfo meshInfo = info.getBleMeshInfo();
        if (meshInfo == null) {
            return null;
        }
        return meshInfo.getMyGroupDevId();
    }

    public OnlyConfigState getOnlyConfigState() {

        if (onlyConfigState != null) {
            return onlyConfigState;
        }
        // Computed once on first read and cached. Unlike the online states, this is done without a
        // lock.
        onlyConfigState = calculateOnlyConfigState();
        return onlyConfigState;
    }

    /**
     * Reads the FOTA status. It fails fast when there is no ability info or the channel is NULL,
     * then branches on the channel and the function version.
     */
    public void getFOTAStatus(ICallback<FOTAStatusInfo> announcer) {
        // Error paths report through the proxy made by CallbackCaller rather than calling the
        // caller's callback directly.
        ICallback<FOTAStatusInfo> xAnnouncer = (ICallback<FOTAStatusInfo>) CallbackCaller.makeProxyCallback(announcer, ICallback.class);

        FOTAAbilityInfo abilityInfo = getFOTAAbilityInfo();
        if (abilityInfo == null) {
            uSDKLogger.w("Device<%s> FOTA getFOTAAbilityInfo is null!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SEARCH_DEVICE_CAUSE_NOT_OTA.toError());
            return;
        }

        FOTAChannel channel = abilityInfo.getFotaChannel();
        if (channel == FOTAChannel.NULL) {
            uSDKLogger.w("Device<%s> FOTA channel is NULL!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_DEVICE_FOTA_CHANNEL_IS_NULL.toError());
            return;
        }

        // The WIFI channel is handed to fetchFotaStatusWithRetry and returns at once, so the
        // function version below is only checked for the other channels.
        if (channel == FOTAChannel.WIFI) {
            fetchFotaStatusWithRetry(xAnnouncer);
            uSDKLogger.w("Device<%s> FOTA channel is WIFI so invoke fetchBoardFOTAStatus!", getDeviceId());
            return;
        }

        int functionVersion = abilityInfo.getFotaFunctionVersion();
        if (functionVersion == 1) {
            uSDKLogger.w("Device<%s> FOTA channel is BLE function version = 1!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
            return;
        }

        // initFotaChannel must run before bleOtaTask is read, since the updater is only looked up
        // after the channel is set up. A null updater is reported as an invalid parameter.
        initFotaChannel(channel);
        FotaUpdater updater = bleOtaTask;
        if (null == updater) {
            uSDKLogger.w("Device<%s> FOTA handler not exist!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Only BLE function version 2 can query status. Version 1 and any other version fail with
        // ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA. The updater gets the caller's callback as passed,
        // not the proxy used for the errors above.
        if (functionVersion == 2) {
            updater.queryStatus(announcer);
        } else {
            uSDKLogger.w("Device<%s> FOTA channel is BLE function version = %d not suport!", getDeviceId(), functionVersion);
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
        }
    }
    public RouterSsidUpdateDispatcher callbackRegistry;

    public final void loadSubDevices() {
        // Children are loaded only for a known-type uplus id whose own device id has no parent.
        if (DeviceIdUtils.isKnownType(getUplusId()) && DeviceIdUtils.getParentId(getDeviceId()) == null) {//只在是混合子设备并且不是子设备的时候加载孩子设备
            List<uSDKDevice> devices = uSDKDeviceManager.getSingleInstance().getSubDeviceList(getDeviceId(), getUplusId());
            if(devices != null) {
                for (uSDKDevice subDevice : devices) {
                    addSubDevice(subDevice.getDeviceId(), subDevice);
                }
            }
        }
        // Independently of the step above, a device whose id carries a parent id is bound to that
        // parent.
        String parentId = DeviceIdUtils.getParentId(getDeviceId());
        if (!TextUtils.isEmpty(parentId)) {
            bindParentDevice(parentId);
        }
    }

    public final void refreshNetType() {
        AbsControlDevice control = topControlDevice;
        final uSDKDeviceNetTypeConst old = getNetType();
        // A top control device of a type not listed below leaves the net type as NET_REMOTE.
        uSDKDeviceNetTypeConst netType = uSDKDeviceNetTypeConst.NET_REMOTE;
        if (control == null) {
            // With no top control device, the previous net type is kept, falling back to
            // NET_REMOTE only when there was none.
            netType = old != null ? old : uSDKDeviceNetTypeConst.NET_REMOTE;
            uSDKLogger.w("", "", "refresh device<%s> net type but control device list is null", getDeviceId());
        } else {
            if (control instanceof LocalDevice) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL;
            } else if (control instanceof CloudDevice) {
                netType = uSDKDeviceNetTypeConst.NET_REMOTE;
            } else if (control instanceof NoumenonDevice) {
                netType = uSDKDeviceNetTypeConst.NET_TALNERIX;
            } else if (control instanceof LocalBLEDevice) {
                netType = uSDKDeviceNetTypeConst.NET_BLE;
            } else if (control instanceof BleMeshDevice) {
                netType = uSDKDeviceNetTypeConst.NET_MESH;
            } else if(control instanceof LocalGatewayDevice) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL_GATEWAY;
            } else if (control instanceof LocalHrdpDevice) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL_HRDP;
            }
        }
        // The field is written and logged only when the type actually changes.
        if (old != netType) {
            this.netType = netType;
            uSDKLogger.d("", "", "device<%s> net type<%s> change to <%s>",
                    getDeviceId(), old + "", netType.toString());
        }
    }

    public boolean inFocus() {
        boolean outValue = enterFocus();
        uSDKLogger.d("device<%s> in focus ret %b", getDeviceId(), outValue);
        // Rescheduling and the cloud connection check run only when entering focus changed
        // something.
        if (outValue) {
            scheduleStateAdjust();
            checkCloudConnect();
        }

        return outValue;
    }

    public boolean isBelongGroup(String groupSN) {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return false;
        }
        DeviceInfo.BleMeshInfo bleMesh = deviceInfo.getBleMeshInfo();
        if (bleMesh == null) {
            return false;
        }
        List<String> groups = bleMesh.getUserGroups();
        if (groups.contains(groupSN)) {
            return true;
        }
        return false;
    }

    public boolean isBound() {
        return isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE);
    }


    @Deprecated
    public boolean isComplexDevice() {
        return DeviceIdUtils.isKnownType(getUplusId());
    }

    /**
     * A device known only by its temporary id is kept out of the app's device list.
     */
    public boolean isExcluded() {
        return TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(oldDeviceId);
    }

    /**
     * Told of the BLE control device once makeBleDevice has built it (production test mode).
     */
    public volatile DeviceCallback deviceCallback;

    public void setDeviceCallback(DeviceCallback callback) {
        this.deviceCallback = callback;
    }

    /**
     * The handler destroy() calls with the device's ids, so the registry drops its keys.
     */
    public void setRemoveHandler(ValueListener handler) {
        this.cloudControl = handler;
    }

    public boolean isGroup() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return false;
        }
        DeviceInfo.BleMeshInfo bleMesh = deviceInfo.getBleMeshInfo();
        if (bleMesh == null) {
            return false;
        }
        return bleMesh.isGroup();
    }

    public boolean isMeshDevice() {
        return bleMeshDevice != null;
    }

    public boolean isNetTypeContain(uSDKDeviceNetTypeConst netType) {
        AbsControlDevice controlDevice = null;
        if (netType == null) {
            uSDKLogger.i("call isNetTypeContain with null param");
            return false;
        }

        switch (netType) {
            case NET_LOCAL:
                controlDevice = localDevice;
                break;
            case NET_REMOTE:
                controlDevice = cloudDevice;
                break;
            case NET_TALNERIX:
                controlDevice = noumenonDevice;
                break;
            case NET_BLE:
                if (bleDevice == null) {
                    controlDevice = null;
                } else {
                    // A BLE channel marked unavailable is reported as absent.
                    controlDevice = bleDevice.isLocalOnly() ? null : bleDevice;
                }
                break;
            case NET_MESH:
                controlDevice = bleMeshDevice;
                break;
            case NET_LOCAL_GATEWAY:
                controlDevice = bleGattDevice;
                break;
            // Any other type, including NET_LOCAL_HRDP, reports false.
            default:
                uSDKLogger.w("isNetTypeContain netType <%s> Illegal", netType);
                break;
        }
        return controlDevice != null;
    }

    public boolean isOnlyConfigFlow() {
        uSDKFaultInformation faultInfo = faultInformation;
        if(null == faultInfo) {
            uSDKLogger.d("isOnlyConfigFlow faultInformation is null!");
            return false;
        }
        // State code 1004 always means only-config flow. 1002 and 1003 count only when the
        // only-config type is 1.
        return faultInfo.getStateCode() == 1004 ||
                (getOnlyConfigType() == 1 &&
                    (faultInfo.getStateCode() == 1002 || faultInfo.getStateCode() == 1003)
                );

    }

    public boolean isQCWorking(uSDKDeviceNetTypeConst netType) {
        // Quick connect is only ever reported for BLE, and only when a BLE channel exists.
        if (netType != uSDKDeviceNetTypeConst.NET_BLE) {
            return false;
        }

        if (bleDevice == null) {
            return false;
        }

        DeviceControlState control = getDeviceControlState();
        // Any control state other than NONE counts as working.
        return control != DeviceControlState.NONE;
    }

    public final int getOnlyConfigType() {
        DeviceInfo info = getDeviceInfo2();
        return info == null ? 0 : info.getIsAuxConfigCapability();
    }

    public boolean isSupportOnlyConfig() {
        // Either the state code supports only-config, or the only-config type is 1.
        return isSupportOnlyConfigByStateCode() || (getOnlyConfigType() == 1);
    }

    public void disconnectOnInvalidToken() {
        LocalDevice ins = localDevice;
        if (ins == null) {
            return;
        }
        if (!isCared()) {
            return;
        }
        // A local channel with security version 3 at zero is never disconnected here.
        if (ins.getSecurityVersion3() == 0) {
            return;
        }

        ins.disconnect(new SimpleCallbackWrapper(ret -> {
            // The local channel may have been cleared by the time the disconnect completes. In
            // that case nothing is logged.
            if (localDevice == null) {
                return;
            }
            uSDKLogger.d("Device<%s>" +
                    "invalidToken so self disconnect control device ret = " + ret, getDeviceId());
        }));
    }

    public final void updateOnlineState() {
        // The state is computed outside the lock. Only the compare-and-swap is locked, and
        // listeners are notified on the worker, never under the lock.
        final uSDKDeviceOnlineState currentOnlineState = computeOnlineState();

        synchronized (this) {
            //当前状态和之前状态不相同那么更新onlineState
            if (onlineState != currentOnlineState) {
                onlineState = currentOnlineState;
                uSDKLogger.d("Device<%s> update device state = %s", getDeviceId(), currentOnlineState);
                runOnWorker(() -> listenerManager.onUpdateOnlineState(currentOnlineState));
            }
        }

    }

    public boolean isCared() {
        boolean cared = careEnabled.get();
        // An enabled Zigbee device is cared without any further checks.
        if (cared && DeviceChannel.isZigbee(getChannel())) {
            uSDKLogger.d("isCare:true,zigbee device is care");
            return true;
        }
        // A bound, non-mesh device that is not cared itself inherits care from its group device
        // when that group device has care enabled.
        if (!cared && isBound() && !DeviceChannel.isBleMesh(getChannel())) {
            String myGroupDevId = getMyGroupDevId();
            if (StringUtil.isNotBlank(myGroupDevId)) {
                uSDKDevice groupDevice = uSDKDeviceManager.getSingleInstance().getDevice(myGroupDevId);
                if (groupDevice != null && groupDevice.careEnabled.get()) {
                    uSDKLogger.d("isCare:true,group device is care");
                    return true;
                }
            }
        }
        // Any pending quick connect, busy flag, scene service listener or app BLE need also keeps
        // the device cared.
        return cared ||
                quickConnectCare.get() > 0 || busy.get() || listenerManager.countSceneServiceListeners() > 0 || appBleNeedCare.get();
    }

    public final void updateOnlineStateV2() {
        final uSDKDeviceOnlineStateV2 currentOnlineStateV2 = computeOnlineStateV2();

        synchronized (this) {
            //当前状态和之前状态不相同那么更新onlineState
            if (onlineStateV2 != currentOnlineStateV2) {
                SerialQueue<uSDKDeviceOnlineStateV2> holder = createOnlineStateHolder();
                uSDKLogger.d("Device<%s> update device state v2 is %s", getDeviceId(), currentOnlineStateV2);
                // Going OnlineReady with both attribute stores empty pauses the queue for 100 so
                // the ready state waits for the first attribute report.
                if (currentOnlineStateV2 == uSDKDeviceOnlineStateV2.OnlineReady && attributeCache.isEmpty() && !attributeCache2.hasAttributes()) {
                    holder.pause(100L);
                    uSDKLogger.d("Device<%s> stop consumption for waiting attribute report!", getDeviceId());
                }

                // Any state other than OnlineReady resumes the queue, so an earlier pause cannot
                // hold back offline or connecting states.
                if (currentOnlineStateV2 != uSDKDeviceOnlineStateV2.OnlineReady) {
                    holder.resume();
                }
                // Enqueued after the pause/resume decision so this state is subject to it.
                holder.enqueue(currentOnlineStateV2);
            }
        }

    }

    /**
     * 判断设备是否是云直连设备
     * @return 是返回true 不是或者判断出错返回false
     */
    public boolean isCloudDirectLink() {
        UHomeDeviceInfo deviceInfo = getUHomeDeviceInfo();
        if (null == deviceInfo) {
            uSDKLogger.d("isCloudDirectLink Device[%s] UHomeDeviceInfo is null", getDeviceId());
            return false;
        }
        ConfigurableDeviceInfo configurableInfo = deviceInfo.getConfigurableInfo();
        if (null == configurableInfo) {
            uSDKLogger.d("isCloudDirectLink Device[%s] ConfigurableDeviceInfo is null", getDeviceId());
            return false;
        }
        ConfigBindingMode configBindingMode =
                ConfigBindingMode.fromName(configurableInfo.getConfigVer());
        uSDKLogger.d("check isCloudDirectLink Device[%s] configVersion[%s]", getDeviceId(), configBindingMode);

        // Both direct-link binding modes count.
        return configBindingMode == ConfigBindingMode.CLoudDirectLink
                || configBindingMode == ConfigBindingMode.CLoudDirectLinkV1;
    }

    public final void updateOnlyConfigState() {
        OnlyConfigState result = calculateOnlyConfigState();
        final OnlyConfigState preState = onlyConfigState;
        // The listener hook fires only when the computed state differs from the stored one.
        if(result != preState) {
            onlyConfigState = result;
            notifyOnlyConfigState();
        }
    }

    public final boolean isCloudOnline() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return false;
        }
        DeviceInfo.CloudInfo cloudInfo = deviceInfo.getCloudInfo();
        if (cloudInfo == null) {
            return false;
        }
        // Only an online value of exactly 1 counts as online.
        return cloudInfo.getIsOnline() == 1 ? true : false;
    }

    public void refreshFocusState() {
        scheduleStateAdjust();
    }

    /**
     * ota<br/>
     * see {@link IuSDKOTACallback}
     */
    public void moduleOTA(IuSDKOTACallback callback) {
        synchronized (this) {
            // The upgrader is created once under the lock. Later calls reuse it with the
            // localDevice captured on the first call.
            if (callbackBridge == null) {
                callbackBridge = new ModuleOtaUpgrader(this, localDevice);
            }
        }

        // Each call replaces the callback held by the shared upgrader before starting.
        callbackBridge.setCallback(callback);
        callbackBridge.startOta();
    }

    public boolean hasPendingControl() {
        AbsControlDevice controlDevice = topControlDevice;
        if (controlDevice == null) {
            return false;
        }

        return controlDevice.isConnected();
    }

    public final void refreshSleepState() {
        uSDKLogger.d("sleepStateIn<%s> refreshSleepState", getDeviceId());
        runOnWorker(() -> listenerManager.onDeviceSleepStateChange(this, getSleepState()));
    }

    public boolean isUnreachable() {

        // A cared device is never reported unreachable.
        if (isCared()) {
            return false;
        }

        // An uncared device whose only channel is BLE counts as unreachable even though that
        // channel exists.
        if (isOnlyNetType(uSDKDeviceNetTypeConst.NET_BLE)) {
            return true;
        }

        if (ListUtil.isNullOrBlank(getControlDevices())) {
            return true;//只在无连接通道的时候才认为不可达
        }

        return false;
    }

    public final void registerSystemListener() {
        // The same listener instance is reused on every call, so systemListener always refers to
        // what was registered.
        if (systemListener == null) {
            systemListener = new ISystemListener() {
                @Override
                public void onAppStateChanged(boolean isForeground) {
                    uSDKDevice.invokeScheduleAdjust(uSDKDevice.this);
                }

                @Override
                public void onScreenStateChanged(boolean isScreenOn) {
                    uSDKDevice.invokeScheduleAdjust(uSDKDevice.this);
                }
            };
        }

        SDKManager.getInstance().addSystemListener(systemListener);
    }

    /**
     * 设备脱离态焦点
     */
    public boolean outFocus() {
        boolean outValue = leaveFocus();
        uSDKLogger.d("device<%s> out focus ret %b", getDeviceId(), outValue);
        // Rescheduling runs only when leaving focus changed something.
        if (outValue) {
            scheduleStateAdjust();
        }
        return outValue;
    }

    public final boolean isOtaAllowed() {
        // UNSAFE security skips the time-window check entirely.
        if (getSecurity() == uSDKDeviceSecurityConst.UNSAFE) {
            return true;
        }

        // Devices without a cloud channel never enter the window check and default to allowed.
        boolean inBoundWindow = true;
        //只有在线绑定的设备才有开窗逻辑
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            long wndStartTs = System.currentTimeMillis();
            UHomeDeviceInfo deviceInfo = SearchManager.getInstance().getNetWorkDevice(getDeviceId());
            if (deviceInfo == null) {
                uSDKLogger.d("ota tw: deviceInfo is null");
                return false;
            }
            DeviceInfo dev = deviceInfo.getDeviceInfo();
            // A zero bind timestamp refuses OTA outright rather than being treated as outside the
            // window.
            if (dev.getBindTimestamp() == 0) {
                uSDKLogger.d("ota tw: bts = 0!");
                return false;
            }
            uSDKLogger.d("ota tw: bts = %d", dev.getBindTimestamp());

            long diffSeconds = wndStartTs - dev.getBindTimestamp();
            // The gap is measured in milliseconds against System.currentTimeMillis, so 600000 is
            // ten minutes. For example, a bind nine minutes ago gives 540000 and passes, while one
            // eleven minutes ago gives 660000 and fails.
            inBoundWindow = (diffSeconds <= TIMEOUT_TEN_MINUTES);
            if (inBoundWindow) {
                // The window is opened with the same timestamp the gap was measured from, not a
                // fresh clock reading.
                openTimeWindow(wndStartTs);
            }
        }

        return inBoundWindow;
    }

    public final void resetFaultInformation() {
        uSDKFaultInformation info = new uSDKFaultInformation();
        info.setState(0);
        info.setStateCode(0);
        this.faultInformation = info;
        // Clears both the stored fault information and the state code, then clears care states
        // with false.
        setStateCode(0);
        bleEventObservable.clearStates(false);
    }

    /**
     * 是否正在升级<br/>
     */
    public final boolean isUpdating() {
        // The field is read once into a local so both checks see the same dispatcher.
        RouterSsidUpdateDispatcher schedule = this.callbackRegistry;
        if (schedule == null) {
            return false;
        }

        UpdateProgress progress = schedule.getProgress();
        if (progress == null) {
            return false;
        }

        return progress == UpdateProgress.UPDATE_PROGRESS_UPDATING;
    }

    /**
     * Registers this device's listener on one control device, as bindListeners does for all of
     * them: the top channel gets backupLink, every other channel cloudSessionAlt.
     */
    public final void attachControlDevice(AbsControlDevice control) {
        if (control == null) {
            return;
        }
        control.setPrimaryChannel(control == topControlDevice ? backupLink : cloudSessionAlt);
    }

    public final void bindListeners() {
        AbsControlDevice top = topControlDevice;
        if (top == null) {
            uSDKLogger.e("<%s>no mTopControlDevice to set listener", getDeviceId());
            return;
        }
        List<AbsControlDevice> devices = getControlDevices();
        for(AbsControlDevice device : devices){
            // Every non-top channel gets cloudSessionAlt. The top channel is skipped here and gets
            // backupLink last.
            if(device == null || device == top){
                continue;
            }
            device.setPrimaryChannel(cloudSessionAlt);
        }

        top.setPrimaryChannel(backupLink);
    }

    public boolean isConnected() {
        LocalDevice localDevice = this.localDevice;
        return localDevice != null && localDevice.isConnected();
    }

    public final boolean enterFocus() {
        // The state is reset to 0 before the binding info decides whether focus changed.
        recordState(0);
        return bindInfo.isControllerConnected();
    }

    @Deprecated()
    public void readAttribute(String key, IuSDKReadAttributeCallback callback) {
        // Uses 15 as the timeout.
        readAttribute(key, 15, callback);
    }

    /**
     * 从群组移除设备
     */
    public void removeDevicesFromGroup(List<uSDKDevice> devices, int timeout, IProgressCallback<uSDKDevice, Void> callback) {
        IProgressCallback<uSDKDevice, Void> proxy = CallbackCaller.makeProxyCallback(callback, IProgressCallback.class);
        eventDispatcher.removeDevicesFromGroup(this, devices, timeout, proxy);
    }

    /**
     * 取消控制器和设备绑定
     */
    public void removeUMeshPair(String slaveDeviceId, ICallback<String> callback) {
        uSDKLogger.d("umesh pair: removeUMeshPair in %s", slaveDeviceId);
        CloudDevice cloudDevice = this.cloudDevice;
        if (cloudDevice == null) {
            uSDKLogger.d("umesh pair: enterUMeshPair but cloud channel not found!!");
            uSDKError c = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            c.setFailureReason("umesh pair: cloud channel not found!");
            CallbackCaller.failure(callback, c);
            return;
        }
        // The cloud channel is checked before the parameter, so a missing channel is reported even
        // when the id is empty.
        if (TextUtils.isEmpty(slaveDeviceId)) {
            uSDKLogger.d("umesh pair: enterUMeshPair but slaveDeviceId is null");
            uSDKError c = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            c.setFailureReason("slaveDeviceId is null");
            CallbackCaller.failure(callback, c);
            return;
        }
        cloudDevice.removeUMeshPair(slaveDeviceId, callback);
    }

    public boolean isUnboundComplexDevice() {
        // Known-type devices count as unbound while hostName is null.
        return DeviceIdUtils.isKnownType(getUplusId()) && hostName == null;
    }

    public final boolean leaveFocus() {
        // Same reset as in enterFocus, applied before leaving focus.
        recordState(0);
        return bindInfo.isControllerActive();
    }

    /**
     * 配置设备的网关和端口<br/>
     */
    public void setDeviceGatewayAndPort(String gw, int port, IuSDKCallback callback) {
    	// The token comes from the runtime at call time.
    	setDeviceGatewayAndPort(gw, port, SDKRuntime.getInstance().getToken(), callback);
    }
    
    /**
     * 设置设备UMesh开关
     */
    public void setDeviceUMeshSwitch(boolean enable, ICallback<Void> callback) {
        final ICallback<Void> proxy = CallbackCaller.makeProxyCallback(callback, ICallback.class);

        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("setDeviceUMeshSwitch error,  sdk don't start!");
            proxy.onFailure(uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        CloudDevice cloudControlDevice = this.cloudDevice;
        if (cloudControlDevice == null) {
            uSDKLogger.e("setDeviceUMeshSwitch error,  cloud device is null, devId[%s]!", getDeviceId());
            proxy.onFailure(uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }

        DeviceStatus tid = cloudControlDevice.getStatus();
        // Only READY or CONNECTED cloud status is accepted. Every other status fails as offline.
        if (tid != DeviceStatus.STATUS_READY && tid != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("setDeviceUMeshSwitch error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), tid);
            proxy.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }
        // The switch is sent as 1 for on and 0 for off.
        cloudControlDevice.setUMeshSwitch(enable ? 1 : 0, proxy);
    }

    /**
     * 设置设备的时区与时间
     */
    public void setUpDeviceTimeZone(int zone, ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("[setUpDeviceTimeZone] error,  uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        CloudDevice cloudControlDevice = this.cloudDevice;
        if (cloudControlDevice == null) {
            uSDKLogger.e("[setUpDeviceTimeZone] error,  cloud device is null, devId[%s]!", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }

        DeviceStatus tid = cloudControlDevice.getStatus();
        if (tid != DeviceStatus.STATUS_READY && tid != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("[setUpDeviceTimeZone] error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), tid);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }
        cloudControlDevice.setTimeZone(zone, callback);
    }

    public void startBindPLCSlaveDevice(String mac, int timeout, ICallback<Void> callback) {
        // Parameters are validated before the started check. A timeout of 0 is accepted and only
        // negative values are rejected.
        if (StringUtil.isNullOrBlank(mac) || timeout < 0) {
            uSDKLogger.e("startBindPLCSlaveDevice error, param error!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("startBindPLCSlaveDevice error, uSDK not start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        CloudDevice cloudDevice = this.cloudDevice;
        // A missing cloud channel is reported as device offline here, while a non-ready status is
        // reported as cloud offline.
        if (cloudDevice == null) {
            uSDKLogger.d("startBindPLCSlaveDevice: device is null!");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }
        DeviceStatus tid = cloudDevice.getStatus();
        if (tid != DeviceStatus.STATUS_READY && tid != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("startBindPLCSlaveDevice: device is offLine,status[%s]!", tid);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }
        cloudDevice.startBindPLCSlaveDevice(mac, timeout, callback);

    }

    /**
     * 主板固件升级
     */
    public void startBoardFOTA(ICallback<Void> callback) {
        final int channel = getChannel();
        // Mesh devices without Wi-Fi are checked first, then BLE door locks. Everything else takes
        // the regular FOTA request.
        if (DeviceChannel.isBleMeshNoWifi(channel)) {
            disconnectCloud(callback);
            return;
        }

        if (DeviceChannel.isBleDoorLock(channel)) { //蓝牙智能门锁模组升级
            cancelBleUpgrade(callback);
            return;
        }
        requestFotaUpgrade(callback);
    }

    /**
     * <p>Device OTA upgrade start.</p>
     */
    public void startFOTA(DeviceFOTAInfo deviceFOTAInfo, ICallback<Void> callback) {
        callback = CallbackCaller.makeProxyCallback(callback, ICallback.class);
        FOTAAbilityInfo mFOTAAbilityInfo = getFOTAAbilityInfo();
        if (mFOTAAbilityInfo == null) {
            uSDKLogger.w("Device<%s> FOTA startFOTA ability is null!", getDeviceId());
            callback.onFailure(ErrorConst.ERR_USDK_NOT_SEARCH_DEVICE_CAUSE_NOT_OTA.toError());
            return;
        }

        // bleOtaTask is read after this call so that any change the call makes to it is seen.
        initFotaChannel(mFOTAAbilityInfo.getFotaChannel());

        FotaUpdater ota = bleOtaTask;
        if (ota == null) {
            uSDKLogger.w("Device<%s> FOTA handler not exist!", getDeviceId());
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_FOTA_CHANNEL_IS_NULL.toError());
            return;
        }

        ota.startDeviceUpgrade(deviceFOTAInfo, callback);

        // The volatile state is read after the upgrade has been started and attached then.
        closeFotaSession(bleOtaState);
    }

    public final boolean isLocalDeviceAvailable() {
        // True only when a mesh device exists and is connected or ready.
        return bleMeshDevice != null && isConnectedOrReady(bleMeshDevice);
    }

    public void startUMeshPairDeviceSearch(int deviceType, int searchTimeout, final ICallback<Void> callback) {
        //参数校验
        if (searchTimeout < 0 || searchTimeout > TIMEOUT_TWO_MINUTES) { //取值范围[0,120000]
            uSDKLogger.e("[startUMeshPairDeviceSearch] error, search timeout param error!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        //校验uSDK状态
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("[startUMeshPairDeviceSearch] error, uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        //校验设备连接
        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("startUMeshPairDeviceSearch: cloud channel not found!!");
            uSDKError err = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            err.setFailureReason("cloud channel not found!");
            CallbackCaller.failure(callback, err);
            return;
        }

        DeviceStatus status = cloud.getStatus();
        // The status comes from the cloud channel, not the deviceStatus field. Only READY and
        // CONNECTED pass; any other value, including null, fails with NOT_CONNECTED.
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("startUMeshPairDeviceSearch error, device status is incorrect, devId[%s], Status[%s]!", this.getDeviceId(), status);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        cloud.startUMeshPairDeviceSearch(deviceType, searchTimeout, callback);
    }

    /**
     * 解绑plc从设备
     * @param callback
     */
    public void stopBindPLCSlaveDevice(final ICallback<Void> callback)
    {
        //校验uSDK状态
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("stopBindPLCSlaveDevice error, uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("stopBindPLCSlaveDevice: device is null!");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError());
            return;
        }

        DeviceStatus status = cloud.getStatus();
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("stopBindPLCSlaveDevice: device is offLine,status[%s]!", status);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        cloud.removeDevice(callback);

    }

    /**
     * 订阅蓝牙信道
     */
    public void subscribeBLE(final ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("SubscribeBLE error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // An empty or null control-device list is treated as a dead device and fails with
        // NOT_SUPPORT before any state changes.
        if (ListUtil.isNullOrBlank(this.collectControlDevices())){
            uSDKLogger.i("SubscribeBLE<%s> error, a dead device so return", this.getDeviceId());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        // The ready flag is set before the BLE device is looked up, so it stays set even when
        // there is none. Success is reported in both branches.
        this.setReadyFlag(true);

        LocalBLEDevice bleDev = bleDevice;
        if (bleDev != null) {
            uSDKLogger.i("SubscribeBLE<%s> with needProperty = <%s> type %s", this.getDeviceId(), needProperty.get(), bleDev.getDeviceType2());
            // The connectDevice result is dropped. The caller's success does not depend on it.
            bleDev.connectDevice(needProperty.get(), err -> {

            });
        } else {
            uSDKLogger.i("LocalBLEDevice[%s] is null, so SubscribeBLE return.", this.getDeviceId());
        }

        CallbackCaller.success(callback, null);
        scheduleStateAdjust();
    }

    /**
     *  订阅蓝牙Mesh网络
     */
    public void subscribeMesh(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("SubscribeMesh error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (ListUtil.isNullOrBlank(this.collectControlDevices())){
            uSDKLogger.i("SubscribeMesh<%s> error, a dead device so return", this.getDeviceId());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        // connecting is raised before the mesh subscription starts, and unsubscribeMesh clears it.
        // The alarm fetch below runs only when the cloud channel is connected, and whether it runs
        // does not depend on the mesh result.
        connecting.set(true);
        subscribeMesh2(callback);

        CloudDevice cloud = cloudDevice;
        if (cloud != null) {
            if (cloud.isConnected()) {
                uSDKLogger.d("SubscribeMesh<%s>  and cloudDevice isConnected, getAllAlarm", this.getDeviceId());
                cloud.getControlService().queryAllAlarms(cloud);
            }
        }
    }

    public void subscribeResource(String resource, IuSDKCallback userCallback) {
        // Success maps to RET_USDK_OK. A failure code is converted to ErrorConst and then to
        // uSDKErrorConst. A null user callback is allowed.
        subscribeResourceWithDecode(resource, 1, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (userCallback != null) {
                    userCallback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (userCallback != null) {
                    userCallback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }

    public void subscribeResourceWithDecode(String resource, ICallback<Void> userCallback) {
        subscribeResourceWithDecode(resource, 2, userCallback);
    }

    public void unsubscribeResource(String resource, IuSDKCallback userCallback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        if (TextUtils.isEmpty(resource)) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        SessionState session = sessionState;
        if (session == null) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }

        // The session is released only after a successful result and only once it reports no
        // remaining references. On failure, or while other references remain, sessionState is
        // kept for later calls. The lambda clears the field whatever session it holds at that
        // moment.
        session.connect(resource, errorCode -> {
            userCallback.onCallback(uSDKErrorConst.getErrorConst(errorCode));

            if (errorCode == ErrorConst.RET_USDK_OK && session.hasNoRefs()) {//销毁对象
                sessionState = null;
            }
        });
    }

    /**
     * 设置属性
     */
    @Deprecated
    public void writeAttribute(String attributeName, String attributeValue, final IuSDKCallback userCallback) {
        writeAttribute(attributeName, attributeValue, 15, userCallback);
    }

    public List<AbsControlDevice> getControlDevices() {
        // The control devices are refreshed before filtering, so the returned list reflects the
        // update.
        updateChannelHolder();
        return filterDevices(collectControlDevices());
    }

    public void wakeUp(ICallback<Void> callback) {
        // With no callback there is nothing to report to, so the call is dropped without trying to
        // wake the device.
        if (callback == null) {
            uSDKLogger.d("sleepStateIn param callback is [null] when call method [wakeUp]!");
            return;
        }
        DeviceSleepState sleepState = getSleepState();
        DeviceStatus status = deviceStatus;
        // Unlike wakeUpV2, this checks the deviceStatus field. Status is checked before sleep
        // state, so a disconnected device fails even when it is not sleeping.
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("sleepStateIn device status is incorrect!");
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
        } else if (sleepState == DeviceSleepState.DeviceSleepStateUnsleeping) {
            uSDKLogger.d("sleepStateIn device is unSleep so return!");
            callback.onSuccess(null);
        } else if (sleepState == DeviceSleepState.DeviceSleepStateWakingUp) {
            uSDKLogger.d("sleepStateIn device is WakingUp so return!");
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_WAKING_UP.toError());
        } else {
            wakeUp2(callback);
        }
    }

    public void wakeUpV2(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("[wakeUpV2] error,  uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.e("[wakeUpV2] error,  cloud device is null, devId[%s]!", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST.toError());
            return;
        }
        DeviceStatus status = cloud.getStatus();
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("[wakeUpV2] error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(), status);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }
        cloud.wakeUp(callback);
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        // This prefix is written before the opening brace, so it starts the string.
        if(topControlDevice ==null)
        {
            info.append("mTopControlDevice is null!--");
        }
        info.append("uSDKDevice{");
        info.append("DevId = ").append(getDeviceId());
        info.append(", NetType = ").append(getNetType());
        info.append(", DeviceStatus = ").append(getStatus());
        info.append(", UplusId = ").append(this.getUplusId());
        info.append(", pid = ").append(super.getPid());
        info.append(", sleepState= ").append(getSleepState().getDesc());
        info.append(", isBound = ").append(isBound());
        info.append(", DeviceControlState = ").append(getDeviceControlState());
        int meshElementAddr = getBleMeshElementAddr();
        // Both -1 and 0 leave the address out of the text.
        if(meshElementAddr != -1 && meshElementAddr != 0){
            info.append(",meshElementAddr = ").append(meshElementAddr);
        }
        String myGroupDevId = getMyGroupDevId();
        if(!TextUtils.isEmpty(myGroupDevId)){
            info.append(",myGroupId = ").append(myGroupDevId);
        }
        if(isGroup()){
            List<uSDKDevice> groupMemberList = getGroupMemberList();
            if(!ListUtil.isNullOrBlank(groupMemberList)){
                info.append(", inGroupList = {");
                // Each id is followed by a comma, so members a and b print as "{a,b,}".
                for(uSDKDevice device : groupMemberList){
                    info.append(device.getDeviceId()).append(",");
                }
                info.append("}");
            }
        }
        info.append(", OnlineState = ").append(getOnlineState());
        info.append(", OnlineStateV2 = ").append(getOnlineStateV2());
        info.append(", ControlStrategy = ").append(getStrategy());
        info.append(", isBLEAutoConnect = ").append(getIsBLEAutoConnect());
        info.append("}");
        return info.toString();
    }

    public void transmit(byte[] data, final ICallback<Void> callback) {
        // All results go through the proxy, so the original callback is never called directly. The
        // data check runs before the SDK check.
        final ICallback<Void> proxyCallback = (ICallback<Void>) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        if (data == null || data.length == 0) {
            uSDKLogger.w("transmit: error, data null or blank!");
            proxyCallback.onFailure(uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.w("transmit: error, uSDK don't start!");
            proxyCallback.onFailure(uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        LocalBLEDevice bleDev = bleDevice;
        if (bleDev == null) {
            uSDKLogger.w("transmit: error, BLE device is null, devId[%s]!", getDeviceId());
            proxyCallback.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE.toError());
            return;
        }

        bleDev.sendData(data, (SimpleCallback) resultCode -> {
            // Any result other than RET_USDK_OK is passed to onFailure unchanged.
            if (uSDKError.RET_USDK_OK == resultCode) {
                proxyCallback.onSuccess(null);
            } else {
                proxyCallback.onFailure(resultCode);
            }
        });
    }

    public final boolean isNoAccessoryWifi() {
        // False when there is no BLE device, and true only when getAccessoryWifi returns 0.
        return bleDevice == null ? false : bleDevice.getAccessoryWifi() == 0;
    }


    public final boolean supportsNetworkQuality() {
        DeviceInfo info = getDeviceInfo2();
        return info == null ? false : info.isSupportNetworkQuality();
    }

    public void unsubscribeBLE(ICallback<Void> callback) {
        uSDKLogger.d("try UnsubscribeBLE device<%s>", this.getDeviceId());
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("UnsubscribeBLE<%s> error, usdk is not started.", this.getDeviceId());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // The ready flag is cleared before the care check. So even when the BLE link is kept for
        // other holders, this caller no longer counts as subscribed.
        setReadyFlag(false);
        // 仍有其他关注方时不断开蓝牙
        if (careEnabled.get() || quickConnectCare.get() > 0 || appBleNeedCare.get()) {
            uSDKLogger.d("there is no need to unsubscribeBLE device<%s>, NeedCare[%b], QuickConnectCare[%d], BleNeedCare[%b]", this.getDeviceId(), careEnabled.get(), quickConnectCare.get(), appBleNeedCare.get());
            CallbackCaller.success(callback, null);
            scheduleStateAdjust();
            return;
        }
        uSDKLogger.i("UnsubscribeBLE device<%s>", this.getDeviceId());
        // When FunctionTrace reports the callback as self-invoked, the BLE result is wrapped in
        // SimpleCallbackWrapper. Otherwise it is passed on unwrapped.
        boolean selfInvoke = FunctionTrace.selfInvoke(callback);
        ISimpleCallback bleSimpleCallback = errorCode -> {
            if (callback != null) {
                if (errorCode == ErrorConst.RET_USDK_OK) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(uSDKErrorConst.getErrorConst(errorCode).toError());
                }
            }
        };
        LocalBLEDevice bleDev = bleDevice;
        // With no BLE device nothing calls the callback, so the caller gets no result here.
        if (bleDev != null){
            bleDev.disconnectDevice(selfInvoke ? new SimpleCallbackWrapper(bleSimpleCallback) : bleSimpleCallback);
        }
        updateOnlineState();

        scheduleStateAdjust();

    }

    public void unsubscribeMesh(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("SubscribeMesh error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (ListUtil.isNullOrBlank(this.collectControlDevices())){
            uSDKLogger.i("SubscribeMesh<%s> error, a dead device so return", this.getDeviceId());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        connecting.set(false);

        // connecting is cleared before the mesh unsubscription starts.
        unsubscribeMesh2(callback);
    }


    public void startUMeshPair(uSDKUMeshPairDeviceInfo deviceInfo, int pairTime, final ICallback<Void> callback) {
        boolean isParamError = (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getMac())
                || pairTime < 0 || pairTime > TIMEOUT_THIRTY_SECONDS);
        if (isParamError) {
            uSDKLogger.e("[startUMeshPair] error, start pair param error!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("[startUMeshPair] error, uSDK don't start!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("startUMeshPair: cloud channel not found!!");
            uSDKError err = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
            err.setFailureReason("cloud channel not found!");
            CallbackCaller.failure(callback, err);
            return;
        }

        DeviceStatus status = cloud.getStatus();
        if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
            uSDKLogger.d("startUMeshPair error, device status is incorrect, devId[%s], Status[%s]!", this.getDeviceId(), status);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        String deviceId = deviceInfo.getDeviceId();
        // A null or empty device id is sent as an empty string, while the MAC is always non-empty
        // here.
        cloud.startUMeshPair(pairTime, TextUtils.isEmpty(deviceId) ? "" : deviceId,
                deviceInfo.getMac(), callback);

    }

    /**
     * A BLE or cloud state event of this device goes to its event observable, which keeps the
     * latest of each kind and reports the one that wins back to this device (update).
     */
    public void handleBleEvent(DeviceBleEvent event) {
        bleEventObservable.onBleEvent(event);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observers must pass a DeviceBleEvent as arg. Any other type throws ClassCastException,
        // and null fails at the first getter.
        DeviceBleEvent event = (DeviceBleEvent) arg;
        // This local hides the bleEventInfo field. The field is not updated here; the new info
        // goes only to onUpdateFaultInformation.
        DeviceBleEventInfo bleEventInfo = new DeviceBleEventInfo();
        bleEventInfo.setDevId(this.getDeviceId());
        bleEventInfo.setBleDevId(event.getName());
        bleEventInfo.setProtocol(event.getProtocol());
        bleEventInfo.setProtVers(event.getProtVers());
        bleEventInfo.setState(event.getStateCodeSeconds());
        bleEventInfo.setStateCode(event.getStateCode());
        bleEventInfo.setType(event.getType());
        onUpdateFaultInformation(bleEventInfo);
    }

    @Deprecated
    public void updateRouterSSID(String ssid, String password, String bssid, int timeoutInterval, final IuSDKUpdateRouterSSIDCallBack callBack) {
        updateRouterSSID(new uSDKRouterInfo.Builder()
                .setSSID(ssid)
                .setPassword(password)
                .setBSSID(bssid)
                .setTimeoutInterval(timeoutInterval)
                .setuTraceNode(null).build(), callBack);
    }

    public void updateSTDAlarms(List<uSDKDeviceSTDAlarm> alarms) {
        uSDKDeviceSTDInfo info = stdInfo;
        if (info == null) {
            uSDKLogger.d("DomainModel:  the uSDKDeviceSTDInfo is null !!");
            return;
        }

        info.updateSTDAlarms(alarms);
    }


    public void updateSTDAttribute(List<uSDKDeviceSTDAttribute> attributes) {
        // The list size is logged before stdInfo is checked, so attributes must not be null even
        // when stdInfo is absent.
        uSDKLogger.w("DomainModel: updateSTDAttribute size %d", attributes.size());
        uSDKDeviceSTDInfo info = stdInfo;
        if (info == null) {
            uSDKLogger.w("DomainModel:  the uSDKDeviceSTDInfo is %s !!", "null");
            return;
        }

        info.updateSTDAttribute(attributes);
    }

    public void userConfirmFOTA(String traceId, String fwId, boolean taskStatus, ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // A null callback counts as an invalid parameter. The SDK-start check still runs first.
        if (TextUtils.isEmpty(traceId) || TextUtils.isEmpty(fwId) || callback == null) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        String currentDeviceId = getDeviceId();
        // The channel check result is logged before it is acted on. A null cloudDevice after a
        // passing check is reported as ERR_INTERNAL.
        uSDKErrorConst errorConst = checkCloudChannel();
        uSDKLogger.d("userConfirmFOTA devId <%s> traceId <%s>, fwId <%s> taskStatus <%s> errorConst <%s>",
                currentDeviceId, traceId, fwId, taskStatus, errorConst.getErrorId());
        if (errorConst != uSDKErrorConst.RET_USDK_OK) {
            CallbackCaller.failure(callback, errorConst.toError());
            return;
        }
        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.e("userConfirmFOTA exception device is null!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_INTERNAL.toError());
            return;
        }

        cloud.userConfirmFOTA(currentDeviceId, traceId, fwId, taskStatus, callback);
    }

    public final boolean isOnlyCloudControlled() {
        List<AbsControlDevice> devices = collectControlDevices();
        // True only for exactly one control device that is a CloudDevice. getAllControlDevices
        // must not return null here.
        return devices.size() == 1 && devices.get(0) instanceof CloudDevice;
    }

    public final boolean isMeshSubDevice() {
        /*
         * 只针对mesh设备有用：主设备的bleMeshElementAddr为0，从设备的为非0。
         */
        if (DeviceChannel.isBleFatScale(getChannel())) {
            return true;
        }

        // Groups are excluded, and only a positive element address counts. An address of 0 or a
        // negative value gives false.
        if (DeviceChannel.isBleMesh(this.getChannel()) && !this.isGroup() && this.getBleMeshElementAddr() > 0) {
            return true;
        }
        return false;
    }

    public final boolean isBleOffLine() {
        int bleNet = getNetValue(uSDKDeviceNetTypeConst.NET_BLE);
        return bleNet == 6 || bleNet == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId();
    }

    public final boolean isRemoteOffline() {
        return getNetValue(uSDKDeviceNetTypeConst.NET_REMOTE) == ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId();
    }

    public final void tryGetCloudDeviceState() {
        CloudDevice cloud = cloudDevice;

        if (cloud == null) {
            return;
        }

        // The query is sent only when the remote net reports the offline-declare value. It passes
        // no callback, so its result is not returned here.
        if(isRemoteOffline() == false){
            return;
        }

        uSDKLogger.d("tryGetCloudDeviceState start");
        cloud.disconnectLocal(null);
    }

    public final void reportQcControllable() {
        if (bleDevice != null) {
            UHomeDeviceInfo uhomeInfo = getUHomeDeviceInfo();
            if (uhomeInfo == null) {
                return;
            }

            QCDeviceInfo qcInfo = uhomeInfo.getQCDeviceInfo();
            // Only the CONTROLLABLE_AND_AUTHORIZED state is reported. A missing uhome or QC info
            // returns without notifying.
            if (qcInfo != null && qcInfo.getControlState() == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
                bleDevice.traceAuthResult(this.getDeviceId(), qcInfo.getQcTraceId(), 0);
            }
        }
    }

    public final boolean isSupportOnlyConfigByStateCode(){
        if(faultInformation == null){
            uSDKLogger.d("isSupportOnlyConfigByStateCode faultInformation is null!");
            return false;
        }
        // True only for state code 1004. Missing fault information gives false.
        if(faultInformation.getStateCode() == 1004){
            return true;
        }

        return false;
    }
    public static final int DEFAULT_TIMEOUT = 30;
    public Timer timer;
    public LocalGatewayDevice gatewayDevice;
    public LocalHrdpDevice hrdpDevice;
    public String deviceTag;
    public boolean specialMode = false;

    public String cachedId;
    public String cachedInfo;
    public int cachedCode;

    public DeviceInfoChangeHandler bleTask;
    public DeviceExecutor taskDispatcher;

    public final void unregisterSystemListener() {
        if (systemListener == null) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
            return;
        }
        SDKManager.getInstance().rmSystemListener(systemListener);
    }

    public final void notifyRemoteFaster() {
        // Applies only to BLE door lock channels.
        if (!DeviceChannel.isBleDoorLock(getChannel())) {
            return;
        }
        AbsControlDevice local = bleDevice;
        DeviceStatus localState = local == null ? DeviceStatus.STATUS_UNCONNECT : local.getStatus();
        uSDKDeviceNetTypeConst last = getNetType();
        // Fires only when the device is READY, the last net type is remote, and the BLE control
        // device has reached only CONNECTED. A missing BLE device counts as UNCONNECT, so it never
        // fires then.
        if (DeviceStatus.STATUS_READY == deviceStatus && last == uSDKDeviceNetTypeConst.NET_REMOTE
                && localState == DeviceStatus.STATUS_CONNECTED) {
            notifyBaseInfoChanged();
            uSDKLogger.d("Device<%s> remote is faster than BLE, so notify base info change!", getDeviceId());
        }
    }

    public final void disconnectLocalDevice() {
        destroyControlDevice(localDevice);
        scheduleStateAdjust();
    }

    public void disconnectBleDevice() {
        destroyControlDevice(bleDevice);
    }

    public final ErrorConst connectDevice() {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        AbsControlDevice control = topControlDevice;
        if (control == null) {
            uSDKLogger.i("connect device<%s> error: AbsControlDevice is null", getDeviceId());
            return ErrorConst.ERR_USDK_NOT_SUPPORT;
        }

        // A busy control device is only logged; the connect still goes ahead.
        if (control.isBusy()) {
            uSDKLogger.i("connect device<%s> ok: AbsControlDevice is busy!", getDeviceId());
        }

        // A device with no live control devices is refused with the same code as a missing control
        // device.
        if (ListUtil.isNullOrBlank(getControlDevices())) {
            uSDKLogger.i("try connect a dead device<%s> so return", getDeviceId());
            return ErrorConst.ERR_USDK_NOT_SUPPORT;
        }
        // needProperty and careEnabled are set before addDeviceListener, because addDeviceListener
        // calls adjustDeviceState, and that evaluation has to see the new flags.
        needProperty.set(true);
        uSDKLogger.i("connect device<%s> with needProperty = <%s> type %s", getDeviceId(),
                needProperty.get(), control.getDeviceType2());

        uSDKLogger.must("connect device<%s> ", getDeviceId());
        careEnabled.set(true);
        addDeviceListener(emptyListener);
        refreshConnectionV2();
        return ErrorConst.RET_USDK_OK;
    }

    public void destroy() {
        uSDKLogger.d("destroy uSDKDevice<%s>", getDeviceId());
        // Control devices are destroyed first. After that the flags, the quick-connect counter and
        // the BLE queue are cleared, and only then are listeners and observers detached.
        List<AbsControlDevice> snapshot = getControlDevices();
        if (!ListUtil.isNullOrBlank(snapshot)) {
            for (final AbsControlDevice control : snapshot) {
                destroyControlDevice(control);
            }
        }
        OfflineDeviceDiscoveryHandler.getSingleInstance().removeOfflineDevice(this);

        careEnabled.set(false);

        setKeepConnection(false);
        
        setReadyFlag(false);
        quickConnectCare.set(0);
        resetCare();

        handleBleQcChange("ble", false);
        DeviceInfoChangeHandler.stopMonitoring(bleTask);
        
        busy2.set(false);
        
        CloudNotifyListener channel = channelListener;
        if (channel != null) {
        	channel.onDeviceRemoved(getDeviceId());
        }
        
        ValueListener notifier = cloudControl;
        if (notifier != null) {
        	notifier.notifyInfo(getDeviceId(), getDeviceTmpId(), getOldDeviceIdRaw());
        }
        
        if (runtimeObserver != null) {
            SDKRuntime.getInstance().unRegisterObserver(runtimeObserver);
            // Cleared so that a repeated destroy skips this unregistration.
            runtimeObserver = null;
        }
        
        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        uSDKLogger.d("DeviceInfoObserver destroy and unregisterDataSetObserver %s",
        		uHomeDeviceInfo);
        if (uHomeDeviceInfo != null) {
            uHomeDeviceInfo.unregisterDataSetObserver(deviceInfoObserver);
        }
        
        unregisterSystemListener();
        BtStateNotifier.getInstance().removeNotifier(btStateListener);
        eventDispatcher.reset();
    	UHomeMq.instance().unsubscribeTopic("wifi_connect_state_rpt_tlv", topicListener);
    }

    public final void reconnectDelayControlDevice(AbsControlDevice control) {
        if (control != null) {
            // Keep-connection is turned off first, so adjustDeviceState does not reconnect while
            // the disconnect is still in progress.
            setKeepConnection(false);
            uSDKLogger.d("reconnectDelayControlDevice %s disConnect LocalBLEDevice", control.getDevId());
            // The error passed to the disconnect callback is ignored. Keep-connection is turned
            // back on after the delay whatever the disconnect result was.
            control.disconnect(new SimpleCallbackWrapper(errorConst -> {
                uSDKAsyncTask.execute(() -> {
                    // Re-enabled only after the delay, then adjustDeviceState is allowed to
                    // reconnect.
                    setKeepConnection(true);
                    uSDKLogger.d("reconnectDelayControlDevice %s connect LocalBLEDevice", control.getDevId());
                    scheduleStateAdjust();
                }, 2L);
            }));
        }
    }

    public static class CareSnapshot {
        public final String careDevId;
        public final boolean needCare;
        public final boolean qcNeedCare;
        public final int quickConnectCare;
        public final boolean appBleNeedCare;
        public final boolean needProperty;
        /**
         * Set when the snapshot is built, not when the flags were changed.
         */
        public final long timestamp = System.currentTimeMillis();

        public CareSnapshot(boolean needCare, boolean qCNeedCare, int quickConnectCare,
                     boolean appBleNeedCare, boolean needProperty, String devId) {
            this.needCare = needCare;
            this.qcNeedCare = qCNeedCare;
            this.quickConnectCare = quickConnectCare;
            this.appBleNeedCare = appBleNeedCare;
            this.needProperty = needProperty;
            this.careDevId = devId;
        }

        @Override
        public String toString() {
            return "CareSnapshot{" +
                    "ts=" + timestamp +
                    "devId=" + careDevId +
                    ", needCare=" + needCare +
                    ", qCNeedCare=" + qcNeedCare +
                    ", quickConnectCare=" + quickConnectCare +
                    ", appBleNeedCare=" + appBleNeedCare +
                    ", needProperty=" + needProperty +
                    '}';
        }
    }

    public boolean isAppBleNeedCare() {
        return appBleNeedCare.get();
    }

    public CareSnapshot getCareSnapshot() {
        // needCare comes from careEnabled and qcNeedCare from busy. Each flag is read separately,
        // so the snapshot is not one atomic view.
        return new CareSnapshot(careEnabled.get(), busy.get(), quickConnectCare.get(),
                appBleNeedCare.get(), needProperty.get(), getDeviceId());
    }

    public boolean isSpecialMode() {
        return specialMode;
    }

    // The counter never drops below zero; reaching zero re-evaluates the connection state.
    public void releaseQuickConnectCare() {
        // getAndDecrement returns the value before the decrement, so a call at zero leaves -1 and
        // is pulled back to zero here. Going from 1 to 0, and calling at zero, both go on to
        // re-evaluate the state.
        if (quickConnectCare.getAndDecrement() == 0) {
            quickConnectCare.set(0);
        }
        if (quickConnectCare.get() == 0) {
            scheduleStateAdjust();
        }
    }

    public void acquireQuickConnectCare() {
        quickConnectCare.getAndIncrement();
        fixNeedProperty();
    }

    public final void deactivateCare() {
        bleEventObservable.publishCloudState();
    }

    public final void activateCare() {
        // Does nothing unless the cloud channel is online.
        if (isCloudOnline()) {

            bleEventObservable.publishDeviceState();

        }
    }

    public final void resetCare() {
        bleEventObservable.resetStates();
    }

    public synchronized boolean isBleDeviceMismatch(String tmpId) {
        BaseDeviceInfo localDevInfo = bleDevice;
        // && binds tighter than ||. So: true when there is no BLE device, or when tmpId is
        // non-empty and differs from the BLE device id. A null or empty tmpId with a BLE device
        // present gives false.
        return localDevInfo == null
                || !TextUtils.isEmpty(tmpId) && !Objects.equals(tmpId, localDevInfo.getDeviceIdOrNull());
    }

    public synchronized boolean needsQuickConnect(String tmpId) {
        BaseDeviceInfo localDevInfo = bleDevice;
        UHomeDeviceInfo baseInfo = getUHomeDeviceInfo();
        // Without base info no quick connect is reported.
        if (baseInfo == null) {
            return false;
        }
        // A QC control state of NONE is enough on its own. Otherwise a BLE device must exist and a
        // non-empty tmpId must differ from its id. Unlike isBleDeviceMismatch, a missing BLE
        // device gives false here.
        return
                (baseInfo.getQCDeviceInfo().getControlState() == DeviceControlState.NONE) ||
                        (localDevInfo != null && !TextUtils.isEmpty(tmpId) &&
                                !Objects.equals(tmpId, localDevInfo.getDeviceIdOrNull()));
    }

    public final void resetIfOffline() {
        // Only the stop-search-because-offline reason on the local channel triggers a reset. Other
        // local reasons are kept.
        if (getNetValue(uSDKDeviceNetTypeConst.NET_LOCAL) == ErrorConst.ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE.getErrorId()) {
            resetNetTypes();
        }
    }


    public final void resetNetTypes() {
        // Clears the per-channel reasons for local, remote, noumenon and BLE, plus the overall
        // offlineReason.
        setOfflineReason(uSDKDeviceNetTypeConst.NET_LOCAL, 0);
        setOfflineReason(uSDKDeviceNetTypeConst.NET_REMOTE, 0);
        setOfflineReason(uSDKDeviceNetTypeConst.NET_TALNERIX, 0);
        setOfflineReason(uSDKDeviceNetTypeConst.NET_BLE, 0);
        offlineReason = 0;
    }

    public final void clearShadowAttributes() {
        attributeCache.clear();
        alarmList.clear();
        attributeCache2.reset();
        alarmCache.reset();
        uSDKLogger.d("Device<%s> clear shadow attribute and alarm!", getDeviceId());
    }

    public void removeSubDevice(String subId) {
        Map<String, uSDKDevice> devices = subDevices;
        if (devices == null) {
            uSDKLogger.e("remove sub device<%s> error", getDeviceId());
            return;
        }
        uSDKDevice subDev = devices.remove(subId);
        // The sub-device list change is announced only when an entry was actually removed.
        if (subDev != null) {
            BusinessNotifier.getInstance().notifySubDevListChange(this, this.getSubDeviceList());
        }
    }



    public void bindParentDevice(String hostName) {
        if (hostName == null) {
            return;
        }
        // The host name is stored even when no parent device is found. The device is then just not
        // added to any parent.
        this.hostName = hostName;
        uSDKDevice parent = uSDKDeviceManager.getSingleInstance().getDevice(hostName);
        if (parent != null) {
            parent.addSubDevice(this.getDeviceId(), this);
        }
    }

    public final void trackLocalChannel(String channel) {
        if ("local".equals(channel)) {
            UpdateRouterInfoManager.getInstance().updateConfigRouterInfo(this);
        }
    }

    // Does nothing while the device is cared or busy2 is false.
    public final void checkNotifyDelete() {
        if (isCared()) {
            uSDKLogger.d("checkNotifyDel<%s> and isCare = true", getDeviceId());
            return;
        }
        if (!busy2.get()) {
            uSDKLogger.d("checkNotifyDel<%s> and mIsShow = false", getDeviceId());
            return;
        }

        if (ListUtil.isNullOrBlank(this.getControlDevices())) {
            // The compareAndSet lets only one caller send notifyRemoved while busy2 is still true.
            // It has to run before destroy, which clears busy2 itself.
            if (busy2.compareAndSet(true, false)) {
                notifyRemoved();
            }
            // With no live control devices left, the object is torn down. An unreachable device
            // below is only reported as removed and is kept.
            this.destroy();
            return;
        }

        if (isUnreachable()) {
            if (busy2.compareAndSet(true, false)) {
                notifyRemoved();
            }
        }
    }

    public void fixNeedProperty() {
        // Runs through the tagged dispatcher, so the check happens later and is skipped if care
        // has been turned off by then.
        taskDispatcher.dispatchTagged(() -> {
            if (!careEnabled.get()) {
                return;
            }

            // compareAndSet makes adjustDeviceState run only when needProperty turns from false to
            // true. Repeated calls while it is already true do nothing.
            if (needProperty.compareAndSet(false, true)) {
                uSDKLogger.d("fixNeedProperty<%s> mNeedProperty", getDeviceId());
                scheduleStateAdjust();
            }
        }, "fixNeedProperty");
    }

    public final void makeNoumenonDevice(DeviceBaseInfo2 baseInfo) {
        // A null base info destroys the current noumenon device, if any, and returns.
        if (baseInfo == null) {
            uSDKLogger.d("makeNoumenonDevice<%s> to null", getDeviceId());
            NoumenonDevice current = noumenonDevice;
            if (current != null) {
                destroyControlDevice(current);
            }
            return;
        }


        // When refreshDeviceState reports a merge, the existing noumenon device is kept and no new
        // one is built.
        if (updateControlDevice(noumenonDevice, baseInfo)) {
            uSDKLogger.d("makeNoumenonDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        noumenonDevice = new NoumenonDevice(getDeviceId(),
                DeviceBaseInfo2.getUplusId(baseInfo),
                getParentDevId(), DeviceBaseInfo2.getDeviceTmpId(baseInfo));
        setCurrentChannel(noumenonDevice);
    }

    public final void releaseHolders() {
        closeFotaSession(bleOtaState);
        closeFotaSession(bleOtaTask);
    }


    public final void cancelBleUpgrade(ICallback<Void> callback) {
        initFotaOverride();
        ICallback proxy = (ICallback) CallbackCaller.makeProxyCallback(callback, ICallback.class);

        if (bleOtaState != null) {
            bleOtaState.cancelUpgrade(proxy);
        }
    }

    public final void notifyDevices() {
        // A BLE device is disconnected only when BLE is offline. A cloud device with remote
        // offline is marked OFFLINE with the declared-offline code and not disconnected. Every
        // other device goes through disconnectKeepConnection.
        for (AbsControlDevice control : getControlDevices()) {

            if (control instanceof LocalBLEDevice) {
                if (!isBleOffLine()) {
                    continue;
                }
            }

            if (control instanceof CloudDevice) {
                if (isRemoteOffline()) {
                    control.setDeviceStatus("cloud", DeviceStatus.STATUS_OFFLINE,
                            ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId());
                    continue;
                }
            }
            disconnectKeepConnection(control);
        }
    }


    private void fetchBoardFOTAStatus(int gotaVersion, ICallback<FOTAStatusInfo> callback) {
        // The query is sent only when the cloud channel check passes. Otherwise the failure goes
        // to the callback.
        uSDKErrorConst consts = checkCloudChannel();
        if (consts != uSDKErrorConst.RET_USDK_OK) {
            CallbackCaller.failure(callback, consts.toError());
            return;
        }

        cloudDevice.queryFotaStatus(gotaVersion, callback);
    }

    private void setDeviceGatewayAndPort(String gateway, int port, String token, IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            // An unstarted SDK and a blank uplus id are reported by posting through UIPoster. A
            // missing local device is reported directly on the calling thread. A null callback is
            // ignored in every case.
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return;
        }
        BaseDeviceInfo local = localDevice;
        if (local == null) {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            }
            return;
        }
        if (TextUtils.isEmpty(local.getUplusId())) {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return;
        }
        localDevice.setDeviceGatewayAndPort(gateway, port, token, ec -> {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        });
    }

    private void subscribeResourceWithDecode(String resource, int timeout, ICallback<Void> callback) {
        ICallback proxy = (ICallback) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        if (!uSDKManager.getSingleInstance().isStarted()) {
            proxy.onFailure(uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (StringUtil.isBlank(resource)) {
            proxy.onFailure(uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // A missing device listener only logs a warning; the subscription still proceeds.
        if (listenerManager.getAppListener() == null) {
            uSDKLogger.w("subscribeResource but app not setDeviceListener");
        }
        AbsControlDevice remote = cloudDevice;
        // Subscription needs the cloud control device to be READY. Otherwise it fails with a
        // not-ready error.
        if (remote != null && remote.getStatus() == DeviceStatus.STATUS_READY) {
            // The data listener is set before subscribing, so resources that arrive right after a
            // successful subscription are delivered. Deliveries go through postToListener.
            cloudDevice.setMeshListener(new DataListener() {
                @Override
                public void onBinaryData(String name, byte[] data) {
                    DeviceListenerRelay hub = uSDKDevice.this.getListenerManager();
                    if (hub == null) {
                        uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", name);
                        return;
                    }
                    uSDKDevice.this.runOnWorker(() -> hub.onReceive(uSDKDevice.this, name, data));
                }

                @Override
                public void onStringData(String name, String value) {
                    DeviceListenerRelay hub = uSDKDevice.this.getListenerManager();
                    if (hub == null) {
                        uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", name);
                        return;
                    }
                    uSDKDevice.this.runOnWorker(() -> hub.onReceiveDecodeResource(uSDKDevice.this, name, value));
                }
            });
            cloudDevice.subscribeResource(resource, timeout, new IResultCallback<SessionState>() {
                @Override
                public void onSuccess(SessionState subscription) {
                    // The caller's success is reported before onResourceSubscribed runs.
                    proxy.onSuccess(null);
                    uSDKDevice.this.sessionState = subscription;
                }

                @Override
                public void onFail(ErrorConst ec) {
                    proxy.onFailure(ec.toError());
                }
            });
        } else {
            proxy.onFailure(ErrorConst.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY.toError());
        }
    }

    public final DeviceStatus getCurrentStatus() {
        // The device list is taken before updateChannelHolder runs. The first entry of the
        // connectable list decides the status, and an empty list gives UNCONNECT.
        List<AbsControlDevice> devices = getControlDevices();
        updateChannelHolder();
        List<AbsControlDevice> sorted = filterDevices(devices);
        if (ListUtil.isNullOrBlank(sorted)) {
            return DeviceStatus.STATUS_UNCONNECT;
        }
        return sorted.get(0).getStatus();
    }

    public final void setControlDevice(AbsControlDevice controlDevice1) {
        if (controlDevice1 == null) {
            uSDKLogger.e("setControlDevice<%s> with a null object!! ", getDeviceId());
            return;
        }

        AbsControlDevice last = topControlDevice;

        if (last != null && last.equals(controlDevice1)) {
            uSDKLogger.d("setControlDevice<%s> device(%s) no change so return",
                    getDeviceId(), controlDevice1.getDeviceType2(), new Object[0]);
            return;
        }

        // A candidate that fails isWorthNotifying leaves the current control device in place and
        // triggers no notifications.
        if (!isWorthNotifying(last, controlDevice1)) {
            uSDKLogger.d("last challenger fail challenger<%s>, Original<%s>",
                    controlDevice1, "" + last);
            return;
        }

        this.topControlDevice = controlDevice1;

        List<DeviceAlarm> originAlarm = null;
        if (last != null) {
            // The previous device is destroyed only when it is of a different class and dead. A
            // same-class or still-live device stays.
            if (!last.getClass().equals(topControlDevice.getClass())) {
                if (isDeadDevice(last)) {
                    destroyControlDevice(last);
                }
            }
            // Alarms of the previous device are handed to notifyDeviceChange together with the new
            // one.
            originAlarm = last.getOperations();
        }
        uSDKLogger.d("setControlDevice<%s>(%s) success",
                getDeviceId(), controlDevice1.getDeviceType2(), new Object[0]);
        // Offline reasons are cleared before the state is recomputed, so reasons from the old
        // device don't affect the new one.
        resetNetTypes();
        scheduleStateAdjust();

        refreshNetType();

        // Base info is announced only when an existing device is replaced, not on the first
        // assignment.
        if (last != null) {
            notifyBaseInfoChanged();
        }
        if (notifyDeviceChange(topControlDevice, originAlarm)) {
            uSDKLogger.d("setControlDevice<%s> notifyDeviceChange ok", getDeviceId());
        }

        List<AbsControlDevice> deviceSnap = getControlDevices();
        // The device-info monitor is started only when exactly one live control device exists.
        if (!ListUtil.isNullOrBlank(deviceSnap) && deviceSnap.size() == 1) {
            DeviceInfoChangeHandler.startMonitoring(bleTask);
        }

    }

    public final List<AbsControlDevice> filterControlDevices(List<AbsControlDevice> controlDevices) {
        return bindInfo.getNeedConnectDevices(this, isCared(), controlDevices);
    }

    public final List<AbsControlDevice> filterDevices(List<AbsControlDevice> controlDevices) {
        return bindInfo.sortDeviceList(this, isCared(), controlDevices);
    }

    public final void checkPureBleDevice(AbsControlDevice local) {
        if (getUHomeDeviceInfo().isPureBLEDevice()) {
            attachControlDevice(local);
        }
    }

    public final void refreshControlDevice() {
        List<AbsControlDevice> list = getControlDevices();
        controlDeviceList = list;

        // An empty list means OFFLINE for a cared device, after dropping the keep-connection of
        // the current top device, and UNCONNECT otherwise. A non-empty list promotes its first
        // entry and takes that entry's status.
        if (ListUtil.isNullOrBlank(list)) {
            if (isCared()) {
                disconnectKeepConnection(topControlDevice);
                updateOnlineStatus(DeviceStatus.STATUS_OFFLINE, 0);
            } else {
                updateOnlineStatus(DeviceStatus.STATUS_UNCONNECT, 0);
            }
        } else {
            setControlDevice(list.get(0));
            updateOnlineStatus(list.get(0).getStatus(), 0);
        }
    }

    // True when there is no control device yet, or another live device of the same kind exists.
    public final boolean shouldRefreshControlDevice() {
        AbsControlDevice control = topControlDevice;
        if (control == null) {
            return true;
        }
        List<AbsControlDevice> list = getControlDevices();
        // With a control device set but no live devices, no refresh is requested.
        if (ListUtil.isNullOrBlank(list)) {
            return false;
        }
        for (AbsControlDevice item : list) {
            // Compares by identity, so a second live instance of the same class counts even when
            // it equals the current one.
            if (control.getClass().equals(item.getClass()) && control != item) {
                return true;
            }
        }
        return false;
    }

    public void addDeviceListener(DeviceListener listener) {
        uSDKLogger.d("device<%s> addDeviceListener to %s", getDeviceId(),
                listener == null ? "null" : listener.getClass().getName(), new Object[0]);
        listenerManager.addListener(listener);
        // The connection state is re-evaluated after each listener change. The deprecated
        // setDeviceListener below adds a listener without this step.
        scheduleStateAdjust();
    }

    public void removeDeviceListener(DeviceListener listener) {
        uSDKLogger.d("device<%s> removeDeviceListener to %s", getDeviceId(),
                listener == null ? "null" : listener.getClass().getName(), new Object[0]);
        listenerManager.removeListener(listener);
        scheduleStateAdjust();
        uSDKLogger.d("device<%s> removeDeviceListener size %s", getDeviceId(), listenerManager.getListenerCount());
    }

    @Deprecated
    public void setDeviceListener(IuSDKDeviceListener listener) {
        uSDKLogger.d("device<%s> setDeviceListener to %s", getDeviceId(),
                listener == null ? "null" : listener.getClass().getName(), new Object[0]);
        listenerManager.setAppListener(listener);
    }

    @Deprecated
    public void execOperation(String operationName, List<uSDKArgument> args, ICallback<Void> callback) {
        // Uses 15 as the timeout, not DEFAULT_TIMEOUT.
        execOperation(operationName, args, 15, callback);
    }

    @Deprecated
    public void getDeviceBindInfo(String token, TraceNode node, IuSDKGetDeviceBindInfoCallback callback) {
        // Always passes true for the boolean argument.
        getDeviceBindInfo(token, true, node, callback);
    }

    public void readAttribute(String name, ICallback<String> callback) {
        readAttribute(name, 15, callback);
    }

    public void writeAttribute(String name, String value, ICallback<Void> callback) {
        writeAttribute(name, value, 15, callback);
    }
    public int cachedState;
    /**
     * Either marks the device offline with the stored offlineReason while it is connecting and
     * cared (its channels are dropped first, as in offlineAdjustTask), or recomputes net types and
     * online state. The listeners are bound again on both paths.
     */
    public Runnable adjustStateTask = () -> {
        if (connecting.get() && isCared()) {
            uSDKLogger.d("adjust device<%s> offline reason = %d", getDeviceId(), offlineReason);
            notifyDevices();
            updateOnlineStatus(DeviceStatus.STATUS_OFFLINE, offlineReason);
        } else {
            refreshNetType();
            refreshControlDevice();
            updateOnlineState();
        }
        bindListeners();
    };
    public String extraValue;
    public AtomicBoolean active;
    public AtomicBoolean pending;
    public AtomicInteger counter;
    public AtomicBoolean suspended;
    public AtomicBoolean waiting;
    public ConcurrentHashMap<String, DeviceAttribute> attributeMap;
    public AtomicBoolean closed;
    public BleEventObservable bleEventObservable;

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
        waiting = new AtomicBoolean(false);
        attributeMap = new ConcurrentHashMap<>();
        alarmList = new CopyOnWriteArrayList<>();
        needProperty = new AtomicBoolean(false);
        careEnabled = new AtomicBoolean(false);
        busy2 = new AtomicBoolean(false);
        connecting = new AtomicBoolean(false);
        connected = new AtomicBoolean(false);
        anyReady = new AtomicBoolean(false);
        appBleNeedCare = new AtomicBoolean(false);
        quickConnectCare = new AtomicInteger(0);
        attributeCache = new ConcurrentHashMap<>();
        attributeCache2 = AttributeShadow.create(new TlvAttributeShadow.ShadowListener() {
            @Override
            public String getName() {
                return uSDKDevice.this.getDeviceId();
            }

            // Cache refresh issues an internal getAllProperty with no callback; results arrive
            // through the normal report path.
            @Override
            public void onChanged() {
                uSDKOperationCommand command = new uSDKOperationCommand.Builder().operationName("getAllProperty")
                        .setInternal(true).build();
                uSDKDevice.this.executeOperationWithCommandV2(command, null);
            }
        });
        alarmCache = AttributeShadow.createEmpty();
        stdInfo = new uSDKDeviceSTDInfo(stdDataListener);
        deviceStatus = DeviceStatus.STATUS_UNCONNECT;
        closed = new AtomicBoolean(false);
        bleMeshHolder = new DeviceExecutor();
        bleEventObservable = new BleEventObservable();
        bindInfo = DeviceChannelManager.create(deviceId, uplusId);
        bleTask = new DeviceInfoChangeHandler();
        taskDispatcher = new DeviceExecutor();
        callbackRegistry = new RouterSsidUpdateDispatcher();
        Object[] logArgs = new Object[1];
        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        logArgs[0] = uHomeDeviceInfo;
        // The bridge answers from live state on each call. BLE exists when the device's channels
        // (as the cloud lists them) have BLE, and "bound" means a cloud channel is held.
        uHomeDeviceInfo.getDeviceInfo().setDeviceBridge(new DeviceInfo.DeviceBridge() {
            @Override
            public boolean isBLEExist() {
                return DeviceChannel.isHasBleAbility(uHomeDeviceInfo.getDeviceInfo().getChannel());
            }

            @Override
            public boolean isBound() {
                return uSDKDevice.this.isBound();
            }
        });
        bleEventObservable.addObserver(this);
        uSDKLogger.d("DeviceInfoObserver register %s", logArgs);
        uHomeDeviceInfo.registerDataSetObserver(deviceInfoObserver);
        initBindInfo();
        initDeviceListeners();
        initState();
        topicListener = new DeviceTopicListener();
        // The subscription holds this device's listener. Messages are matched by device id or MAC
        // in the listener.
        UHomeMq.instance().subscribeTopic("wifi_connect_state_rpt_tlv", topicListener);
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

    /**
     * Marks the control device of the reported link ("ble", "local", "cloud", ...) online or
     * offline; a link the device does not hold is ignored.
     */
    public static void setDeviceOnline(uSDKDevice device, String netType, boolean online) {
        AbsControlDevice control = device.getDeviceByNetType(device.parseNetType(netType));
        if (control != null) {
            control.setOnline(online ? 1 : 0);
        }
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
                    .getDeviceBindInfoSR(getDeviceId(), getSecurityVersion(), scanAccessToken, 5, scanTraceNode);
        }

        final TraceNode finalTraceNode = traceNode;
        new uSDKAsyncTask<Void, Void, CommonResult<String>>() {
            @Override
            public CommonResult<String> doInBackground(Void... args) {
                return tryGetDeviceBindInfo(scanAccessToken, isDITrace, finalTraceNode, System.currentTimeMillis() + 5000L);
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
                            result.getError().getCode(), getDeviceId(), getSecurityVersion(), result.getData(), finalTraceNode);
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

        LocalHrdpDevice hrdpDevice = this.localHrdpDevice;
        if (baseInfo2 == null) {
            if (hrdpDevice == null) {
                return;
            }
            destroyControlDevice(hrdpDevice);
            return;
        }

        if (updateControlDevice(hrdpDevice, baseInfo2)) {
            uSDKLogger.d("%s makeLocalHRDP<%s> device done merge situation", "HRDP", getDeviceId());
            return;
        }

        uSDKLogger.d("%s makeLocalHRDP<%s>, info: %s  ", "HRDP", getDeviceId(), baseInfo2);


        this.localHrdpDevice = new LocalHrdpDevice(
                DeviceBaseInfo2.getDevId(baseInfo2),
                DeviceBaseInfo2.getDeviceTmpId(baseInfo2),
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
        bindInfo.dispatchChannel(state);
    }

    public final void refreshLocalState() {
        LocalBLEDevice localBleDevice = bleDevice;
        if (localBleDevice != null && !localBleDevice.isAuthed()) {
            localBleDevice.onDeviceAuthentication();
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
                uSDKDevice.this.bleEventObservable.addObserver(uSDKDevice.this);
                uSDKLogger.w("updateRouterSSIDPasswordEnd onSuccess");
                uSDKDevice.setRouterUpdating(uSDKDevice.this, false);
            }

            @Override
            public void onFailure(uSDKError err) {
                uSDKDevice.this.bleEventObservable.addObserver(uSDKDevice.this);
                uSDKLogger.w("updateRouterSSIDPasswordEnd onFailure");
                uSDKDevice.setRouterUpdating(uSDKDevice.this, false);
            }
        });
    }

    public static boolean callUpdateAttributes(uSDKDevice device, Map map) {
        return device.notifyAttributeChange2(map);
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
                destroyControlDevice(meshDevice);
                destroyControlDevice(bleDevice);
            }
            return;
        }
        if (updateControlDevice(meshDevice, baseInfo2)) {
            uSDKLogger.d("makeBleMeshDevice<%s> device done merge situation", getDeviceId());
            return;
        }
        BleMeshDevice device = new BleMeshDevice.Builder2().setDevId(DeviceBaseInfo2.getDevId(baseInfo2))
                .setMac(baseInfo2.getBleDevIdValue())
                .setUplusId(TextUtils.isEmpty(DeviceBaseInfo2.getUplusId(baseInfo2)) ? getUplusId() : DeviceBaseInfo2.getUplusId(baseInfo2))
                .setElementAddr(DeviceBaseInfo2.getMeshElementAddress(baseInfo2))
                .setMeshAgent(uSDKDeviceManager.getSingleInstance().getMeshHandler()).build();
        bleMeshDevice = device;
        // The mesh device is bound as the BLE device before it becomes the current channel.
        device.setOtaListenerV2((FotaStatusListener) this::onFotaStatusChanged);
        setCurrentChannel(bleMeshDevice);
    }

    public final void scheduleStateAdjust() {
        // The dispatch key is built from the device id, so adjustment requests for one device
        // share a key on this device's executor.
        bleMeshHolder.dispatchIfIdle(adjustStateTask, "adjust:" + getDeviceId());
    }

    /**
     * Only the local and BLE channels are considered; the cloud channel does not make this true.
     */
    public final boolean hasAvailableChannel() {
        boolean localAvailable = isAvailable(localDevice);
        boolean bleAvailable = isAvailable(bleDevice);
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
        device.updateSTDAttribute(list);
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
        device.dispatchAttributes(list, type, source);
    }

    public final boolean isAttributeCacheValid() {
        return attributeCache2.hasAttributes();
    }

    public final boolean isAlarmCacheValid() {
        return alarmCache.hasAttributes();
    }

    @Deprecated
    public void execOperation(String operation, List<? extends DeviceArgument> operationArguments, int reservedExpireTime,
                              Trace trace, ICallback<Void> callback) {
        // Runs on whichever control device is current at call time.
        doExecOperation(topControlDevice, operation, operationArguments, reservedExpireTime, trace, callback);
    }

    public void readAttribute(String attributeName, int reservedExpireTime, Trace trace, ICallback<String> callback) {
        doReadAttribute(topControlDevice, attributeName, reservedExpireTime, trace, callback);
    }

    public void writeAttribute(String attributeName, String attributeValue, int reservedExpireTime, Trace trace,
                               ICallback<Void> callback) {
        doWriteAttribute(topControlDevice, attributeName, attributeValue, reservedExpireTime, trace, callback);
    }

    public static void callHandleReport(uSDKDevice device, List list, int type) {
        device.dispatchAlarms(list, type);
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
        FotaUpdater updater = bleOtaTask;
        if (updater instanceof CloudFotaHandler) {
            uSDKLogger.w("FOTA3.0 status no need invoke of old ble ota!");
            return;
        }
        FotaController controller = bleOtaState;
        if (controller != null) {
            // The cloud-handled check runs under this object's monitor, so concurrent status
            // reports see each other's result.
            synchronized (this) {
                if (handleFotaStatus(controller, info)) {
                    uSDKLogger.w("FOTA3.0 status info has invoked but override by cloud!");
                    return;
                }
            }
        }
        // BLE FOTA handling also requires the current channel to carry BLE ability.
        if (updater != null && DeviceChannel.isHasBleAbility(getChannel())) {
            handleFotaStatus(updater, info);
        }
        runOnWorker(() -> listenerManager.onUpdateFOTAStatus(this, info));
    }

    public final void postAlarmChange(final List<DeviceAlarm> alarms) {
        // Alarm change notification is queued on the device executor rather than run on the
        // caller's thread.
        bleMeshHolder.dispatchTagged(() -> {
            notifyAlarmChange(alarms);
        }, "notifyAlarmChange");
    }


    public void checkCloudConnect() {
        AbsControlDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("checkCloudConnect no cloudDevice object!!");
            return;
        }
        // The cloud device captured at call time is the one reported back, even if cloudDevice is
        // replaced before the result arrives. Success is reported as RET_USDK_OK.
        cloud.executeOperation("getAllProperty", new ArrayList(), 5, Trace.createDITrace(), "getAllProperty", new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                uSDKLogger.d("checkCloudConnect getAllProperty: onSuccess ");
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, cloud, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("checkCloudConnect getAllProperty: onFailure %s ", error);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, cloud, error);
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
                setModuleNeedOTA(false);
                notifyBaseInfoChanged();
            }
            return;
        }
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL)) {
            // A local OTA check needs both a local net type and the OTA time window. Outside
            // either one, a set flag is cleared and the change is notified.
            if (isOtaAllowed()) {
                DeviceInfo info = getDeviceInfo2();
                if (info == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                // A missing device type aborts the check the same way as missing device info.
                if (info.getDeviceType() == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                OtaUpgradeChecker.checkLocalUpgrade(getUplusId(), getDeviceId(), info.getLocalInfo().getWifiMac(),
                        info.getLocalInfo().getHardwareVer(), info.getLocalInfo().getSoftwareVer(),
                        info.getLocalInfo().getSoftwareType(), new ICallback<OtaInfoWrapper>() {
                    @Override
                    public void onSuccess(OtaInfoWrapper wrapper) {
                        // The flag takes the checker's answer. Listeners are fired only when it
                        // comes back true, so a false result changes the flag without notifying.
                        uSDKDevice.this.setModuleNeedOTA(wrapper.isNeed());
                        uSDKLogger.d("ota check: %s ota version check result = %s", uSDKDevice.this.getDeviceId(),
                                wrapper.toString());
                        if (uSDKDevice.this.isModuleNeedOTA()) {
                            uSDKDevice.this.setModuleOTAPackInfo(wrapper.getPackInfo());
                            uSDKDevice.invokeNotifyBaseInfoChanged(uSDKDevice.this);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        // A failed check clears the flag silently, with no change notification.
                        uSDKDevice.this.setModuleNeedOTA(false);
                    }
                });
            } else {
                uSDKLogger.d("ota check: not in time window!");
                if (isModuleNeedOTA()) {
                    setModuleNeedOTA(false);
                    notifyBaseInfoChanged();
                }
            }
        } else {
            uSDKLogger.d("ota check: %s not contains local net type!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOTA(false);
                notifyBaseInfoChanged();
            }
        }
    }

    public void setDeviceListener(DeviceListener listener) {
        uSDKLogger.d("device<%s> setDeviceListener to %s", getDeviceId(), listener == null ? "null" : listener.getClass().getName());
        listenerManager.setAppListener((IuSDKDeviceListener) listener);
    }

    public static void callUpdateBindState(uSDKDevice device, String value, boolean flag) {
        device.handleBleQcChange(value, flag);
    }

    public final boolean isBleConnecting(AbsControlDevice control, uSDKDeviceNetTypeConst netType) {
        AbsControlDevice local = localDevice;
        // Channel type 8 of the local device is required, along with a BLE net type and a control
        // device that is connecting. The control argument must be non-null when the first two
        // conditions hold.
        return local != null && local.getChannel() == 8 && netType == uSDKDeviceNetTypeConst.NET_BLE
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

    public SessionState mBleConnectInfo;


    public Timer mBleUpdateRouterTimer;
    public Timer mBleConnectTimer;
    public Timer mBleQuickConnectTimer;

    public DeviceBleEventInfo mBleEventInfo;


    public AtomicBoolean state;


    public void unsubscribeMesh2(ICallback<Void> callback) {
        // While a subscription is in progress, success is reported without disconnecting anything.
        if (connecting.get()) {
            uSDKLogger.i("unsubscribeMesh<%s> but mMeshSubState is true", getDeviceId());
            //如果底层在订阅过程中，此时回调直接为成功
            CallbackCaller.success(callback, null);
            return;
        }

        BleMeshDevice meshDevice = bleMeshDevice;
        if (meshDevice != null) {
            uSDKLogger.i("unsubscribeMesh<%s> type <%s>", getDeviceId(), meshDevice.getDeviceType2());
            // The disconnect result is only logged; the caller gets success whether or not it
            // succeeded.
            meshDevice.disconnect(ec -> {
                uSDKLogger.d("disConnect errorConst<%d>", ec.getErrorId());
            });
            BindInfoBase bleMeshHandler = uSDKDeviceManager.getSingleInstance().getMeshHandler();
            if (bleMeshHandler != null) {
                bleMeshHandler.removeSubscribedDevice(meshDevice.getDevId());
            } else {
                uSDKLogger.d("unsubscribeMesh<%s> but BleMeshHandler is null", getDeviceId());
            }
        } else {
            uSDKLogger.i("LocaMeshEDevice[%s] is null, so SubscribeBLE return.", getDeviceId());
        }
        // Success is also reported when there is no mesh device.
        CallbackCaller.success(callback, null);
    }


    public final DeviceAttribute getOpAttribute(String binSn) {
        //这里只处理远程控制的情况
        boolean netJudge = getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE;
        DeviceAttribute opAttribute = null;
        String opSn = binSn;
        if (netJudge && cloudDevice != null) {
            // Iterates over a copy, so removing matched entries from alarmCache2 inside the loop
            // does not disturb the iteration.
            Map<String, DeviceAttribute> currentMap = new ConcurrentHashMap<String, DeviceAttribute>(alarmCache2);
            //用于判断设备属性汇报情况
            Map<String, DeviceAttribute> notifyMap = cloudDevice.getAttributes();

            if (!MapUtil.isNullOrBlank(currentMap) && !MapUtil.isNullOrBlank(notifyMap)) {
                boolean result = true;
                for (Map.Entry<String, DeviceAttribute> entry : currentMap.entrySet()) {
                    DeviceAttribute currentAttr = entry.getValue();
                    String tabName = entry.getKey();
                    DeviceAttribute alAttr = notifyMap.get(tabName);
                    // An attribute not yet reported is skipped and does not make the result fail.
                    if (alAttr == null) {
                        uSDKLogger.d("getOpAttribute <%s> notifyAttr<%s> is null", getDeviceId(), tabName);
                        continue;
                    }

                    String valueNotify = alAttr.getValue();
                    String valuecurrent = currentAttr.getValue();

                    // Matched entries are removed from the cache and get their serial set even
                    // when a later mismatch makes the method return null.
                    if (StringUtil.equals(valueNotify, valuecurrent)) {
                        String attrSnTmp = alAttr.getAttrSn();
                        //优先取上报属性的序列号，为空时沿用上一个序列号
                        if (!TextUtils.isEmpty(attrSnTmp)) {
                            opSn = attrSnTmp;
                        }
                        currentAttr.setAttrSn(opSn);

                        opAttribute = currentAttr;
                        uSDKLogger.d("getOpAttribute <%s> foundAttribute<%s>", getDeviceId(), opAttribute);
                        //删除map中本次属性
                        alarmCache2.remove(currentAttr.getName());
                    } else {
                        // One mismatched value makes the whole lookup return null.
                        result = false;
                    }
                }

                uSDKLogger.d("getOpAttribute opResult<%s> foundAttribute<%s>", result, opAttribute);
                return result ? opAttribute : null;
            }
            uSDKLogger.d("getOpAttribute <%s> error", getDeviceId());
            return null;
        }

        uSDKLogger.d("getOpAttribute <%s> mCloudDevice is null", getDeviceId());
        return null;
    }


    public void readAttribute(ReadCommand command, ICallback<String> callback) {
        if (command == null) {
            uSDKLogger.e("readAttribute param is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (command.isInValid()) {
            uSDKLogger.e("readAttribute param is invalid, devId[%s], [%s].", getDeviceId(), command);
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        AbsControlDevice communicationChannel = getControlDevice(command.getCommunicationChannel());
        doReadAttribute(communicationChannel,
                command.getName(),
                (int) command.getTimeoutInterval(),
                command.getTrace(),
                callback);
    }

    public void updateRouterSSID(uSDKRouterInfo routerInfo, IuSDKUpdateRouterSSIDCallBack callBack) {
        uSDKLogger.i("device<%s> updateRouterSSID routerInfo<%s>", getDeviceId(), routerInfo.toString());
        //参数判断
        if (null == callBack) {
            uSDKLogger.d("updateRouterSSIDPassword mIuSDKUpdateRouterSSIDPasswordCallBack is null");
            return;
        }

        //判断超时时间的合法性
        int timeoutOptions = routerInfo.getTimeoutInterval();
        // The timeout is in seconds (see the timer below) and must be within 30 to 120 inclusive.
        if (timeoutOptions < 30 || timeoutOptions > 120) {
            uSDKLogger.d("updateRouterSSIDPassword illegal parameter timeout");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + timeoutOptions);
            error.put("timeout=" + timeoutOptions);
            error.put("timeout", timeoutOptions + "");
            callBack.onFailure(error);
            return;
        }

        //判断参数ssid,bssid,password 的合法性
        String ssid = routerInfo.getSSID();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.d("updateRouterSSIDPassword illegal parameter ssid");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ssid=" + ssid);
            error.put("illegal parameter ssid " + ssid);
            error.put("ssid", ssid);
            callBack.onFailure(error);
            return;
        }
        String bssid = routerInfo.getBSSID();
        //支持bssid为空
        if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
            uSDKLogger.d("updateRouterSSIDPassword illegal parameter bSsid length");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bssid = " + bssid);
            error.put("illegal parameter bssid : " + bssid);
            error.put("bssid", bssid + "");
            callBack.onFailure(error);
            return;
        }
        String password = routerInfo.getPassword();
        if (SDKUtils.validateIllegalPassword(password)) {
            uSDKLogger.d("updateRouterSSIDPassword illegal parameter password");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("password length=" + password.length());
            error.put("mPassword", "length=" + password.length());
            callBack.onFailure(error);
            return;
        }


        //判断网关端口的合法性
        if (StringUtil.isNotBlank(SDKRuntime.getInstance().getUplugDomain())) {
            if (SDKRuntime.getInstance().getUplugPort() < 0) {
                uSDKLogger.d("updateRouterSSIDPassword illegal parameter gateway port");
                uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("port = " + SDKRuntime.getInstance().getUplugPort());
                error.put("illegal parameter port :" + SDKRuntime.getInstance().getUplugPort());
                error.put("mainGatewayPort", SDKRuntime.getInstance().getUplugPort() + "");
                callBack.onFailure(error);
                return;
            }
        }

        if (bleDevice == null) {
            callBack.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE.toError());
            return;
        }

        //判断是否已绑定
        if (!isBound()) {
            callBack.onFailure(uSDKErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN.toError());
            return;
        }

        //超时时上报的错误码，随配置进度切换
        final ErrorConst[] wrongActionType = {ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL};

        //添加外部回调监听
        RouterSsidUpdateDispatcher.registerCallback(callbackRegistry, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void updateSSIDProgress(UpdateProgress updateProgress) {
                uSDKLogger.d("device<%s> updateRouterSSID updateSSIDProgress<%s>",
                        getDeviceId(), updateProgress.name());

                if (updateProgress == UpdateProgress.UPDATE_PROGRESS_CONFIGING) {
                    wrongActionType[0] = ErrorConst.ERR_USDK_CFG_ERROR;
                } else if (updateProgress == UpdateProgress.UPDATE_PROGRESS_UPDATING) {
                    wrongActionType[0] = ErrorConst.ERR_USDK_UPDATE_SSID_PASSWORD_TIMEOUT;
                }
                callBack.updateSSIDProgress(updateProgress);
            }

            @Override
            public void onSuccess(Integer responseCode) {
                callBack.onSuccess(responseCode);
            }

            @Override
            public void onFailure(uSDKError usdkError) {
                callBack.onFailure(usdkError);
            }
        });

        //如果已经在配置中，则直接返回,上面的回调已注册
        uSDKLogger.d("updateRouterSSID: mLocalBLEDevice = " +  bleDevice);
        // A ticking timer marks an update already running for this device.
        if ((mBleUpdateRouterTimer != null) && (mBleUpdateRouterTimer.isTicking())) {
            uSDKLogger.d("updateRouterSSID<%s> but this device already in this fun so add callback and return", getDeviceId());
            return;
        }

        mBleUpdateRouterTimer = TimeUtil.timer(timeoutOptions, TimeUnit.SECONDS, () -> handleRouterSsidTimeout(wrongActionType[0]));

        DeviceInfo deviceInfo = getDeviceInfo2();
        final String cfgVer = mBleEventInfo == null ? "" : mBleEventInfo.getProtVers();
        final String bleDevId = mBleEventInfo == null ? "" : mBleEventInfo.getBleDevId();
        final String protocol = mBleEventInfo == null ? "" : mBleEventInfo.getProtocol();
        // The field is read once, so every fallback below sees the same instance even if the field
        // changes meanwhile.
        LocalBLEDevice localBLEDevice = this.bleDevice;
        String cfgVerLast1 = cfgVer;
        String bleDevIdLast2 = bleDevId;
        String protocolLast3 = protocol;
        // Each value falls back in order: BLE event info, the BLE channel, the stored device info,
        // then an empty string. The protocol falls back to BLE_CAE_DEV_EPP_SAFE instead.
        if (StringUtil.isNullOrBlank(cfgVer)) {
            uSDKLogger.d("updateRouterSSID mSDKDeviceBleEventInfo.getProtVers() is null");
            if (localBLEDevice != null) {
                cfgVerLast1 = localBLEDevice.getProtocolVers();
            } else if (deviceInfo != null) {
                cfgVerLast1 = deviceInfo.getBleInfo().getProtocolVers();
            } else {
                uSDKLogger.w("updateRouterSSID protVers is null last challenge so give emtpy string!");
                cfgVerLast1 = "";
            }
        }
        if (StringUtil.isNullOrBlank(bleDevId)) {
            uSDKLogger.d("updateRouterSSID mSDKDeviceBleEventInfo.getBleDevId() is null");

            if (localBLEDevice != null) {
                bleDevIdLast2 = localBLEDevice.getBleDevId();

            } else if (deviceInfo != null) {
                bleDevIdLast2 = deviceInfo.getBleInfo().getBleDevId();
            } else {
                uSDKLogger.w("updateRouterSSID bleDevId is null last challenge so give emtpy string!");
                bleDevIdLast2 = "";
            }
        }
        if (StringUtil.isNullOrBlank(protocol)) {
            uSDKLogger.d("updateRouterSSID mSDKDeviceBleEventInfo.getProtocol() is null");
            if (localBLEDevice != null) {
                protocolLast3 = localBLEDevice.getProtocolName();

            } else if (deviceInfo != null) {
                protocolLast3 = deviceInfo.getBleInfo().getProtocol() == null ? ProtocolType.BLE_CAE_DEV_EPP_SAFE.name() : deviceInfo.getBleInfo().getProtocol().name();
            } else {
                uSDKLogger.w("updateRouterSSID protocol is null last challenge so give BLE_CAE_DEV_EPP_SAFE!");
                protocolLast3 = ProtocolType.BLE_CAE_DEV_EPP_SAFE.name();
            }
        }

        final String cfgVerLast = cfgVerLast1;
        final String bleDevIdLast = bleDevIdLast2;
        final String protocolLast = protocolLast3;

        // The update runs off the caller's thread, so this method returns before configuration
        // starts. Results arrive only through the registered callback or the timer.
        uSDKAsyncTask.execute(() -> {
            updateRouterSsid(routerInfo, cfgVerLast, bleDevIdLast, protocolLast);
        });
    }

    public void writeAttribute(WriteCommand command, ICallback<Void> callback) {
        if (command == null) {
            uSDKLogger.e("writeAttribute param is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (command.isInValid()) {
            uSDKLogger.e("writeAttribute param is invalid, devId[%s], [%s].", getDeviceId(), command);
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        AbsControlDevice communicationChannel = getControlDevice(command.getCommunicationChannel());
        doWriteAttribute(communicationChannel,
                command.getName(),
                command.getValue(),
                (int) command.getTimeoutInterval(),
                command.getTrace(),
                callback);
    }

    public final uSDKErrorConst checkCloudChannel() {
        CloudDevice cloudDevice = this.cloudDevice;
        // A local channel with no cloud channel means the device is not bound. Having neither
        // channel is an internal error.
        if (localDevice != null && cloudDevice == null) {
            return uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND;
        }
        if (cloudDevice == null) {
            return uSDKErrorConst.ERR_INTERNAL;
        }
        return uSDKErrorConst.RET_USDK_OK;
    }

    public static void accessDispatchEvent(uSDKDevice device, String value, int code) {
        device.handleBleError(value, code);
    }

    public final void makeLocalDevice(DeviceBaseInfo2 deviceBaseInfo) {
        if (deviceBaseInfo == null) {
            checkDelLocal(localDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
        } else {
            // A true merge means the existing local device was updated in place, so no new
            // instance, channel switch or notification follows.
            if (updateControlDevice(localDevice, deviceBaseInfo)) {  //只更新
                uSDKLogger.d("makeLocalDevice<%s> device done merge situation", getDeviceId());
                return;
            }

            //重新创建
            final LocalDevice localDevice = new LocalDevice(getDeviceId(), deviceBaseInfo.getDeviceTmpIdValue(),
                    DeviceBaseInfo2.getUplusId(deviceBaseInfo), getParentDevId());
            // The field is assigned before setCurrentChannel and the state updates so that they
            // see the new instance.
            this.localDevice = localDevice;


            setCurrentChannel(localDevice);

            // Marked online before updateOnlineState so the computed state includes this channel.
            localDevice.setOnline(1);

            updateMeshGateway();
            updateOnlineState();
            notifyBaseInfoChanged();

            ModuleOtaUpgrader upgrader = callbackBridge;
            if (upgrader != null) {
                // The upgrader is pointed at the new instance, because the previous one is no
                // longer held.
                upgrader.setListener(localDevice);
            }
        }
    }

    public final void disconnectCloud(ICallback<Void> callback) {
        initFotaOverride();
        // Callbacks go through a proxy created by CallbackCaller.
        ICallback proxyCallback = (ICallback) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        // If no BLE FOTA controller exists, the callback is not invoked.
        if (bleOtaState != null) {
            bleOtaState.cancelUpgrade(proxyCallback);
        }
    }

    public static boolean accessIsNetTypeAvailable(uSDKDevice device, uSDKDeviceNetTypeConst netType) {
        return device.isNetTypeContain(netType);
    }

    public void QCConnect(QCConnectInfo qcConnectInfo, ICallback callback) {
        // A null info is reported through the callback, so the callback itself must not be null.
        if (qcConnectInfo == null) {
            uSDKError e = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            e.setFailureReason("qcconnect param info is null!");
            callback.onFailure(e);
            return;
        }
        // The trace node is recorded before the connect starts, using the state before the
        // connect.
        traceNode2 = TraceFactory.getSingleInstance().qcConnectSR(getDeviceId(), getTraceId(),
                getDeviceControlState().getName(), getRssi(), qcConnectInfo.isGetAllProperty(),
                qcConnectInfo.getQCFlowType());
        qcConnect(callback, qcConnectInfo.isGetAllProperty());
    }

    public static int accessConvertCode(uSDKDevice device, int code) {
        // The offline reason of a link: the declared offline is reason 2, as setOfflineReason reads it back.
        return code == ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId() ? 2 : code;
    }

    public final DeviceAttribute getAttribute(String name) {
        // A pending written attribute takes precedence over one confirmed by cloud reports.
        DeviceAttribute writeAttribute = getWriteAttribute(name);
        return writeAttribute == null ? getOpAttribute(name) : writeAttribute;
    }

    public final void setCurrentChannel(AbsControlDevice currentChannel) {
        if (currentChannel == null) {
            return;
        }

        AbsControlDevice oldChannel = topControlDevice;
        // A channel of a different class than the current one is only attached. The current
        // channel and net type stay unchanged.
        if (oldChannel != null && !oldChannel.getClass().equals(currentChannel.getClass())) {
            //当前通道存在且类型不同
            attachControlDevice(currentChannel);
            return;
        }

        // The same instance again is a no-op and does not re-register anything.
        if (topControlDevice == currentChannel) {
            return;
        }

        topControlDevice = currentChannel;

        refreshNetType();

        List<AbsControlDevice> controlDeviceList = getControlDevices();
        if (!ListUtil.isNullOrBlank(controlDeviceList)) {
            //初次记录，进行监听注册
            if (controlDeviceList.size() == 1) {
                DeviceInfoChangeHandler.startMonitoring(bleTask);
            }

        }

        attachControlDevice(currentChannel);
    }

    public static void accessNotifyCallback(uSDKDevice device, IuSDKCallback callback, uSDKErrorConst errorConst) {
        device.callbackWithCode(callback, errorConst);
    }

    public final void makeCloudDevice(DeviceBaseInfo2 deviceBaseInfo) {
        // A null info destroys the existing cloud device, if any, and returns.
        if (deviceBaseInfo == null) {
            uSDKLogger.d("makeCloudDevice<%s> to null", getDeviceId());
            CloudDevice oldCloudDevice = cloudDevice;
            if (oldCloudDevice != null) {
                destroyControlDevice(oldCloudDevice);
            }
            return;
        }
        // After a merge only the cloud info is refreshed; listeners stay on the existing instance.
        if (updateControlDevice(cloudDevice, deviceBaseInfo)) {
            tryGetCloudDeviceState();
            uSDKLogger.d("makeCloudDevice<%s> device done merge situation", getDeviceId());
            return;
        }


        final DeviceSdkFacade cloudUser = uSDKDeviceManager.getSingleInstance().getCloudUser();
        // Without a facade no cloud device is created and the caller is not told.
        if (cloudUser == null) {
            uSDKLogger.e("updateControlDevice create cloud device with null user");
            return;
        }
        final CloudDevice cloudDevice = cloudUser.register(getDeviceId(), deviceBaseInfo.getDeviceTmpIdValue(),
                DeviceBaseInfo2.getUplusId(deviceBaseInfo), getParentDevId(),
                uSDKDeviceManager.getSingleInstance().getMeshHandler());
        this.cloudDevice = cloudDevice;

        tryGetCloudDeviceState();

        setCurrentChannel(this.cloudDevice);

        Integer onlineState = deviceBaseInfo.getOnline();
        // The online value is applied only when the info carries one; otherwise the device keeps
        // its default.
        if (onlineState != null) {
            cloudDevice.setOnline(onlineState);
        }
        updateOnlineState();
        notifyBaseInfoChanged();
        checkModuleOta();

        // Listeners are set after the created and changed notifications have been sent.
        cloudDevice.setFotaListener(this::onFotaStatusChanged);

        cloudDevice.setFotaObserver(this::dispatchFotaStatus);
        cloudDevice.setDeviceListener(umeshPairCallback);
        cloudDevice.setEventListener(this::onPlcSlaveDeviceBind);
    }

    public static void accessOnControlDeviceError(uSDKDevice device, AbsControlDevice controlDevice, uSDKError error) {
        device.onControlResult(controlDevice, error);
    }

    public final boolean updateStatusList(List<DeviceAlarm> statusList) {
        // With no stored alarms there is nothing to compare ids against, so the new list is always
        // taken.
        if (ListUtil.isNullOrBlank(alarmList)) {
            rebuildChildDevices(statusList);
            return true;
        }

        // The id and time filter applies only to mesh sub devices; other devices rebuild on every
        // call.
        if (!isMeshSubDevice()) {
            rebuildChildDevices(statusList);
            return true;
        }

        //如果当前要更新的列表为空的情况
        if (ListUtil.isNullOrBlank(statusList)) {
            alarmList.clear();
            return true;
        }

        long oldUniqueId = getFirstUniqueId(alarmList);
        long newUniqueId = getFirstUniqueId(statusList);

        long oldTime = getFirstTimestamp(alarmList);
        long newTime = getFirstTimestamp(statusList);

        //30s内的更新只在id差值符合条件时才处理
        if ((newTime - oldTime) < TIMEOUT_THIRTY_SECONDS) {
            if (newUniqueId > oldUniqueId && ((newUniqueId - oldUniqueId) < 128)) {
                rebuildChildDevices(statusList);
                return true;
            } else if (newUniqueId < oldUniqueId && ((oldUniqueId - newUniqueId) > 128)) {
                rebuildChildDevices(statusList);
                return true;
            }

            return false;
        } else {
            rebuildChildDevices(statusList);
            return true;
        }

    }

    public static boolean accessCheckControlDevice(uSDKDevice device, AbsControlDevice controlDevice) {
        return device.isAvailable(controlDevice);
    }

    public final boolean isVersionMismatch(String devVer) {
        // An empty version never counts as a mismatch. A missing device info, or an empty stored
        // version, always does.
        if (TextUtils.isEmpty(devVer)) {
            return false;
        }
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return true;
        }
        String orignDevVer = deviceInfo.getCloudInfo().getDevVer();
        return !(!TextUtils.isEmpty(orignDevVer) && orignDevVer.equals(devVer));
    }

    public static void accessExecOperation(uSDKDevice device, AbsControlDevice controlDevice,
                                           uSDKOperationCommand command, IOperationCallback callback) {
        device.executeOperation(controlDevice, command, callback);
    }

    public static void accessFailCallback(uSDKDevice device, ICallback callback, uSDKError error) {
        device.callbackWithError(callback, error);
    }

    public static SessionState setBleConnectInfo(uSDKDevice device, SessionState connectInfo) {
        device.mBleConnectInfo = connectInfo;
        return connectInfo;
    }

    public uSDKDeviceNetTypeConst parseNetType(String channel) {
        if ("local".equals(channel)) {
            return uSDKDeviceNetTypeConst.NET_LOCAL;
        }
        if ("cloud".equals(channel)) {
            return uSDKDeviceNetTypeConst.NET_REMOTE;
        }
        if ("ble".equals(channel)) {
            return uSDKDeviceNetTypeConst.NET_BLE;
        }
        if ("talnerix".equals(channel)) {
            return uSDKDeviceNetTypeConst.NET_TALNERIX;
        }
        // Null or unknown channel names map to the remote net type.
        return uSDKDeviceNetTypeConst.NET_REMOTE;
    }

    public static FOTAInfo setFotaInfo(uSDKDevice device, FOTAInfo info) {
        device.fotaInfo = info;
        return info;
    }

    public static void accessApplyState(uSDKDevice device, boolean flag) {
        device.applyState(flag);
    }

    public static void setRouterUpdating(uSDKDevice device, boolean updating) {
        device.applyState(updating);
    }

    /**
     * Marks the BLE channel as updating the router SSID; while marked it is not destroyed as a dead
     * control device.
     */
    public final void applyState(boolean updating) {
        LocalBLEDevice ble = bleDevice;
        if (ble != null) {
            ble.setUpdatingRouter(updating);
        }
    }

    public void removeUMeshPair(uSDKUMeshPairDeviceInfo info, ICallback<Void> callback) {
        // A null info or empty MAC fails with an invalid parameter error, before the SDK start
        // check.
        if (info != null && !TextUtils.isEmpty(info.getMac())) {
            if (!uSDKManager.getSingleInstance().isStarted()) {
                uSDKLogger.e("[removeUMeshPair] error, uSDK don't start!");
                CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
                return;
            }
            CloudDevice cloudDevice = this.cloudDevice;
            if (cloudDevice == null) {
                uSDKLogger.d("removeUMeshPair: cloud channel not found!!");
                uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
                error.setFailureReason("cloud channel not found!");
                CallbackCaller.failure(callback, error);
                return;
            }
            DeviceStatus status = cloudDevice.getStatus();
            // Only ready or connected cloud devices accept pair removal.
            if (status != DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_CONNECTED) {
                uSDKLogger.d("removeUMeshPair error, device status is incorrect, devId[%s], Status[%s]!", getDeviceId(),
                        status);
                CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
                return;
            }
            String deviceId = info.getDeviceId();
            // A missing device id is sent as an empty string; the MAC is required.
            cloudDevice.removeUMeshPair(TextUtils.isEmpty(deviceId) ? "" : deviceId, info.getMac(), callback);
            return;
        }
        uSDKLogger.e("[removeUMeshPair] error, remove pair param error!");
        CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
    }

    public static void accessHandleError(uSDKDevice device, uSDKError error) {
        device.reportError(error);
    }

    public static uSDKDeviceOnlineStateV2 setOnlineStateV2(uSDKDevice device, uSDKDeviceOnlineStateV2 onlineState) {
        device.onlineStateV2 = onlineState;
        return onlineState;
    }

    public static void accessApplyFotaChannel(uSDKDevice device, FOTAChannel channel) {
        device.initFotaChannel(channel);
    }
    public String extraData;

    public static uSDKUMeshPairStateAndList convertPairStateAndList(uSDKDevice device, UmeshPairStateAndListContent content) {
        return device.toPairStateAndList(content);
    }

    /**
     * Returns the first non-empty attrSn. Null and blank entries are skipped, and null is returned
     * when none is found.
     */
    public final String findFirstAttrSn(List<DeviceAttribute> attrs) {
        if (ListUtil.isNullOrBlank(attrs)) {
            return null;
        }

        for (DeviceAttribute attr : attrs) {
            if (attr != null && !TextUtils.isEmpty(attr.getAttrSn())) {
                return attr.getAttrSn();
            }
        }

        return null;
    }

    public void subscribeMesh2(ICallback<Void> callback) {
        BleMeshDevice meshDevice = bleMeshDevice;
        if (meshDevice != null) {
            uSDKLogger.i("SubscribeMesh<%s> with needProperty = <%s> type %s",
                    getDeviceId(),
                    needProperty.get(),
                    meshDevice.getDeviceType2());
            // The subscribe result is ignored.
            meshDevice.connectDevice(needProperty.get(), code -> {});

            BindInfoBase bindInfoBase = uSDKDeviceManager.getSingleInstance().getMeshHandler();
            if (bindInfoBase != null) {
                bindInfoBase.connectMesh(meshDevice.getDevId());
            } else {
                uSDKLogger.d("SubscribeMesh<%s> but BleMeshHandler is null", getDeviceId());
            }
        } else {
            uSDKLogger.i("LocaMeshEDevice[%s] is null, so SubscribeBLE return.", getDeviceId());
        }

        // The callback always reports success, and an adjust is always scheduled, even when there
        // is no mesh device.
        CallbackCaller.success(callback, null);

        scheduleStateAdjust();
    }

    public static uSDKDevice createDevice(String type, String name , String mac, String ip){
        return new uSDKDevice(type,name,mac,ip,false);
    }

    public void addSubDevice(String key, uSDKDevice value) {
        Map<String, uSDKDevice> devices = subDevices;
        // Without a sub-device map the device is dropped with only an error log.
        if (devices == null) {
            uSDKLogger.e("add sub device<%s> error", getDeviceId());
            return;
        }
        // Listeners hear about the sub-device list only when a new key is added. Replacing the
        // device under an existing key sends no notification.
        uSDKDevice existDevice = devices.put(key, value);
        if (existDevice == null) {
            BusinessNotifier.getInstance().notifySubDevListChange(this, getSubDeviceList());
        }
    }

    public final void makeLocalGateway(DeviceBaseInfo2 param) {
        LocalGatewayDevice gateway = bleGattDevice;
        // A null param means the gateway is gone, so any existing gateway control device is
        // destroyed.
        if (param == null) {
            if (gateway != null) {
                destroyControlDevice(gateway);
            }
            return;
        }

        // When isWorthNotifying holds, the current gateway is kept and no new one is built.
        if (updateControlDevice(gateway, param)) {
            uSDKLogger.d("makeLocalGateway<%s> device done merge situation", this.getDeviceId());
            return;
        }

        // An empty wx uid from the param falls back to the uplus id.
        bleGattDevice = new LocalGatewayDevice(DeviceBaseInfo2.getDevId(param),
                DeviceBaseInfo2.getBleDevId(param),
                param.getDeviceTmpIdValue(),
                TextUtils.isEmpty(DeviceBaseInfo2.getUplusId(param)) ? getUplusId() : DeviceBaseInfo2.getUplusId(param),
                null,
                DeviceBaseInfo2.getMeshElementAddress(param),
                uSDKDeviceManager.getSingleInstance().getMeshHandler());
        attachControlDevice(bleGattDevice);
    }

    public final void disconnectKeepConnection(AbsControlDevice control) {
        if (control == null) {
            return;
        }

        // Only control devices that keep their connection are disconnected. The outcome is only
        // logged.
        if (!control.isConnected()) {
            return;
        }

        control.disconnect(new SimpleCallbackWrapper(rc -> {
            if (rc != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("self disConnect keepConnection device<%s> return %d", this.getDeviceId(), rc.getErrorId());
            } else {
                uSDKLogger.d("self disConnect keepConnection device<%s> return %d", this.getDeviceId(), rc.getErrorId());
            }
        }));
    }

    public final void rebuildChildDevices(List<DeviceAlarm> alarms) {
        // The list is cleared first, so a null argument leaves it empty. Null alarms are skipped
        // and copies are stored. If copying throws, the alarms copied so far stay and the rest are
        // dropped.
        alarmList.clear();
        if (alarms != null) {
            try {
                for (DeviceAlarm alarm : alarms) {
                    if (alarm == null) {
                        continue;
                    }
                    alarmList.add(copyAlarm(alarm));
                }
            } catch (Exception e) {
            }
        }
    }

    public final boolean checkDelLocal(AbsControlDevice control, uSDKDeviceNetTypeConst netType) {
        if (control == null) {
            return false;
        }
        boolean catchStopSearch = isStopSearchOffline();
        resetIfOffline();
        // a connected BLE fat scale is never removed here
        if (DeviceChannel.isBleFatScale(getChannel()) && control.isConnected()) {
            uSDKLogger.w("checkDelLocal device<%s> type<%s> channel<%d> isConnected<%s>", getDeviceId(), control.getDeviceType2(),
                    new Object[]{Integer.valueOf(getChannel()), Boolean.valueOf(control.isConnected())});
            return true;
        }
        Object[] logArgs = new Object[4];
        DeviceStatus status = control.getStatus();
        boolean bleDelete = isBleConnecting(control, netType);
        String deviceId = getDeviceId();
        String typeName = control.getDeviceType2();
        logArgs[0] = status.getValue();
        logArgs[1] = catchStopSearch;
        logArgs[2] = isCared();
        logArgs[3] = bleDelete;
        uSDKLogger.w("checkDelLocal device<%s> type<%s> deviceStatus<%s> catchStopSearch<%b> isCare<%b> isBleDelete<%b>",
                deviceId, typeName, logArgs);
        if (status == DeviceStatus.STATUS_OFFLINE || catchStopSearch || status == DeviceStatus.STATUS_UNCONNECT || !isCared() || bleDelete) {
            // sub devices are searched by their parent's id
            String searchId = getDeviceId();
            uSDKDeviceInfo parentDevice = getParentDevice();
            if (parentDevice != null) {
                searchId = parentDevice.getDeviceId();
            }
            // Only NET_LOCAL and NET_BLE are looked up in the search results. Any other net type
            // yields null, so once the delete condition holds its control device is always
            // destroyed.
            if ((netType == uSDKDeviceNetTypeConst.NET_LOCAL ? SearchManager.getInstance().getNetWorkDevice(searchId)
                    : netType == uSDKDeviceNetTypeConst.NET_BLE ? SearchManager.getInstance().getBleDevice(searchId)
                    : null) == null) {
                destroyControlDevice(control);
                LocalBLEDevice ble = bleDevice;
                // A BLE device that is still in a control state other than NONE is destroyed
                // without scheduling an adjust. The method still returns true.
                if (ble == control && netType == uSDKDeviceNetTypeConst.NET_BLE && ble.getControlState() != DeviceControlState.NONE) {
                    uSDKLogger.d("don not adjust<%s> and controlState is<%s>", bleDevice.getDevId(), bleDevice.getControlState());
                    return true;
                }
                scheduleStateAdjust();
                return true;
            }
            // The device is still found by the search, so the control device is kept and false is
            // returned.
            uSDKLogger.w("checkDelLocal device<%s> type<%s> deviceInfo exist", getDeviceId(), control.getDeviceType2(), new Object[0]);
        }
        return false;
    }

    public final boolean isConnectedOrReady(AbsControlDevice control) {
        // A missing channel (null) is neither, as isAvailable returns false for null.
        return control != null && (control.getStatus() == DeviceStatus.STATUS_CONNECTED || control.getStatus() == DeviceStatus.STATUS_READY);
    }

    public final void onFotaStatusChanged(FOTAStatusInfo fotaStatusInfo) {
        FotaController controller = bleOtaState;
        if (controller != null) {
            // This check holds the same monitor as the synchronized initFotaOverride, so it does
            // not interleave with the controller being set up.
            synchronized (this) {
                if (handleFotaStatus(controller, fotaStatusInfo)) {
                    uSDKLogger.w("Fota status info has invoked but override by cloud!");
                    return;
                }
            }
        }

        // An upgrade status of 0 clears the stored fotaInfo before listeners are told.
        if (fotaStatusInfo != null && fotaStatusInfo.getUpgradeStatus() == 0) {
            this.fotaInfo = null;
        }

        // Listeners are called on a worker, not on the thread that reported the status.
        runOnWorker(() -> listenerManager.onBoardFOTAStatusChange(this, fotaStatusInfo));
    }

    public final void fetchFotaStatusWithRetry(ICallback<FOTAStatusInfo> callback) {
        fetchBoardFOTAStatus(5, new ICallback<FOTAStatusInfo>() {
            @Override
            public void onSuccess(FOTAStatusInfo data) {
                // a timeout on the board falls back to the WIFI channel
                if (data != null && data.getUpgradeErrorInfo() != null && data.getUpgradeErrorInfo().getCode() == -6) {
                    uSDKLogger.d("Device<%s> FOTA fetchBoardFOTAStatus fail with timeout", getDeviceId());
                    accessApplyFotaChannel(uSDKDevice.this, FOTAChannel.WIFI);
                    bleOtaTask.queryStatus(callback);
                } else {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("Device<%s> FOTA fetchBoardFOTAStatus error:%s", getDeviceId(), error);
                callback.onFailure(error);
            }
        });
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        // An adjust is scheduled only when the flag actually changes.
        if (this.autoReconnect == pendingRefresh) {
            return;
        }

        this.autoReconnect = pendingRefresh;

        scheduleStateAdjust();
    }

    public final void uploadStateCode2(int stateCode) {
        // The state code is sent as its decimal string. Both success and error are only logged.
        HttpRequestManager.getInstance().uploadStateCode(getDeviceId(), "" + stateCode, "", new IResponseCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response.isSuccess()) {
                    uSDKLogger.d("uploadStateCode deviceId<%s> stateCode<%d> sucess", getDeviceId(), stateCode);
                } else {
                    uSDKLogger.e("uploadStateCode deviceId<%s> stateCode<%d> error<%s>", getDeviceId(), stateCode, response.toString());
                }
            }

            @Override
            public void onError(Exception e) {
                uSDKLogger.e("uploadStateCode deviceId<%s> stateCode<%d> error<%s>", getDeviceId(), stateCode, e.toString());
            }
        });
    }

    public final void handleRouterSsidTimeout(ErrorConst errorConst) {
        RouterSsidUpdateDispatcher dispatcher = callbackRegistry;
        if (dispatcher == null) {
            return;
        }

        // With no pending router SSID callbacks, nothing is traced, failed or reset.
        if (ListUtil.isNullOrBlank(RouterSsidUpdateDispatcher.getCallbacks(dispatcher))) {
            return;
        }

        uSDKLogger.w("updateRouterSSIDTimeout");
        TraceFactory.getSingleInstance().updateRouterSSIDSS(getDeviceId(),
                errorConst.getErrorId(),
                getTraceId(),
                traceNode);
        // Pending callbacks are failed before the reconnect timer is cancelled and the net type is
        // refreshed.
        RouterSsidUpdateDispatcher.dispatchFailure(dispatcher, errorConst.toError());
        cancelReconnectTimer();
        refreshNetType();
    }

    public final synchronized void initFotaOverride() {
        if (bleOtaState != null) {
            return;
        }

        LocalBLEDevice ble = bleDevice;
        // When both BLE and mesh devices exist, the BLE one drives OTA. bleOtaState is created at
        // most once, since an existing controller returns early.
        if (ble != null && bleMeshDevice != null) {
            bleOtaState = new BleOtaManager(bleDevice);
        } else if (ble != null) {
            bleOtaState = new BleOtaManager(bleDevice);
        } else if (bleMeshDevice != null) {
            bleOtaState = new BleOtaHandler(bleMeshDevice);
        }
    }

    public void setKeepConnection(boolean need) {
        // The flag is kept on this device and also pushed to the BLE control device when one
        // exists.
        busy.set(need);
        LocalBLEDevice ble = bleDevice;
        if (ble != null) {
            ble.setQcNeedCare2(need);
        }
    }

    public final void setStateCode(int stateCode) {
        // The state code is stored in failCount.
        this.failCount = stateCode;
    }

    public void queryDetail(final ICallback<WifiEnhanceStatus> callback) {
        WifiEnhanceController controller = new WifiEnhanceController(this);
        controller.query(callback);
    }

    public void updateControlDevice(DeviceBaseInfo2 info, uSDKDeviceNetTypeConst netType) {
        uSDKLogger.d("updateControlDevice<%s> net type<%s> hashCode<%d> info<%s> ", getDeviceId(), netType.getValue(),
                new Object[]{Integer.valueOf(hashCode()), info});
        // The control device is applied later through bleMeshHolder, not on the caller's thread.
        bleMeshHolder.dispatchTagged(() -> doUpdateControlDevice(info, netType), "updateControlDevice");
    }

    public void removeLocalGateway(LocalDevice localDevice) {
        uSDKLogger.d("gateway device<%s> remove localGateway<%s>", getDeviceId(), localDevice.getDevId(), new Object[0]);

        LocalGatewayDevice gateway = bleGattDevice;
        if (gateway == null) {
            uSDKLogger.d("gateway device<%s> remove localGateway<%s> but i no gateway device find", getDeviceId(),
                    localDevice.getDevId(), new Object[0]);
            return;
        }

        gateway.removeLocalGateway(localDevice);

        // A group keeps its gateway control device even when no best gateway is left.
        if(!isGroup() && gateway.findBestGateway() == null){
            destroyControlDevice(gateway);
        }
    }

    @Deprecated
    public void getDeviceBindInfo(final String token, final int timeout, final IuSDKGetDeviceBindInfoCallback callback) {
        getDeviceBindInfo(token, timeout, null, callback);
    }

    @Deprecated
    public void getDeviceBindInfo(final String token, final int timeout, TraceNode parent, final IuSDKGetDeviceBindInfoCallback callback) {
        final TraceNode bindInfoSR = TraceFactory.getSingleInstance().getDeviceBindInfoSR(getDeviceId(), getSecurityVersion(),token,timeout, parent);
        new uSDKAsyncTask<Void, Void, CommonResult<String>>() {
            @Override
            public CommonResult<String> doInBackground(Void... voids) {
                CommonResult<String> result = null;
                // Only timeouts from 20 to 120 inclusive reach the request. A value of 10, for
                // example, fails with ERR_USDK_INVALID_PARAM and the reason "timeout = 10".
                if (timeout < 20 || timeout > 120) {
                    result = new CommonResult<>();
                    uSDKError error = (uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
                    error.setFailureReason("timeout = " + timeout);
                    result.setError(error);
                } else {
                    result = getDeviceBindInfo(token, timeout,bindInfoSR);
                }
                return result;
            }

            @Override
            public void onPostExecute(CommonResult<String> result) {
                // The trace is closed with the result before the callback is considered, so it is
                // recorded even when no callback was given.
                TraceFactory.getSingleInstance().getDeviceBindInfoSS(
                        result.getError().getCode(), getDeviceId(), getSecurityVersion(),result.getData(), bindInfoSR);
                if (callback != null) {
                    // The internal error id is mapped to the public uSDKErrorConst handed to the
                    // callback.
                    uSDKErrorConst errorConst = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(result.getError().getCode()));
                    callback.onDeviceBindInfoGet(errorConst, result.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }

        }.execute();
    }

    public final void notifyEventChange(List<DeviceEvent> events) {
        // Events are dispatched through bleMeshHolder rather than handled on the caller's thread.
        bleMeshHolder.dispatchTagged(() -> dispatchDeviceEvents(events), "notifyEventChange");
    }

    public final void addLocalGateway2(LocalDevice localDevice) {
        LocalGatewayDevice gateway = bleGattDevice;
        if (gateway == null) {
            uSDKLogger.d("addLocalGateway to <%s> but is have not a localGatewayDevice");
            return;
        }
        gateway.addLocalGateway(localDevice);
    }

    // a successful result turns into "busy" while the busy local device is the primary one of an offline device
    public final int adjustBusyErrorCode(int code) {
        if (code != ErrorConst.RET_USDK_OK.getErrorId()) {
            return code;
        }
        LocalDevice local = localDevice;
        return local != null && local.isBusy() && local == topControlDevice && deviceStatus == DeviceStatus.STATUS_OFFLINE
                ? uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId() : code;
    }

    // finds the cached written attribute whose value the cloud has reported back
    public final DeviceAttribute getWriteAttribute(String attrSn) {
        uSDKDeviceNetTypeConst netType = getNetType();
        uSDKDeviceNetTypeConst remote = uSDKDeviceNetTypeConst.NET_REMOTE;
        DeviceAttribute found = null;
        if (netType == remote && cloudDevice != null) {
            // The loop walks a snapshot of attrCache. Removing the matched entry from attrCache
            // below therefore does not change the map being iterated.
            Map<String, DeviceAttribute> cached = new ConcurrentHashMap<>(attrCache);
            Map<String, DeviceAttribute> notified = cloudDevice.getAttributes();
            if (!MapUtil.isNullOrBlank(cached) && !MapUtil.isNullOrBlank(notified)) {
                for (Map.Entry<String, DeviceAttribute> entry : cached.entrySet()) {
                    String key = entry.getKey();
                    DeviceAttribute notifyAttr = notified.get(key);
                    if (notifyAttr == null) {
                        uSDKLogger.d("getWriteAttribute <%s> notifyAttr<%s> is null", getDeviceId(), key, new Object[0]);
                        continue;
                    }
                    DeviceAttribute value = entry.getValue();
                    // Only the first cached write whose value equals the reported value is
                    // returned. Map iteration order decides which entry wins when several match.
                    if (StringUtil.equals(notifyAttr.getValue(), value.getValue())) {
                        // The cloud's own attrSn takes precedence. The caller's attrSn is used
                        // only when the reported attribute carries none.
                        value.setAttrSn(!TextUtils.isEmpty(notifyAttr.getAttrSn()) ? notifyAttr.getAttrSn() : attrSn);
                        // A matched write is taken out of the cache so that the next report cannot
                        // match it again.
                        attrCache.remove(value.getName());
                        found = value;
                        break;
                    }
                }
                return found;
            }
            uSDKLogger.d("getWriteAttribute <%s> error", getDeviceId());
            return null;
        }
        uSDKLogger.d("getWriteAttribute <%s> mCloudDevice is null", getDeviceId());
        return null;
    }

    public AbsControlDevice getDeviceByNetType(uSDKDeviceNetTypeConst netType) {
        // A null net type has no control device.
        if (netType == null) {
            return null;
        }

        switch (netType) {
            case NET_BLE:
                return this.bleDevice;
            case NET_LOCAL:
                return this.localDevice;
            case NET_LOCAL_GATEWAY:
                return this.bleGattDevice;
            case NET_LOCAL_HRDP:
                return this.localHrdpDevice;
            case NET_REMOTE:
                return this.cloudDevice;
            case NET_TALNERIX:
                return this.noumenonDevice;
            case NET_MESH:
                return this.bleMeshDevice;
            default:
                return null;
        }
    }

    // a control device is dead once no device of its class is left among the control devices
    public final boolean isDeadDevice(AbsControlDevice control) {
        if (control == null) {
            uSDKLogger.i("try to check is dead to a null abs device");
            return false;
        }
        boolean dead = true;
        // Only an exact class match counts, so an instance of a subclass does not keep the control
        // device alive.
        for (AbsControlDevice device : getControlDevices()) {
            if (device == null || !device.getClass().equals(control.getClass())) {
                continue;
            }
            dead = false;
        }
        if (dead) {
            uSDKLogger.i("device<%s> is dead device type %s", getDeviceId(), control.getClass());
        }
        return dead;
    }

    public final void sendOperation2(AbsControlDevice dev, uSDKOperationCommand command, IOperationCallback callback) {
        dev.executeOperationForResult(command.getOperationName(), command.getArgs(), command.getTrace(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DeviceOperResp.ExtendTLVInfo parsed = DeviceOperResp.parseExtendTlvInfo(data);
                // Unparseable extended TLV data still counts as success, and the caller receives
                // null instead of the raw string.
                if (parsed == null) {
                    uSDKLogger.d("parseExtendTlvInfo failure %s", data);
                    callback.success(null);
                    // Every outcome, success included, is forwarded to accessOnControlDeviceError
                    // together with the control device that handled it.
                    uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, dev, ErrorConst.RET_USDK_OK.toError());
                    return;
                }

                // Success requires a parsed result that is present and empty. A null or non-empty
                // result becomes ERR_USDK_NOT_SUPPORT, with the raw response kept as the failure
                // reason.
                if (parsed.getResult() == null || !parsed.getResult().isEmpty()) {
                    uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
                    error.setFailureReason(data);
                    callback.failure(error);

                    uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, dev, error);
                } else {
                    callback.success(data);
                    uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, dev, ErrorConst.RET_USDK_OK.toError());
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, dev, error);
            }
        });
    }

    public final boolean isAvailable(AbsControlDevice control) {
        return control != null && (DeviceStatus.STATUS_READY == control.getStatus() || DeviceStatus.STATUS_CONNECTED == control.getStatus());
    }

    public final DeviceStatus offlineReasonIntoStatus(DeviceStatus status) {
        Object[] logArgs = new Object[2];
        int offlineReason = getNetValue(getNetType());
        logArgs[0] = getDeviceId();
        logArgs[1] = offlineReason;
        uSDKLogger.d("offlineReasonIntoStatus %s, offLineReason = %d", logArgs);
        // Any non-zero offline reason turns every status except unconnect into offline. For
        // example, reason 3 with STATUS_CONNECTED returns STATUS_OFFLINE, while reason 3 with
        // STATUS_UNCONNECT stays unconnect.
        return offlineReason != 0 && status != DeviceStatus.STATUS_UNCONNECT ? DeviceStatus.STATUS_OFFLINE : status;
    }

    // a cared device reports offline instead of unconnect, any other device only unconnect
    public final DeviceStatus adjustStatusByCare(DeviceStatus status) {
        if (isCared()) {
            if (status == DeviceStatus.STATUS_UNCONNECT) {
                status = DeviceStatus.STATUS_OFFLINE;
            }
        } else {
            DeviceStatus unconnect = DeviceStatus.STATUS_UNCONNECT;
            if (status != unconnect) {
                status = unconnect;
            }
        }
        return status;
    }

    public final OnlyConfigState calculateOnlyConfigState() {
        int upRouter = getUpRouterStatus();
        int wifiOnlineState = getDeviceInfo2().getWifiOnlineState();
        int bleConnected;
        if (getBleStatus() != uSDKDeviceStatusConst.STATUS_CONNECTED
                && getBleStatus() != uSDKDeviceStatusConst.STATUS_READY) {
            bleConnected = 0;
        } else {
            bleConnected = 1;
        }
        OnlyConfigState state;
        // Let A be (upRouter != 1 and callback code != 1004) or wifiOnlineState > 0. When A holds,
        // the result is always unconfigurable. Otherwise a connected or ready BLE link gives
        // configurable, and no BLE link gives nearConfigurable.
        if (upRouter != 1 && getFailCount() != 1004 || wifiOnlineState > 0 || bleConnected != 0) {
            if (upRouter != 1 && getFailCount() != 1004 || wifiOnlineState > 0 || bleConnected == 0) {
                state = OnlyConfigState.unconfigurable;
            } else {
                state = OnlyConfigState.configurable;
            }
        } else {
            state = OnlyConfigState.nearConfigurable;
        }
        uSDKLogger.d("Device<%s> calculateOnlyConfigState upRouter = %d, wifiOnline = %d, stateCode = %d, old = %s, new = %s",
                getDeviceId(), Integer.valueOf(upRouter), Integer.valueOf(wifiOnlineState), Integer.valueOf(getFailCount()), onlyConfigState,
                state);
        return state;
    }

    public final boolean notifyAttributeChange2(Map<String, DeviceAttribute> attrs) {
        if (attrs == null || attrs.isEmpty()) {
            uSDKLogger.i("dev<%s> notifyAttributeChange attr is null", getDeviceId());
            return false;
        }
        // Attributes are dispatched through bleMeshHolder. Null or empty maps return false and
        // dispatch nothing.
        bleMeshHolder.dispatchTagged(() -> notifyAttributeChange(attrs), "notifyAttributeChange");
        return true;
    }

    public final boolean isOnlyNetType(uSDKDeviceNetTypeConst netType) {
        // True only when exactly one control device is present and netType is among this device's
        // net types.
        return getControlDevices().size() == 1 && isNetTypeContain(netType);
    }

    public static final int OFFLINE_TIMEOUT_MS = 600000;

    public AtomicBoolean anyReady;

    /**
     * Answers getAllProperty / getAllAlarm from the TLV shadow cache when it is ready.
     */
    public final boolean tryAbortShadowOperation(AbsControlDevice device, uSDKOperationCommand command, IOperationCallback callback) {
        String operationName = command.getOperationName();
        // Only external getAllProperty calls are answered from the shadow, and only on devices
        // needing property sync. The cached attributes go out as a change notification, then
        // success(null). Returning true tells the caller not to send the command to the device.
        if (device.needsPropertySync() && StringUtil.equals(operationName, "getAllProperty") && !command.isInternal() && isAttributeCacheValid()) {
            uSDKLogger.e("executeOperationWithCommand <%s> %s is abort of tlv shadow attribute ready!", getDeviceId(), operationName, new Object[0]);
            Map<String, DeviceAttribute> dataMap = this.attributeCache2.getAll();
            // An empty or null cache still ends in success(null), just without a notification.
            if (dataMap != null && !dataMap.isEmpty()) {
                HashMap<String, uSDKDeviceAttribute> attributeMap = ListUtil.transform(dataMap, uSDKDeviceAttribute::new);
                BusinessNotifier.getInstance().notifyDevAttrChange(this, new ArrayList(attributeMap.values()));
            }
            callback.success(null);
            return true;
        }
        // Same short cut for getAllAlarm. If conversion throws IllegalArgumentException, the
        // notification is skipped but the callback still succeeds.
        if (device.needsPropertySync() && StringUtil.equals(operationName, "getAllAlarm") && !command.isInternal() && isAlarmCacheValid()) {
            uSDKLogger.e("executeOperationWithCommand <%s> %s is abort of tlv shadow alarm ready!", getDeviceId(), operationName, new Object[0]);
            Map<String, DeviceAlarm> alarmMap = this.alarmCache.getAll();
            if (alarmMap != null && !alarmMap.isEmpty()) {
                try {
                    ArrayList alarms = new ArrayList<>(alarmMap.values());
                    ArrayList convertedAlarms = ListUtil.transform(ListUtil.trim(alarms), uSDKDeviceAlarm::new);
                    BusinessNotifier.getInstance().notifyDevAlarmChange(this, convertedAlarms);
                    // The original notifier gets the untrimmed alarm list, while the business
                    // notifier gets the trimmed, converted one.
                    DeviceStdNotifier.getInstance().notifyDevOriginalAlarmChange(this, alarms);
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
        if (!device.isConnected()) {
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
        device.disconnectLocal(new SimpleCallbackWrapper(ec -> {
            uSDKLogger.d("refreshConnection<%s> self disconnect pass<%s> ret %s", getDeviceId(), device.getConnectType(),
                    new Object[]{ec});
            // After the disconnect, only the BLE channel is removed locally, whatever the result
            // code.
            if (StringUtil.equalsIgnoreNull("ble", device.getConnectType())) {
                checkDelLocal(device, uSDKDeviceNetTypeConst.NET_BLE);
            }
        }));
    }

    public final void dispatchAttributes(List<DeviceAttribute> list, int tlvVersion, String tlvOffset) {
        // The third argument is passed on as the TLV offset.
        mergeAttributes(list, tlvVersion, tlvOffset);
    }

    public final void dispatchAlarms(List<DeviceAlarm> list, int tlvVersion) {
        mergeAlarms(list, tlvVersion);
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
            checkDelLocal(bleDevice, uSDKDeviceNetTypeConst.NET_BLE);
            return;
        }
        LocalBLEDevice ble = bleDevice;
        // An existing BLE device is kept when the incoming devId is empty or equal to its own, or
        // when its BLE status is 1. Otherwise it is released and rebuilt with the new id.
        if (updateControlDevice(ble, baseData)) {
            String devId = ble.getDeviceIdOrNull();
            if (TextUtils.isEmpty(DeviceBaseInfo2.getDevId(baseData)) || Objects.equals(devId, DeviceBaseInfo2.getDevId(baseData)) || ble.getBleStatus2() == 1) {
                uSDKLogger.d("makeBleDevice<%s> device done merge situation", getDeviceId());
                return;
            }
            uSDKLogger.d("makeBleDevice<%s> set deviceId %s", getDeviceId(), DeviceBaseInfo2.getDevId(baseData), new Object[0]);
            ble.release();
        }
        LocalBLEDevice newDevice = new LocalBLEDevice(DeviceBaseInfo2.getDevId(baseData), DeviceBaseInfo2.getBleDevId(baseData),
                baseData.getDeviceTmpIdValue(), getUplusId(), getParentDevId(), false, this::isBound);
        // The new device is stored and made current before the online-state updates, so those
        // updates see it.
        bleDevice = newDevice;
        setCurrentChannel(newDevice);
        newDevice.setOnline(1);
        attachControlDevice(newDevice);
        DeviceCallback created = deviceCallback;
        if (created != null) {
            created.notifyDevice(newDevice);
        }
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
                uSDKDevice.invokeRunOnWorker(uSDKDevice.this,
                        () -> uSDKDevice.listenerRelayOf(uSDKDevice.this).onBLEHistoryData(uSDKDevice.this, code, index, data));
            }

            @Override
            public void onRawFrame(String devId, byte[] data) {
                uSDKDevice.invokeRunOnWorker(uSDKDevice.this,
                        () -> uSDKDevice.listenerRelayOf(uSDKDevice.this).onBLERealTimeData(uSDKDevice.this, data));
            }
        });
        newDevice.setStateListener((BaseConfigurator) this::deactivateCare);
        newDevice.setOtaListenerV2((FotaStatusListener) this::onFotaStatusChanged);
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
                RouterSsidUpdateDispatcher.dispatchProgress(dispatcher, UpdateProgress.UPDATE_PROGRESS_CONNECTING);
                return;
            case 2:
                RouterSsidUpdateDispatcher.dispatchProgress(dispatcher, UpdateProgress.UPDATE_PROGRESS_CONFIGING);
                this.configuring = true;
                return;
            case 3:
                RouterSsidUpdateDispatcher.dispatchProgress(dispatcher, UpdateProgress.UPDATE_PROGRESS_UPDATING);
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
                    RouterSsidUpdateDispatcher.dispatchSuccess(dispatcher);
                    cancelReconnectTimer();
                    resetFaultInformation();
                    updateRouterSsidPassword();
                    reportFaultInformation();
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
        controlDevice.executeOperationForResult(command.getOperationName(), command.getArgs(), command.getTrace(), new ICallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.success(result);
                // Success also forwards RET_USDK_OK so the channel records recovery. The caller's
                // callback runs first in both paths.
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, error);
            }
        });
    }

    public final DeviceStatus resolveStatus(DeviceStatus status) {
        // A device with no live control device is always reported as STATUS_UNCONNECT.
        return ListUtil.isNullOrBlank(getControlDevices()) ? DeviceStatus.STATUS_UNCONNECT : status;
    }

    /**
     * Synchronized so the compare and assign of deviceStatus, and the notifications after it,
     * happen one caller at a time.
     */
    public final synchronized void updateOnlineStatus(DeviceStatus status, int errorCode) {
        if (status == null) {
            return;
        }
        // The status passes through four steps in this order, and each step sees the result of the
        // one before. First the offline reason is folded in, then a device with no bind serials
        // becomes STATUS_UNCONNECT, then the bind condition and the connection state adjust it.
        DeviceStatus newStatus = adjustStatusByCare(bindConditionIntoStatus(resolveStatus(offlineReasonIntoStatus(status))));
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
        int resolvedCode = adjustBusyErrorCode(errorCode);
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
            return TimeUtil.runTime2Timestamp(Long.parseLong(srcList.get(0).getTimestamp()));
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

    public final void doAddLocalGateway(LocalGatewayDevice gateway) {
        bleGattDevice = gateway;
        setCurrentChannel(gateway);
        updateOnlineState();
    }

    public void addLocalGateway(LocalDevice gateway) {
        uSDKLogger.d("addLocalGateway<%s> gateway<%s>", getDeviceId(), gateway.getDevId(), new Object[0]);
        // The gateway is added through the tagged dispatch, after the gateway channel it joins.
        this.bleMeshHolder.dispatchTagged(() -> addLocalGateway2(gateway), "addLocalGateway");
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
                makeNoumenonDevice(baseData);
                break;
            case NET_BLE:
                makeBleDevice(baseData);
                break;
            case NET_MESH:
                makeBleMeshDevice(baseData);
                break;
            case NET_LOCAL_GATEWAY:
                makeLocalGateway(baseData);
                break;
            case NET_LOCAL_HRDP:
                makeLocalHrdp(baseData);
                break;
            default:
                break;
        }
        // An empty uplus id in the data never overwrites the current one.
        if (null != baseData && !TextUtils.isEmpty(DeviceBaseInfo2.getUplusId(baseData))) {
            setUplusId(DeviceBaseInfo2.getUplusId(baseData));
        }
        // compareAndSet lets notifyDeviceAdded run only once while busy2 stays true, even across
        // repeated updates.
        if (!isUnreachable() && this.busy2.compareAndSet(false, true)) {
            notifyDeviceAdded();
        }
        refreshConnectionV2();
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
        // For example, bindTs 1000 and deviceRTS 61000 give 600000 - 60000 = 540000 ms.
        long remainT = TIMEOUT_TEN_MINUTES - (deviceRTS - bindTs);
        uSDKLogger.d("ota tw: bts = %d, remainTime = %d", new Object[]{bindTs, remainT});
        this.onlineTimer = TimeUtil.timer(remainT, TimeUnit.MILLISECONDS, this::restoreOtaStatus);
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
                    uSDKLogger.w("onUpdateFaultInformation updateSSIDPasswordState SDKFaultInformation %s", Integer.valueOf(getFailCount()));
                    RouterSsidUpdateDispatcher dispatcher = this.callbackRegistry;
                    // While router update callbacks are pending, an error goes to them instead of
                    // the stored fault. Code 1004 is ignored, and the error is reported only if an
                    // update is running.
                    if (dispatcher != null && !RouterSsidUpdateDispatcher.getCallbacks(dispatcher).isEmpty()) {
                        if (eventInfo.getStateCode() == 1004) {
                            uSDKLogger.d("onUpdateFaultInformation return: %s", eventInfo.toString());
                            return;
                        }
                        bleEventObservable.addObserver(this);
                        if (isUpdating()) {
                            uSDKLogger.w("%s onUpdateFaultInformation sdkFaultInformation : %s ", getDeviceId(), eventInfo.toString(), new Object[0]);
                            reportError(DeviceBleEvent.getErrorCode(eventInfo.getStateCode()));
                        }
                        return;
                    }
                    // The stored fault is replaced only when the code changes, but the code is
                    // uploaded every time.
                    if (getFailCount() != eventInfo.getStateCode()) {
                        bleEventInfo = eventInfo;
                        uSDKFaultInformation faultInfo = new uSDKFaultInformation();
                        faultInfo.setState(eventInfo.getState());
                        faultInfo.setStateCode(eventInfo.getStateCode());
                        faultInformation = faultInfo;
                        setStateCode(eventInfo.getStateCode());
                        reportFaultInformation();
                        updateOnlyConfigState();
                    }
                    uploadStateCode2(eventInfo.getStateCode());
                } else if (eventInfo.getStateCode() == 1000) {
                    resetFaultInformation();
                    reportFaultInformation();
                    RouterSsidUpdateDispatcher dispatcher = this.callbackRegistry;
                    if (dispatcher != null) {
                        RouterSsidUpdateDispatcher.dispatchSuccess(dispatcher);
                        cancelReconnectTimer();
                        updateRouterSsidPassword();
                    }
                } else {
                    if (getFailCount() != eventInfo.getStateCode()) {
                        bleEventInfo = eventInfo;
                        uSDKFaultInformation faultInfo2 = new uSDKFaultInformation();
                        faultInfo2.setState(eventInfo.getState());
                        faultInfo2.setStateCode(eventInfo.getStateCode());
                        faultInformation = faultInfo2;
                        setStateCode(eventInfo.getStateCode());
                        reportFaultInformation();
                    }
                    uploadStateCode2(eventInfo.getStateCode());
                }
            } else if (isFaultChanged(eventInfo)) {
                resetFaultInformation();
                reportFaultInformation();
            }
        } else if (cloudInfo == null && eventInfo.getState() == 0) {
            resetFaultInformation();
            reportFaultInformation();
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
            uSDKDeviceManager.getSingleInstance().onDeviceNetType(this, netType, type);
        });
    }
    public TraceNode connectTraceNode;

    public final boolean updateControlDevice(AbsControlDevice cd, DeviceBaseInfo2 baseInfo) {
        if(cd == null) {
            return false;
        }

        // The uplusId is pushed only when baseInfo carries a non-empty one that differs from the
        // control device's id. A null id on the control device counts as different.
        if(!TextUtils.isEmpty(DeviceBaseInfo2.getUplusId(baseInfo))) {
            String uplusId = cd.getUplusId();
            if(uplusId == null || !uplusId.equals(DeviceBaseInfo2.getUplusId(baseInfo))) {
                setUplusId(DeviceBaseInfo2.getUplusId(baseInfo));
            }
        }

        Class<?> classType = cd.getClass();
        // Exact class comparison is used, so subclasses of these types fall through unchanged. BLE
        // and local devices are forced online, while a cloud device mirrors baseInfo only when its
        // online value is non-null.
        if(classType == LocalBLEDevice.class || classType == LocalDevice.class) {
            cd.setOnline(1);
        } else if(classType == CloudDevice.class) {
            Integer online = baseInfo.getOnline();
            if(online != null) {
                cd.setOnline(online);
            }
        }
        // This returns true whenever cd is non-null, whether or not anything changed.
        return true;
    }

    public final boolean disconnect2(ISimpleCallback callback) {
        if(!uSDKManager.getSingleInstance().isStarted()) {
            UIPoster.getInstance().post(() -> {
                if(callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return false;
        }

        AbsControlDevice controlDevice = topControlDevice;
        if(controlDevice == null) {
            UIPoster.getInstance().post(() -> {
                uSDKLogger.i("disconnect device<%s> error:AbsControlDevice is null", getDeviceId());
                if(callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        // The empty listener is removed before the keep-alive checks, so it is dropped even when
        // the disconnect is skipped below.
        listenerManager.removeListener(emptyListener);
        if(TextUtils.isEmpty(controlDevice.getUplusId())) {
            uSDKLogger.w("disconnect device<%s> warning: AbsControlDevice uplusId is null", getDeviceId());
        }

        // Any keep-alive user (quick-connect care, busy, scene listeners, app BLE care) stops the
        // disconnect. The caller still gets RET_USDK_OK, but the method returns false.
        if(quickConnectCare.get() > 0 || busy.get() || listenerManager.countSceneServiceListeners() > 0 || appBleNeedCare.get()) {
            uSDKLogger.i("there is no need to disconnect device<%s>, mQuickConnectCare<%s> mQCNeedCare<%s>, listenerManager.getSceneDeviceListenerSize()<%d>, AppBleNeedCare<%s>", getDeviceId(), quickConnectCare.get(), busy.get(), listenerManager.countSceneServiceListeners(), appBleNeedCare.get());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return false;
        }

        // When the uplusId is a known type, there is no hostName and the top device is local, the
        // disconnect is redirected to the cloud channel. If there is no cloud device, the call
        // succeeds without doing anything.
        if(DeviceIdUtils.isKnownType(getUplusId()) && TextUtils.isEmpty(hostName) && controlDevice instanceof LocalDevice) {
            if(cloudDevice != null) {
                controlDevice = cloudDevice;
            } else {
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return true;
            }
        }

        if(isDeadDevice(controlDevice)) {
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return true;
        } else {
            UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
            if(uHomeDeviceInfo != null) {
                QCDeviceInfo qcDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();
                // An authorized device is moved back to the plain controllable state, and the
                // change is notified before the disconnect is scheduled.
                if(qcDeviceInfo.getControlState() == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
                    DeviceControlState controlState = QCDeviceController.toControllable(qcDeviceInfo);
                    DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), uHomeDeviceInfo.getValidDevIdOrMac(), "list_dev", controlState.name(), qcDeviceInfo.getControlState().name(), 2);
                    qcDeviceInfo.setControlState(controlState).notifyInfoChanged();
                    uSDKLogger.d("disConnectPass devId is %s by DeviceControlState is %s", getDeviceId(), (qcDeviceInfo.getControlState()));
                }

                // The lambda needs an effectively final copy, because controlDevice may have been
                // reassigned to cloudDevice above.
                AbsControlDevice finalControlDevice = controlDevice;
                uSDKAsyncTask.execute(() -> {
                   // This is checked when the task runs, not at scheduling, so a device that turns
                   // into a sub-device during the delay is left alone.
                   if(finalControlDevice.isSubDevice()) {
                       uSDKLogger.i("disconnect device<%s> but device is send ble unbind notify so give up", getDeviceId());
                       return;
                   }
                   finalControlDevice.disconnectDevice(callback);
                }, 1L);
            } else {
                // Without UHome device info, disconnectDevice runs synchronously on the caller's
                // thread.
                controlDevice.disconnectDevice(callback);
            }

            uSDKLogger.i("disconnect device<%s> type:%s", getDeviceId(), controlDevice.getDeviceType2(), new Object[0]);
            return true;
        }
    }

    public final void updateRouterSsid(uSDKRouterInfo info, final String protVers, final String bleDevId, final String protocol) {
        BaseDeviceBinder.bindTimedWaiting(this.getUHomeDeviceInfo());
        uSDKLogger.d("updateRouterSSID protVers = %s, bleDevId = %s, protocol = %s", protVers, bleDevId, new Object[]{protocol});
        final LocalBLEDevice bleControlDevice = bleDevice;
        // Without a BLE device, the failure is reported and the reconnect timer is cancelled. No
        // router update is attempted.
        if(bleControlDevice == null) {
            reportErrorToRouter(uSDKErrorConst.ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE.toError(), false);
            this.cancelReconnectTimer();
        } else {
            this.traceNode = TraceFactory.getSingleInstance().updateRouterSSIDSR(getDeviceId(), info.getSSID(), info.getPassword(), info.getBSSID(), info.getTimeoutInterval(), getTraceId(), info.getuTraceNode());
            bleControlDevice.routerSsid = info.getSSID();
            String dataFormat = bleControlDevice.getDefaultModuleId();
            if(StringUtil.isNullOrBlank(dataFormat)) {
                // When the BLE module id is blank, the data format comes from the cloud info.
                dataFormat = this.getDeviceInfo2().getCloudInfo().getDataFormat();
            }
            LocalBleControlService.getInstance().updateRouterSsidPassword(info.getSSID(), info.getPassword(), info.getBSSID(), bleControlDevice.getDevId(), bleDevId, info.getTimeoutInterval(), protocol, protVers, getUplusId(), SDKRuntime.getInstance().getUplugDomain(), SDKRuntime.getInstance().getUplugPort(), SDKRuntime.getInstance().getCountry(), dataFormat, new ICallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    uSDKLogger.d("updateRouterSSIDPassword onSuccess");
                    uSDKDevice.accessApplyState(uSDKDevice.this,true);
                }

                @Override
                public void onFailure(uSDKError error) {
                    // On failure, the error is forwarded first, then reconnect is cancelled and
                    // settings refreshed, and only then is the flag cleared.
                    uSDKDevice.accessHandleError(uSDKDevice.this,error);
                    uSDKDevice.invokeCancelReconnectTimer(uSDKDevice.this);
                    uSDKDevice.this.refreshNetType();
                    uSDKDevice.accessApplyState(uSDKDevice.this,false);
                }
            });
        }
    }

    public final void traceRouterProgress(RouterSsidPasswordEvent event) {
        uSDKLogger.d("callUpdateRouterProgressDiTrace: devId=%s, progress=%d, state=%d", event.getDevId(), event.getProgress(), event.getState());
        // A fresh trace id is generated when the device has none, so every progress event gets an
        // id.
        DITraceFactory.getSingleInstance().diUpdateRouterSSID(Trace.createDITrace(), TextUtils.isEmpty(getTraceId()) ? Trace.newTraceId() : getTraceId(), getDeviceId(), String.valueOf(event.getProgress()), String.valueOf(event.getResult()), String.valueOf(event.getState()), String.valueOf(event.getStateCode()));
    }

    /**
     * 判断是否值得刷新属性和状态
     */
    public final boolean isWorthNotifying(AbsControlDevice newState, AbsControlDevice oldState) {
        // The operands are evaluated left to right and stop at the first true one. oldState is
        // only read if newState is non-null, the device is cared, no same-type control device
        // exists, and no new dead transition was found.
        return newState == null ||
                !(isCared()) ||
                shouldRefreshControlDevice() ||
                (isDeadDevice(newState) && !isDeadDevice(oldState)) ||
                (newState.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal() || oldState.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal());
    }

    public final boolean notifyDeviceChange(AbsControlDevice newState, List<DeviceAlarm> localAlarms) {
        if (newState == null) {
            return false;
        }

        boolean changed = false;
        //判断是否有网络状态变更
        if (deviceStatus != newState.getStatus()) {
            changed = true;
        }

        if (hasNewAlarm(localAlarms, newState.getOperations())) {
            notifyAlarmChange(newState.getOperations());
            changed = true;
            uSDKLogger.d("notifyDeviceChange<%s> alarm change", getDeviceId());
        }

        // This runs even when an earlier check already set changed, so the attributes are always
        // applied.
        if (notifyAttributeChange2(newState.getAttributes())) {
            changed = true;
            uSDKLogger.d("notifyDeviceChange<%s> attr change", getDeviceId());
        }

        return changed;
    }

    public final boolean hasNewAlarm(List<DeviceAlarm> localAlarms, List<DeviceAlarm> newAlarms) {
        // This returns true only when there are no local alarms and newAlarms is non-empty. When
        // local alarms exist, the result is always false.
        if (ListUtil.isNullOrBlank(localAlarms)) {
            return !ListUtil.isNullOrBlank(newAlarms);
        }

        return false;
    }

    public final void refreshConnection(AbsControlDevice controlDevice, boolean changeProperties) {
        // On a connected device, only the properties-loaded flag is reconciled. Switching it to
        // true while STATUS_CONNECTED calls removeFromService, which triggers a fetch of all
        // properties.
        if (controlDevice.isConnected()) {
            if (controlDevice.isPropertiesLoaded() != changeProperties) {
                controlDevice.setPropertiesLoaded(changeProperties);
                if(changeProperties && controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTED){
                    uSDKLogger.d("needProperty from false to true so get all property");
                    controlDevice.removeFromService();
                }
            }
            return;
        }

        // On a device that is not connected, connectDevice carries the flag. Any result other than
        // RET_USDK_OK is reported to BusinessNotifier as a connect error.
        controlDevice.connectDevice(changeProperties, new SimpleCallbackWrapper(ec -> {
            uSDKLogger.d("refreshConnection<%s> self connect pass<%s> ret %s", getDeviceId(), controlDevice.getDeviceType2(), new Object[]{ec});
            if (ec.getErrorId() != ErrorConst.RET_USDK_OK.getErrorId()) {
                BusinessNotifier.getInstance().onConnectError(this, ec);
            }
        }));
    }

    /**
     * The result is 0 when the matching channel device is absent, or for any net type not listed.
     */
    public int getNetValue(uSDKDeviceNetTypeConst netType) {
        int errorNo = 0;
        switch (netType) {
            case NET_LOCAL: {
                if (localDevice != null) {
                    errorNo = localDevice.getErrorNo();
                }
                break;
            }

            case NET_REMOTE: {
                if (cloudDevice != null) {
                    errorNo = cloudDevice.getErrorNo();
                }
                break;
            }

            case NET_TALNERIX: {
                if (noumenonDevice != null) {
                    errorNo = noumenonDevice.getErrorNo();
                }
                break;
            }

            case NET_BLE: {
                if (bleDevice != null) {
                    errorNo = bleDevice.getErrorNo();
                }
                break;
            }
        }
        return errorNo;
    }

    public void setOfflineReason(uSDKDeviceNetTypeConst netType, int reason) {
        switch (netType) {
            case NET_LOCAL: {
                if (localDevice != null) {
                    // Reasons 2 and 8 on the local channel are stored as
                    // ERR_USDK_OFFLINE_DECLARE's id, not as the raw value. The remote channel maps
                    // only 2; noumenon and BLE store the raw reason.
                    if (reason == 2 || reason == 8) {
                        localDevice.setErrorNo(ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId());
                    }else {
                        localDevice.setErrorNo(reason);
                    }
                }
                break;
            }

            case NET_REMOTE: {
                if (cloudDevice != null) {
                    if (reason == 2) {
                        cloudDevice.setErrorNo(ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId());
                    }else {
                        cloudDevice.setErrorNo(reason);
                    }
                }
                break;
            }

            case NET_TALNERIX: {
                if (noumenonDevice != null) {
                    noumenonDevice.setErrorNo(reason);
                }
                break;
            }

            case NET_BLE: {
                if (bleDevice != null) {
                    bleDevice.setErrorNo(reason);
                }
                break;
            }
        }
        boolean isCloudDirectlink = isCloudDirectLink();
        if (offlineReason != reason) {
            uSDKLogger.d("setOffLineReason Device[%s] offline reason[%d] netType[%s] cloudDLink[%s]", getDeviceId(), reason, netType, isCloudDirectlink);
        }
        // A local reason of 8 is written to localDevice above but never becomes offlineReason.
        // Remote reasons and reason 0 always reach the else branch.
        if (netType == uSDKDeviceNetTypeConst.NET_LOCAL && reason == 8) {
            uSDKLogger.d("setOffLineReason Device[%s] local offline reason[%d], so skip", getDeviceId(), reason);
        } else if (netType != uSDKDeviceNetTypeConst.NET_REMOTE && isCloudDirectlink && reason != 0) {
            uSDKLogger.d("setOffLineReason Device[%s] is isCloudDirectLink offline reason[%d], so skip", getDeviceId(), reason);
        } else {
            uSDKLogger.d("setOffLineReason Device[%s] oldReason[%d] newReason[%d]", getDeviceId(), offlineReason, reason);
            offlineReason = reason;
        }
    }

    public final void doExecOperation(AbsControlDevice controlDevice, String deviceSn, List<? extends DeviceArgument> arguments, int timeout, Trace trace, ICallback<Void> callback) {
        if(!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        if(controlDevice == null) {
            uSDKLogger.e("[doExecOperation] Control device is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if(TextUtils.isEmpty(controlDevice.getUplusId())) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        if (failIfSleeping(callback)) return;
        if (isBleMeshUnreachable(controlDevice, callback)) return;
        // Same cap as the write path: min(1500, timeout * 1000L), in milliseconds. The checks
        // above run in a fixed order (started, non-null, uplusId, sleep state, BLE mesh
        // reachability), and the first failure is the only callback.
        new BatchAttributeTask(this, Math.min(1500L, timeout * 1000L), "op:" + getDeviceId(), controlDevice, deviceSn, new ArrayList<DeviceArgument>(arguments), timeout, trace, callback).runNow();
    }

    public void doReadAttribute(AbsControlDevice controlDevice, final String name, int timeout, Trace trace, final ICallback<String> callback) {
        if(!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        if(controlDevice == null) {
            uSDKLogger.e("[doReadAttribute] Control device is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if(TextUtils.isEmpty(controlDevice.getUplusId())) {
            uSDKLogger.e("[doReadAttribute] error, UplusId is null, devId[%s].", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if (failIfSleeping(callback)) {uSDKLogger.e("[doReadAttribute] error, SleepStateInvalid, devId[%s].", getDeviceId());return;}
        if (isBleMeshUnreachable(controlDevice, callback)) {uSDKLogger.e("[doReadAttribute] error, DeviceSubscribeInvalid, devId[%s].", getDeviceId());return;}

        controlDevice.readAttribute(name, timeout, trace, new ICallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallbackCaller.success(callback, data);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, error);
                if(error.sameAs(ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED)){
                    BusinessNotifier.getInstance().onConnectError(uSDKDevice.this, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED);
                }
            }
        });
    }

    /**
     * When the SDK is not started, this method reports ERR_USDK_NOT_SUPPORT rather than
     * ERR_USDK_UNSTARTED, unlike the read and exec paths.
     */
    public final void doWriteAttribute(AbsControlDevice controlDevice, final String name, String value, int timeout, Trace trace, final ICallback<Void> callback) {
        if(!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if(controlDevice == null) {
            uSDKLogger.e("[doWriteAttribute] Control device is null.");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if(TextUtils.isEmpty(controlDevice.getUplusId())) {
            uSDKLogger.e("[doWriteAttribute] error, uplusId is null. devId[%s].", getDeviceId());
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if (failIfSleeping(callback)) { uSDKLogger.e("[doWriteAttribute] error, SleepStateInvalid. devId[%s].", getDeviceId());return;}
        if (isBleMeshUnreachable(controlDevice, callback)) { uSDKLogger.e("[doWriteAttribute] error, DeviceSubscribeInvalid. devId[%s].", getDeviceId());return;}

        // The first argument is capped at 1500 ms. With timeout 5 it is min(1500, 5000) = 1500;
        // with timeout 1 it is 1000; with 0 it is 0. timeout * 1000L is computed as a long, so
        // large timeouts do not overflow int.
        new SingleAttributeTask(this, Math.min(1500L, timeout * 1000L), "write:" + getDeviceId(), trace, name, value, controlDevice, timeout, callback).runNow();
    }

    public final void doOperation(AbsControlDevice controlDevice, uSDKOperationCommand command, final IOperationCallback callback) {
        // callback is invoked without a null check, and this path does no started or null checks,
        // so both arguments must be non-null.
        controlDevice.executeOperationForResult(command.getOperationName(), command.getArgs(), command.getTrace(), new ICallback<String>() {
            @Override
            public void onSuccess(String value) {
                callback.success(value);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.accessOnControlDeviceError(uSDKDevice.this, controlDevice, error);
            }
        });
    }

    public final boolean isBleMeshUnreachable(AbsControlDevice controlDevice, ICallback<?> callback) {
        boolean cared = this.isCared();
        // Only BLE mesh devices that are not cared are rejected, with ERR_USDK_DEVICE_NOT_CONNECT.
        // All other channels pass.
        if (DeviceChannel.isBleMesh(controlDevice.getChannel()) && !cared) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return true;
        }
        return false;
    }

    public final void qcConnect(ICallback<Void> callback, boolean isPropertieLoad) {
        ICallback callback1 = (ICallback)CallbackCaller.makeProxyCallback(callback, ICallback.class);
        if(!uSDKManager.getSingleInstance().isStarted()) {
            callback1.onFailure(ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        LocalBLEDevice bleControlDevice = this.bleDevice;

        if(bleControlDevice == null) {
            uSDKLogger.i("QCConnect device<%s> error: AbsControlDevice is null", this.getDeviceId());
            callback1.onFailure(ErrorConst.ERR_USDK_DEVICE_INVALID.toError());
            return;
        }else if(ListUtil.isNullOrBlank(getControlDevices())){
            uSDKLogger.i("try QCConnect a dead device<%s> so return", this.getDeviceId());
            callback1.onFailure(ErrorConst.ERR_USDK_DEVICE_INVALID.toError());
            return;
        }

        this.needProperty.set(isPropertieLoad);
        uSDKLogger.i("QCConnect device<%s> with needProperty = <%s> type %s", this.getDeviceId(),(this.needProperty.get()), bleControlDevice.getDeviceType2());

        bleControlDevice.setTrace(this.connectTraceNode);
        // Any earlier connect timer is cancelled first, so at most one 30 s timeout is pending per
        // device.
        setKeepConnection(true);
        if(connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = TimeUtil.timer(30,TimeUnit.SECONDS,()->{handleConnectTimeout();});
        // Success goes straight to the original callback before connectDevice runs; the result of
        // connectDevice is discarded. The proxy callback1 is used only for the failure paths above.
        callback.onSuccess(null);
        bleControlDevice.connectDevice(this.needProperty.get(), (ec) -> {
        });
    }

    public final void handleBleQcChange(String channel, boolean success) {
        // Any state change, success or not, cancels the pending connect timeout. The lock keeps
        // connectTimer and qcTimer consistent with qcConnect and handleBleError.
        synchronized (this) {
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer = null;
            }
            // A quick-connect success counts only on the "ble" channel while busy is set. The null
            // check starts the 30 s QC timer once, so repeated successes do not extend it.
            if ("ble".equals(channel) && busy.get() && success) {
                if (qcTimer == null) {
                    TraceFactory.getSingleInstance().qcConnectOK(this.getDeviceId(), this.getTraceId());
                    qcTimer = TimeUtil.timer(30, TimeUnit.SECONDS, this::handleAuthorizeTimeout);
                }
                if (!needProperty.get()) {
                    LocalBLEDevice bleControlDevice = bleDevice;
                    // Outside production test mode (BLE mode 1), the refresh is posted to the BLE
                    // mesh holder after 5 ms, and its exceptions are only logged. Otherwise it runs
                    // inline while the lock is still held.
                    if (bleControlDevice != null && bleControlDevice.getProdTestModeInt() != 1) {
                        uSDKAsyncTask.execute(() -> bleMeshHolder.dispatch(() -> {
                            try {
                                refreshLocalState();
                            } catch (Exception e) {
                                uSDKLogger.d(e.getMessage());
                            }
                        }), 5L, TimeUnit.MILLISECONDS);
                    } else {
                        refreshLocalState();
                    }
                }
            }
        }
    }

    public final void handleBleError(String channel, int errCode) {
        // Error -23019 is ignored. Other BLE errors count only while a QC timer is active, which
        // means a quick-connect success was already seen.
        if ("ble".equals(channel) && errCode != -23019 && qcTimer != null) {
            cancelQcTimer();
            LocalBLEDevice bleControlDevice = bleDevice;
            if (bleControlDevice != null) {
                bleControlDevice.traceAuthResult(this.getDeviceId(), this.getTraceId(), ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.getErrorId());
            }
        }
    }
    public String parentGateway;
    public String gatewayDomain;
    public String gatewayAddress;
    public int gatewayPort;

    /**
     * Fetches bind info once through the best available channel, waiting no longer than the
     * deadline. The result starts as a timeout error, so an expired deadline or an actuator that
     * gives up returns ERR_USDK_TIMEOUT.
     */
    public final CommonResult<String> tryGetDeviceBindInfo(String token, boolean needConfirm, TraceNode node,
                                                           long deadline) {
        uSDKLogger.i("tryGetDeviceBindInfo start");
        CommonResult result = new CommonResult<>();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setError(ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return result;
        }
        result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
        // Example: a deadline 3000 ms from now gives remainTime 3000; zero or less returns the
        // timeout at once without asking any channel.
        long remainTime = deadline - System.currentTimeMillis();
        if (remainTime <= 0L) {
            return result;
        }
        uSDKLogger.i("tryGetDeviceBindInfo remainTime <%d>", Long.valueOf(remainTime));
        LinearActuator actuator = new LinearActuator<>();
        return (CommonResult) actuator.run(() -> {
            ErrorStringCallback callback = (ec, info) -> {
                result.setError(ec.toError());
                result.setData(info);
                actuator.setResult(result);
            };
            if (getNetType() == uSDKDeviceNetTypeConst.NET_TALNERIX) {
                // a noumenon device is asked through a temporary local device built from the search result
                Object[] args = new Object[2];
                UHomeDeviceInfo netWorkDevice = SearchManager.getInstance().getNetWorkDevice(getDeviceId());
                args[0] = getDeviceId();
                args[1] = netWorkDevice;
                uSDKLogger.d("TALNERIX device <%s> getDeviceBindInfo search info %s", args);
                if (netWorkDevice != null) {
                    DeviceInfo deviceInfo = netWorkDevice.getDeviceInfo();
                    LocalDevice bindDevice = new LocalDevice(getDeviceId(), getDeviceTmpId(), getUplusId(),
                            getParentDevId());
                    bindDevice.setSharedPort(deviceInfo.getLocalInfo().getSharedPort());
                    bindDevice.setBusy(deviceInfo.getLocalInfo().isBusy());
                    // This temporary device is released inside its own callback, so it lives only
                    // as long as this one request.
                    bindDevice.queryBindInfo(token, needConfirm, node, (ec, info) -> {
                        result.setError(ec.toError());
                        result.setData(info);
                        if (bindDevice != null) {
                            bindDevice.release();
                        }
                        actuator.setResult(result);
                    });
                } else {
                    uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                    error.setFailureReason("deviceInfo = null");
                    result.setError(error);
                    actuator.setResult(result);
                }
            } else {
                // The field is read once into a local, so a concurrent destroyControlDevice that
                // nulls it cannot break the check-then-call.
                LocalDevice local = localDevice;
                if (local != null) {
                    local.queryBindInfo(token, needConfirm, node, callback);
                } else {
                    // The channel order is the local device first, then the top control device,
                    // then a direct gateway request built from gatewayDomain, gatewayAddress and
                    // gatewayPort.
                    AbsControlDevice top = topControlDevice;
                    if (top == null) {
                        LocalControlService.getInstance().queryBindInfo(gatewayDomain, gatewayAddress, gatewayPort,
                                token, "", null, needConfirm, node, callback);
                    } else {
                        top.queryBindInfo(token, needConfirm, node, callback);
                    }
                }
            }
        }, result, remainTime >= 5000L ? 5200L : remainTime);
    }

    /**
     * Polls tryGetDeviceBindInfo until it succeeds, the bind is canceled for this device, or
     * timeoutSeconds pass. For example, 10 seconds gives a deadline 10000 ms ahead.
     */
    public CommonResult<String> getDeviceBindInfo(String token, int timeoutSeconds, TraceNode node) {
        CommonResult result = new CommonResult<>();
        uSDKError lastError = ErrorConst.RET_USDK_OK.toError();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setError(uSDKErrorConst.ERR_MODULE_UNSTARTED.toError());
            return result;
        }
        if (TextUtils.isEmpty(token)) {
            result.setError(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return result;
        }
        result.setError(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
        // An empty token is rejected above before any trace or retry starts.
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
        TraceNode deviceBindInfoV2CS = TraceFactory.getSingleInstance()
                .getDeviceBindInfoV2CS(getDeviceId(), getSecurityVersion(), node);
        // retry at most once a second until the bind info arrives, the bind is canceled or time runs out
        while (true) {
            // At the deadline, a plain timeout from the last try is replaced by the error of the
            // try before it, if that one failed for another reason. Only when both are timeouts
            // does the caller get ERR_USDK_GET_BINDINFO_TIMEOUT.
            if (deadline - System.currentTimeMillis() < 0L) {
                if (result.getError().sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                    if (!lastError.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                        result.setError(lastError);
                    } else {
                        result.setError(ErrorConst.ERR_USDK_GET_BINDINFO_TIMEOUT.toError());
                    }
                }
                break;
            }
            if (DeviceBindingManager.getInstance().isBindCanceled(getDeviceId())) {
                result.setError(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError());
                break;
            }
            // This saves the previous attempt's error before it is overwritten. It starts as the
            // timeout set above.
            lastError = result.getError();
            // Each try gets the shared deadline, so a single try can never run past the overall
            // timeout.
            result = tryGetDeviceBindInfo(token, false, null, deadline);
            if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                break;
            }
            long remainTime = deadline - System.currentTimeMillis();
            if (remainTime > 0L) {
                // The pause between tries is capped at 1000 ms and never sleeps past the deadline.
                if (remainTime >= 1000L) {
                    remainTime = 1000L;
                }
                SystemClock.sleep(remainTime);
            }
        }
        uSDKLogger.d("CFG&BD", "BD-INF", "getDeviceBindInfo result <%s>, bindinfo<%s>",
                new Object[]{Integer.valueOf(result.getError().getCode()), result.getData()});
        TraceFactory.getSingleInstance()
                .getDeviceBindInfoV2CR(result.getError().getCode(), getDeviceId(), getSecurityVersion(),
                        deviceBindInfoV2CS);
        result.putExtra("node", deviceBindInfoV2CS);
        return result;
    }

    /**
     * Detaches the given control device from whichever slot holds it, releases it, and then
     * refreshes the device's status and top control device. The slot check and release run under
     * the device's lock.
     */
    public final void destroyControlDevice(AbsControlDevice device) {
        if (device == null) {
            uSDKLogger.w("destroy a null AbsControlDevice<%s>", getDeviceId());
            return;
        }
        synchronized (device) {
            if (cloudDevice == device) {
                device.setOnline(0);
                cloudDevice = null;
            } else if (localDevice == device) {
                device.setOnline(0);
                localDevice = null;
            } else if (localHrdpDevice == device) {
                device.setOnline(0);
                localHrdpDevice = null;
            } else if (noumenonDevice != device) {
                // A BLE device is kept, with no release and no status update, while it is
                // activating OTA, has a control state other than NONE, has error code -23019, is
                // virtual and bound, is in production test mode, or is updating its router.
                LocalBLEDevice ble = bleDevice;
                if (ble == device) {
                    if (ble.isOtaInProgress()) {
                        uSDKLogger.d("device<%s> isOtaActivation no destroy", getDeviceId());
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (getDeviceControlState() != DeviceControlState.NONE) {
                        uSDKLogger.d("device<%s> ControlState is<%s> no destroy", device.getDevId(),
                                getDeviceControlState());
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (bleDevice.getErrorNo() == -23019) {
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (bleDevice.isVirtualGroup() && isBound()) {
                        uSDKLogger.d("device<%s> isVirtualDevice no destroy", device.getDevId());
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (bleDevice.isProdTestMode2()) {
                        uSDKLogger.d("device<%s> isProdTestMode no destroy", device.getDevId());
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (bleDevice.isUpdatingRouter()) {
                        uSDKLogger.d("device<%s> updatingRouter no destroy", device.getDevId());
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    device.setOnline(0);
                    bleDevice = null;
                } else if (bleGattDevice == device) {
                    device.setOnline(0);
                    bleGattDevice = null;
                } else {
                    // A device found in no slot is only logged. It is not released and the top
                    // control device is left as it is.
                    if (bleMeshDevice != device) {
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    // Unlike the other slots, the mesh device is released without being set
                    // offline first.
                    bleMeshDevice = null;
                }
            } else {
                device.setOnline(0);
                noumenonDevice = null;
            }
            uSDKLogger.i("destroy device<%s>, type<%s>", device.getDevId(), device.getDeviceType2(), new Object[0]);
            device.release();
        }
        if (device instanceof LocalDevice) {
            updateMeshGateway();
        }
        // Once the last control device is gone, the status becomes offline if the device is cared
        // and unconnect otherwise.
        if (ListUtil.isNullOrBlank(getControlDevices())) {
            releaseHolders();
            updateOnlineStatus(isCared() ? DeviceStatus.STATUS_OFFLINE : DeviceStatus.STATUS_UNCONNECT, 0);
        }
        refreshControlDevice();
    }

    /**
     * With a non-zero bind condition, a device reachable only over BLE, with BLE in control state
     * NONE and outside production test mode, is reported offline instead of ready, connected or
     * connecting. Every other case keeps curStatus.
     */
    public final DeviceStatus bindConditionIntoStatus(DeviceStatus curStatus) {
        if (getSecurityVersion() == 0) {
            return curStatus;
        }
        NoumenonDevice noumenon = noumenonDevice;
        // in case: LocalControl agent for NoumenonDevice, do nothing.
        if (noumenon != null) {
            return curStatus;
        }
        if (cloudDevice == null && noumenon == null) {
            // A local device that is already connected keeps its status, whatever the BLE side
            // reports.
            if (localDevice != null && curStatus != DeviceStatus.STATUS_OFFLINE
                    && curStatus != DeviceStatus.STATUS_UNCONNECT) {
                return curStatus;
            }
            LocalBLEDevice ble = bleDevice;
            if (ble == null) {
                return curStatus;
            }
            if (ble.isProdTestMode2()) {
                return curStatus;
            }
            if (ble.getControlState2() == DeviceControlState.NONE) {
                DeviceStatus offline = DeviceStatus.STATUS_OFFLINE;
                if (curStatus != offline && curStatus != DeviceStatus.STATUS_UNCONNECT) {
                    uSDKLogger.d("bindConditionIntoStatus into device<%s> chance %s to %s", getDeviceId(),
                            curStatus, offline);
                    return offline;
                }
            }
        }
        return curStatus;
    }

    /**
     * Null or empty lists are ignored. Listeners hear about a change only when updateStatusList
     * reports that the stored alarms changed.
     */
    public final void notifyAlarmChange(List<DeviceAlarm> newAlarmList) {
        if (ListUtil.isNullOrBlank(newAlarmList)) {
            return;
        }
        if (updateStatusList(newAlarmList)) {
            try {
                // Business listeners get the whole stored alarm list, while the standard notifier
                // gets only the incoming list.
                ArrayList usdkAlarmList = ListUtil.transform(ListUtil.trim(alarmList), uSDKDeviceAlarm::new);
                BusinessNotifier.getInstance().notifyDevAlarmChange(this, usdkAlarmList);
                DeviceStdNotifier.getInstance().notifyDevOriginalAlarmChange(this, newAlarmList);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final DeviceAlarm copyAlarm(DeviceAlarm src) {
        return new DeviceAlarm(src.getName(), src.getValue(), src.getUniqueId());
    }

    /**
     * Business listeners get only the attributes whose cached value changed. The standard notifier
     * gets the full raw map. Returns false when nothing changed, and then nothing is sent.
     */
    public final boolean notifyAttributeChange(Map<String, DeviceAttribute> rawAttrs) {
        HashMap newAttrs = new HashMap<>();
        if (mergeInAttrMap(new ArrayList(rawAttrs.values()), newAttrs)) {
            HashMap usdkAttrs = ListUtil.transform(newAttrs, uSDKDeviceAttribute::new);
            BusinessNotifier.getInstance().notifyDevAttrChange(this, new ArrayList(usdkAttrs.values()));
            DeviceStdNotifier.getInstance().notifyDevOriginalAttrChange(this, rawAttrs);
            DeviceAttribute latest = getAttribute(findFirstAttrSn(new ArrayList(rawAttrs.values())));
            BusinessNotifier.getInstance()
                    .notifyDevAttrChange(this, new ArrayList(usdkAttrs.values()),
                            latest == null ? "" : latest.getAttrSn(), System.currentTimeMillis());

            // trace: device attribute update business interface
            if (latest != null) {
                DITraceFactory.getSingleInstance()
                        .diOpAttr(Trace.createDITrace(), getDeviceId(), latest.getOpSn(), latest.getAttrSn(),
                                System.currentTimeMillis() - latest.getTimeStamp());
            }
            // Any new attribute data lets the online-state queue continue.
            SerialQueue<uSDKDeviceOnlineStateV2> holder = getOnlineStateHolder();
            if (holder != null) {
                holder.resume();
            }
            return true;
        }
        uSDKLogger.i("dev<%s> notifyAttributeChange mergeInAttrMap attr false", getDeviceId());
        return false;
    }

    /**
     * Merges list into attributeCache and puts each accepted change into update. Null elements and
     * null names are skipped. Returns true whenever update holds an entry, including entries it
     * held before the call.
     */
    public final boolean mergeInAttrMap(List<DeviceAttribute> list, HashMap<String, DeviceAttribute> update) {
        if (list == null || update == null) {
            return false;
        }

        for (DeviceAttribute elem : list) {
            if (elem == null) {
                continue;
            }

            String key = elem.getName();
            if (key == null) {
                continue;
            }

            DeviceAttribute attr = attributeCache.get(key);
            if (uSDKLogger.isDebug() == true) {
                logMergeAttribute(attr, elem);
            }

            if (attr == null) {
                // The cache and update get separate copies, so later edits to the cached attribute
                // cannot change what was reported.
                attributeCache.put(key, copyAttribute(elem));
                update.put(key, copyAttribute(elem));
                continue;
            } else if (isMeshSubDevice()) {
                if (shouldUpdateAttribute(attr, elem)) {
                    attr.setValue(elem.getValue());
                    attr.setUniqueId(elem.getUniqueId());
                    attr.setTimeStamp(elem.getTimeStamp());
                    attr.setAttrSn(elem.getAttrSn());
                    update.put(key, copyAttribute(elem));
                }
                continue;
            }

            if (attr.getValue().equals(elem.getValue()) == false) {
                attr.setValue(elem.getValue());
                attr.setUniqueId(elem.getUniqueId());
                attr.setTimeStamp(elem.getTimeStamp());
                attr.setAttrSn(elem.getAttrSn());
                update.put(key, copyAttribute(elem));
            }
        }

        return (update.isEmpty() == false);
    }

    /**
     * Decides whether an incoming attribute is newer than the cached one. A null side counts as
     * timestamp 0 and id 0. Equal ids are never newer unless the timestamp rule applies.
     */
    public final boolean shouldUpdateAttribute(DeviceAttribute cache, DeviceAttribute in) {
        long ioc = (cache == null) ? 0 : cache.getTimeStamp();
        long iin = (in == null) ? 0 : in.getTimeStamp();

        long oldIndex = (cache == null) ? 0 : cache.getUniqueId();
        long inIndex = (in == null) ? 0 : in.getUniqueId();

        // Without the advanced ability, only a strictly larger unique id counts as newer.
        if (DeviceChannel.isHasAdvAbility(this.getChannel()) == false) {
            return (oldIndex < inIndex);
        } else if (iin - ioc >= TIMEOUT_THIRTY_SECONDS) {
            return true;
        } else if (inIndex > oldIndex) {
            // a small step forward is new, a large one is taken as a wrapped old index
            return ((inIndex - oldIndex) < 128L);
        } else if (inIndex < oldIndex) {
            // A drop of more than 128 counts as the id wrapping past its limit. For example,
            // cached 250 with incoming 5 differs by 245 and is accepted, while cached 10 with
            // incoming 200 steps forward by 190 and is rejected. A gap of exactly 128 is rejected
            // in either direction.
            return ((oldIndex - inIndex) > 128L);
        }

        return false;
    }

    public final DeviceAttribute copyAttribute(DeviceAttribute src) {
        return new DeviceAttribute(src.getName(), src.getValue(),
                src.getUniqueId(), src.getTimeStamp(), src.getAttrSn());
    }

    /**
     * A null callback or a null error is dropped without any call. Failures are delivered on the
     * UI thread.
     */
    public final void callbackWithError(ICallback callback, uSDKError err) {
        if (callback == null) {
            return;
        }
        if (err == null) {
            uSDKLogger.w("callbackWithError with null error object!!,so return with no callback");
            return;
        }
        uSDKLogger.w("callbackWithError error <%s>", err.toString());
        UIPoster.getInstance().post(() -> callback.onFailure(err));
    }

    public final void callbackResultWithError(IuSDKResultCallback callback, uSDKErrorConst err) {
        if (callback == null) {
            return;
        }
        // An OK code is never delivered as a failure.
        if (err == uSDKErrorConst.RET_USDK_OK) {
            uSDKLogger.w("callbackWithError for OK situation!!,so return with no callback");
            return;
        }
        UIPoster.getInstance().post(() -> callback.onFail(err));
    }

    /**
     * The callback is always posted, and the null check runs on the UI thread when the post
     * executes.
     */
    public final void callbackWithCode(IuSDKCallback callback, uSDKErrorConst err) {
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(err);
            }
        });
    }

    /**
     * If no OTA state exists after initFotaOverride, the callback is never invoked.
     */
    public final void requestFotaInfo(ICallback<FOTAInfo> callback) {
        initFotaOverride();
        ICallback proxy = (ICallback) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        if (this.bleOtaState != null) {
            this.bleOtaState.getFotaInfo(proxy);
        }
    }

    public final void setOtaListener(LocalBLEDevice fota) {
        initFotaOverride();
        if (this.bleOtaState != null) {
            this.bleOtaState.setListener(fota);
        }
    }

    /**
     * A control timeout, or code -25001, moves the state with recordState(1) for the cloud device
     * or recordState(2) for BLE. Any other failure returns before scheduleAdjust. Devices that are
     * neither cloud nor BLE are ignored.
     */
    public final void onControlResult(AbsControlDevice device, uSDKError control) {
        if (device == null) {
            return;
        }
        if (device instanceof CloudDevice) {
            if (!control.sameAs(ErrorConst.RET_USDK_OK)) {
                if (!control.sameAs(ErrorConst.ERR_USDK_TIMEOUT) && control.getCode() != -25001) {
                    return;
                }
                recordState(1);
            }
        } else {
            if (!(device instanceof LocalBleDevice)) {
                return;
            }
            if (!control.sameAs(ErrorConst.RET_USDK_OK)) {
                if (!control.sameAs(ErrorConst.ERR_USDK_TIMEOUT) && control.getCode() != -25001) {
                    return;
                }
                recordState(2);
            }
        }
        scheduleStateAdjust();
    }

    public void addEventListener(DeviceEventListener listener) {
        AbsControlDevice top = topControlDevice;
        if (top != null) {
            top.setSecondaryChannel(listener);
        }
    }

    /**
     * This is false when no fault is stored yet. newFault must be non-null.
     */
    public final boolean isFaultChanged(DeviceBleEventInfo newFault) {
        uSDKFaultInformation current = this.faultInformation;
        return current != null && (current.getState() != newFault.getState()
                || current.getStateCode() != newFault.getStateCode());
    }

    public final void reportError(uSDKError errorObj) {
        reportErrorToRouter(errorObj, true);
    }

    /**
     * Nothing happens without a registry or without any registered callback. The SSID trace is
     * written only when updateSSID is true.
     */
    public final void reportErrorToRouter(uSDKError errorObj, boolean updateSSID) {
        RouterSsidUpdateDispatcher registry = this.callbackRegistry;
        if (registry == null) {
            return;
        }
        if (ListUtil.isNullOrBlank(RouterSsidUpdateDispatcher.getCallbacks(registry))) {
            return;
        }
        if (updateSSID) {
            TraceFactory.getSingleInstance()
                    .updateRouterSSIDSS(getDeviceId(), errorObj.getCode(), getTraceId(), traceNode);
        }
        RouterSsidUpdateDispatcher.dispatchFailure(registry, errorObj);
    }

    /**
     * An offline status carries its code, for example "offline-3". Statuses not listed here read
     * as "ready".
     */
    public final String statusToText(DeviceStatus status, int code) {
        String statusStr = "";
        switch (status) {
            case STATUS_CONNECTED:
                statusStr = "connected";
                break;
            case STATUS_READY:
                statusStr = "ready";
                break;
            case STATUS_OFFLINE:
                statusStr = "offline-" + code;
                break;
            case STATUS_CONNECTING:
                statusStr = "connecting";
                break;
            case STATUS_UNCONNECT:
                statusStr = "unconnect";
                break;
            default:
                statusStr = "ready";
                break;
        }

        return statusStr;
    }

    /**
     * The cloud device gets the version only when it differs from the current one and a cloud
     * device exists.
     */
    public final void upDeviceVersion(DeviceVersionInfo devVersInfo) {
        if (devVersInfo == null) {
            uSDKLogger.d("upDeviceVersion fail with empty DeviceVersionInfo!");
            return;
        }

        if (this.isVersionMismatch(devVersInfo.getDevVersion()) == false) {
            uSDKLogger.d("upDeviceVersion fail with version no change!");
            return;
        }

        CloudDevice cloud = cloudDevice;
        if (cloud == null) {
            uSDKLogger.d("upDeviceVersion fail with cloudDevice is empty!");
            return;
        }

        cloud.updateVersion(devVersInfo);
    }

    public final void reportOnlineState(uSDKDeviceOnlineStateV2 state) {
        BaseDeviceInfo local = localDevice;
        // The Wi-Fi MAC is empty without a local device. Offline days are sent only for Offline,
        // and -1 otherwise.
        String wifiMac = local != null ? local.getWifiMac() : "";
        DITraceFactory.getSingleInstance()
                .diDeviceOnlineStateV2(getDeviceId(), wifiMac, state.ordinal(), isCared() ? 1 : 0, isBound(),
                        state == uSDKDeviceOnlineStateV2.Offline ? getOfflineDays() : -1);
    }

    public final void refreshGroup(GroupContainer gc) {
        if (gc == null) {
            return;
        }

        // gc must also be an AbsControlDevice, since the cast throws otherwise.
        AbsControlDevice tmp = (AbsControlDevice) gc;
        uSDKLogger.d("refreshGroup<%s> with type:%s", tmp.getDevId(), tmp.getDeviceType2(), new Object[0]);
        gc.refresh();
    }

    public void sendUnbindNotify(SimpleCallback cb) {
        LocalBLEDevice ble = bleDevice;
        if (ble != null) {
            // While a bind without Wi-Fi is running, cb is never called.
            if (Binding.isBindWithoutWifiExecuting()) {
                uSDKLogger.d("device<%s> send unbind notify abort when binding!", getDeviceId());
                return;
            }
            ble.sendUnbindNotify(cb);
        } else {
            // Without a BLE device, cb is completed synchronously with null.
            cb.onCallback(null);
        }
    }

    public final void runOnWorker(Runnable action) {
        AppExecutor.getInstance().execute(action);
    }

    /**
     * Only the first call creates the channel. Later calls keep it, even with a different
     * channelSN.
     */
    public final synchronized void initFotaChannel(FOTAChannel channelSN) {
        if (bleOtaTask == null) {
            bleOtaTask = FotaChannelFactory.createChannel(channelSN, getDeviceId());
        }
    }

    /**
     * The result is null when the chosen slot is empty or the channel is not listed. Auto returns
     * the top control device.
     */
    public final AbsControlDevice getControlDevice(CommunicationChannel channel) {
        AbsControlDevice target = null;
        switch (channel) {
            case Auto:
                uSDKLogger.d("CommunicationChannel is [%s], choose TopControlDevice", channel.name());
                target = topControlDevice;
                break;
            case BLE:
                uSDKLogger.d("CommunicationChannel is [%s], choose LocalBleDevice", channel.name());
                target = bleDevice;
                break;
            case BLEMesh:
                uSDKLogger.d("CommunicationChannel is [%s], choose BleMeshDevice", channel.name());
                target = bleMeshDevice;
                break;
            case BLEMeshGateway:
                uSDKLogger.d("CommunicationChannel is [%s], choose LocalGatewayDevice", channel.name());
                target = bleGattDevice;
                break;
            case Remote:
                uSDKLogger.d("CommunicationChannel is [%s], choose CloudDevice", channel.name());
                target = cloudDevice;
                break;
            case Local:
                uSDKLogger.d("CommunicationChannel is [%s], choose LocalDevice", channel.name());
                target = localDevice;
                break;
            case Hrdp:
                uSDKLogger.d("CommunicationChannel is [%s], choose LocalHRDPDevice", channel.name());
                target = localHrdpDevice;
                break;

            default:
                break;
        }
        return target;
    }
    public AtomicBoolean released;
    public AtomicInteger connectCount;
    public AtomicBoolean alphaProduct;

    /**
     * The error and status are resolved on the calling thread, and only listener delivery is
     * posted. status must be non-null because its name() is read before posting. An unknown module
     * is logged and nothing is delivered.
     */
    public void notifyUpdateDeviceStatus(String module, DeviceStatus status, int errorCode) {
        uSDKError error = ErrorConst.getErrorConstById(errorCode).toError();
        uSDKDeviceStatusConst statusConst = uSDKDeviceStatusConst.getInstance(status.name());
        runOnWorker(() -> {
            switch (module) {
                case "ble_mesh":
                    listenerManager.onUpdateBleMeshState(this, statusConst, error);
                    break;
                case "ble":
                    listenerManager.onUpdateBleState(this, statusConst, error);
                    break;
                case "cloud":
                    listenerManager.onUpdateRemoteState(this, statusConst, error);
                    break;
                case "local":
                    listenerManager.onUpdateLocalState(this, statusConst, error);
                    break;
                default:
                    uSDKLogger.d("Don't doNotifyUpdateDeviceStatus, module[%s] isn't need.", module);
                    break;
            }
        });
    }

    /**
     * Returns an empty list, never null, when the notify carries no entries. Only type id, device
     * id and MAC are copied from each entry.
     */
    public final List<uSDKUMeshPairDeviceInfo> toPairDeviceInfoList(UmeshDevContentNotify notify) {
        List<uSDKUMeshPairDeviceInfo> pairDevices = new ArrayList<>();
        List<UmeshPairDeviceInfo> infos = notify.getList();
        if (!ListUtil.isNullOrBlank(infos)) {
            for (UmeshPairDeviceInfo info : infos) {
                pairDevices.add(new uSDKUMeshPairDeviceInfo.Builder().typeId(info.getTypeId()).deviceId(info.getDevId())
                        .mac(info.getDevMac()).build());
            }
        }
        return pairDevices;
    }

    /**
     * The pair state is copied even when the list is null or blank. In that case the result holds
     * an empty list.
     */
    public final uSDKUMeshPairStateAndList toPairStateAndList(UmeshPairStateAndListContent content) {
        List<uSDKUMeshPairDeviceInfo> pairDevices = new ArrayList<>();
        List<UmeshPairDeviceInfo> infos = content.getList();
        if (!ListUtil.isNullOrBlank(infos)) {
            for (UmeshPairDeviceInfo info : infos) {
                pairDevices.add(new uSDKUMeshPairDeviceInfo.Builder().typeId(info.getTypeId()).deviceId(info.getDevId())
                        .mac(info.getDevMac()).build());
            }
        }
        uSDKUMeshPairStateAndList result = new uSDKUMeshPairStateAndList();
        result.setList(pairDevices);
        result.setPairState(content.getPairState());
        return result;
    }

    @Deprecated
    public uSDKDevice(String productId, String dataformat, int serviceNo) {
        this.productId = productId;
        this.devType = dataformat;
        this.retryCount = serviceNo;
    }

    public final void onRelease() {}

    public class DeviceInfoChangeHandler {
        private final static int PROCESS_DELAY = 100;
        public DeviceInfo.IDeviceInfoMonitorSimple monitor;
        public ArrayList<DeviceInfo.Type> deviceInfoChangeMessageList = new ArrayList<>();

        /**
         * The monitor is built once per handler, so removeMonitor passes the same instance that
         * addMonitor registered.
         */
        public DeviceInfoChangeHandler() {
            createMonitor();
        }

        public static void startMonitoring(DeviceInfoChangeHandler handler) {
            handler.addMonitor();
        }

        public static void stopMonitoring(DeviceInfoChangeHandler handler) {
            handler.removeMonitor();
        }

        public final boolean isNetworkType(DeviceInfo.Type type) {
            return type == DeviceInfo.Type.IP || type == DeviceInfo.Type.PORT;
        }

        /**
         * IP and PORT changes are handled identically in handleChange, so only one of them is kept
         * pending at a time. If IP then PORT arrive within the flush delay, the list holds [IP],
         * PORT is dropped, and a single handleChange(IP) covers both. Other types are queued even
         * when already pending.
         */
        public final void queueChange(final DeviceInfo.Type type) {
            MainThreadHandler.getInstance().post(() -> {
                String deviceId = getDeviceId();
                boolean d = true;
                boolean isNetworkType = isNetworkType(type);
                if (isNetworkType) {
                    for (DeviceInfo.Type currentType : deviceInfoChangeMessageList) {
                        if (isNetworkType(currentType)) {
                            uSDKLogger.d("uSDKDevice<%s> monitor destroy %s change", deviceId, type);
                            d = false;
                            break;
                        }
                    }
                }
                if (d) {
                    uSDKLogger.d("uSDKDevice<%s> monitor add %s change to deviceInfoChangeMessageList", deviceId, type);
                    deviceInfoChangeMessageList.add(type);
                }
            });
        }

        public final void flushChanges(long pushDelay) {
            // All pending changes are handled in one pass and the list is then emptied. Later
            // flushes scheduled by the same burst find an empty list and do nothing.
            MainThreadHandler.getInstance().postDelayed(() -> {
                for (DeviceInfo.Type itt : deviceInfoChangeMessageList) {
                    handleChange(itt);
                }
                deviceInfoChangeMessageList.clear();
            }, pushDelay);
        }

        public final void createMonitor() {
            // Each change is queued immediately and a flush is posted 100 ms later. The queueing
            // post is made first, so the change is already in the list when the flush runs.
            // Changes arriving within that window are handled together.
            monitor = (type) -> {
                queueChange(type);
                flushChanges(PROCESS_DELAY);
            };
        }

        /**
         * If no DeviceInfo exists for this device, this only logs an error, and no change
         * notifications will arrive.
         */
        public final void addMonitor() {
            DeviceInfo deviceInfo = getDeviceInfo2();
            if (deviceInfo == null) {
                uSDKLogger.e("find DeviceInfo with device id=%s fail!!", getDeviceId());
                return;
            }
            deviceInfo.getMonitor().addDeviceInfoMonitor(monitor);
        }

        /**
         * If the DeviceInfo is not found, the monitor stays registered wherever it was added.
         */
        public final void removeMonitor() {
            DeviceInfo deviceInfo = getDeviceInfo2();
            if (deviceInfo == null) {
                uSDKLogger.e("find DeviceInfo with device id=%s fail!!", getDeviceId());
                return;
            }
            deviceInfo.getMonitor().rmDeviceInfoMonitor(monitor);
        }

        public final void handleChange(DeviceInfo.Type type) {
            uSDKLogger.d("uSDKDevice<%s> monitor handle %s change", getDeviceId(), type);
            switch (type) {
                case IP:
                case PORT:
                case SECURITY_VERSION:
                    callAttachControlDevice(uSDKDevice.this, localDeviceOf(uSDKDevice.this));
                    // Base-info listeners are notified only when the default state is the local
                    // one.
                    if (topControlDeviceOf(uSDKDevice.this) == localDeviceOf(uSDKDevice.this)) {
                        invokeNotifyBaseInfoChanged(uSDKDevice.this);
                    }
                    break;
                // The uplus id is applied only when non-empty. The local and cloud callbacks are
                // registered again in either case, and base-info listeners are always notified.
                case UPLUS_ID:
                    String uplusId = getDeviceInfo2().getUplusId();
                    if (!TextUtils.isEmpty(uplusId)) {
                        setUplusId(uplusId);
                    }
                    callAttachControlDevice(uSDKDevice.this, localDeviceOf(uSDKDevice.this));
                    callAttachControlDevice(uSDKDevice.this, cloudDeviceOf(uSDKDevice.this));
                    invokeNotifyBaseInfoChanged(uSDKDevice.this);
                    break;
                case BUSY:
                    invokeScheduleAdjust(uSDKDevice.this);
                    if (topControlDeviceOf(uSDKDevice.this) == localDeviceOf(uSDKDevice.this)) {
                        invokeNotifyBaseInfoChanged(uSDKDevice.this);
                    }
                    break;
                case DEV_PROTOCOL_TYPE:
                case AUX_CONFIG_CAPABILITY:
                    callAttachControlDevice(uSDKDevice.this, localDeviceOf(uSDKDevice.this));
                    break;
                case GROUP:
                    scheduleAdjustGroup();
                    break;
                case SLEEP_STATE_CHANGED:
                    refreshSleepState();
                    break;
                case ONLINE_STATE:
                    // Net change, online change and state clearing run in this order as one task
                    // on the BLE mesh holder.
                    bleMeshHolderOf(uSDKDevice.this).dispatch(() -> {
                        refreshNetType();
                        updateOnlineState();
                        updateOnlineStateV2();
                    });
                    break;
                case CONTROL_STATE:
                    clearQcState();
                    break;
                // A refresh is requested only when a cloud state exists and is not connected. A
                // missing cloud state is ignored.
                case CLOUD_ACTIVE:
                    AbsControlDevice cloudDevice = cloudDeviceOf(uSDKDevice.this);
                    if (cloudDevice != null && !cloudDevice.isConnected()) {
                        invokeScheduleAdjust(uSDKDevice.this);
                    }
                    break;
                case QUALITY_LEVEL:
                    // getDeviceInfo2() is dereferenced without a null check here and in the
                    // UPLUS_ID case, so the DeviceInfo must exist when these changes arrive.
                    onQualityLevelChanged(getDeviceInfo2().getQualityLevel());
                    break;
                case FIX_MODEL_BUG:
                    refreshSleepState();
                    break;
                case PRODUCT_CODE:
                case DATA_FORMAT_CHANGE:
                    callAttachControlDevice(uSDKDevice.this, localDeviceOf(uSDKDevice.this));
                    // Mesh devices skip re-registering the BLE
                    // callback. Local and cloud are re-registered for every device.
                    if (!isMeshDevice()) {
                        callAttachControlDevice(uSDKDevice.this, bleDeviceOf(uSDKDevice.this));
                    }
                    callAttachControlDevice(uSDKDevice.this, cloudDeviceOf(uSDKDevice.this));
                    break;
                case ELEMENT_ADDR_UPDATE:
                    callAttachControlDevice(uSDKDevice.this, uSDKDevice.this.bleMeshDevice);
                    break;
                case AUTO_CONNECT_CHANGE:
                    checkPureBleDevice(bleDeviceOf(uSDKDevice.this));
                    invokeNotifyBaseInfoChanged(uSDKDevice.this);
                    break;
                case NAME_CHANGE:
                case OFFLINE_CODE:
                    invokeNotifyBaseInfoChanged(uSDKDevice.this);
                    break;
                case ACTIVE_OFFLINE_CAUSE_CHANGE:
                    refreshActiveOfflineCause();
                    break;
                case PID_CHANGE:
                    callAttachControlDevice(uSDKDevice.this, cloudDeviceOf(uSDKDevice.this));
                    invokeNotifyPidChanged(uSDKDevice.this);
                    break;
                case UP_ROUTER_CHANGE:
                    updateOnlyConfigState();
                    break;
                case WIFI_ONLINE_CHANGE:
                    updateOnlyConfigState();
                    notifyWifiOnlineState();
                    break;
                case OFFLINE_DAYS_CHANGE:
                    invokeNotifyOfflineDaysChanged(uSDKDevice.this);
                    break;
                default:
                    break;
            }
        }

        public void onQualityLevelChanged(final int qualityLevel) {
            uSDKLogger.d("refreshNetworkQuality<%s> qualityLevel is <%s>", getDeviceId(), qualityLevel);
            invokeRunOnWorker(uSDKDevice.this, () -> listenerRelayOf(uSDKDevice.this).onUpdateNetQualityLevel(uSDKDevice.this, uSDKDeviceNetQualityLevel.getNetworkQualityState(qualityLevel)));
        }
    }

    public static class RouterSsidUpdateDispatcher {
        public UpdateProgress progress;
        /**
         * Copy-on-write lets the posted loops iterate while callbacks are added or removed from
         * other threads.
         */
        public final List<IuSDKUpdateRouterSSIDCallBack> callbacks = new CopyOnWriteArrayList<>();

        public static List getCallbacks(RouterSsidUpdateDispatcher dispatcher) {
            return dispatcher.callbacks;
        }

        public static void dispatchSuccess(RouterSsidUpdateDispatcher dispatcher) {
            dispatcher.notifySuccess();
        }

        public static void registerCallback(RouterSsidUpdateDispatcher dispatcher, IuSDKUpdateRouterSSIDCallBack callback) {
            dispatcher.addCallback(callback);
        }

        public static void dispatchFailure(RouterSsidUpdateDispatcher dispatcher, uSDKError error) {
            dispatcher.notifyFailure(error);
        }

        public static void dispatchProgress(RouterSsidUpdateDispatcher dispatcher, UpdateProgress progress) {
            dispatcher.notifyProgress(progress);
        }

        public UpdateProgress getProgress() {
            return progress;
        }

        /**
         * The first callback of a new round clears the progress left over from the previous
         * update. That way getProgress does not report a stale value before the first new progress
         * arrives.
         */
        public final void addCallback(IuSDKUpdateRouterSSIDCallBack callback) {
            if (callbacks.isEmpty()) {
                progress = null;
            }
            callbacks.add(callback);
        }

        public final void removeCallback(IuSDKUpdateRouterSSIDCallBack callback) {
            callbacks.remove(callback);
        }

        /**
         * The progress is stored before posting, so getProgress returns the latest value even
         * before listeners receive it.
         */
        public final void notifyProgress(final UpdateProgress progress) {
            this.progress = progress;
            UIPoster.getInstance().post(() -> {
                for (IuSDKUpdateRouterSSIDCallBack callback : callbacks) {
                    if (callback == null) {
                        return;
                    }
                    callback.updateSSIDProgress(progress);
                }
            });
        }

        /**
         * Callbacks are one-shot. After success is delivered, the list and stored progress are
         * cleared, so a new update must register again.
         */
        public final void notifySuccess() {
            UIPoster.getInstance().post(() -> {
                for (IuSDKUpdateRouterSSIDCallBack callback : callbacks) {
                    if (callback == null) {
                        return;
                    }
                    callback.onSuccess(0);
                }
                progress = null;
                callbacks.clear();
            });
        }

        /**
         * Like success, failure ends the round by clearing callbacks and progress after delivery.
         */
        public final void notifyFailure(final uSDKError error) {
            UIPoster.getInstance().post(() -> {
                for (IuSDKUpdateRouterSSIDCallBack callback : callbacks) {
                    if (callback == null) {
                        return;
                    }
                    callback.onFailure(error);
                }
                progress = null;
                callbacks.clear();
            });
        }

    }
}
