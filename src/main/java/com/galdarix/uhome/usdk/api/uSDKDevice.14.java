package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairDeviceInfo;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import control.ControlLink;
import app.alarm.DeviceAlarm;
import devicestate.StateListener;
import devicestate.StateObserver;
import devicestate.StateReporter;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalGatewayDevice;
import app.thread.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {
    public StateReporter stateReporter;
    public StateListener stateListener;
    public ControlLink controlLink;
    public ControlLink backupLink;
    public uSDKDeviceNetTypeConst netType;
    public Timer connectTimer;
    public TraceNode traceNode;
    public LocalBLEDevice bleDevice;
    public LocalGatewayDevice bleGattDevice;
    public String hostName;
    public StateObserver stateObserver;
    public final DeviceListenerRelay listenerRelay = new DeviceListenerRelay(this);
    public String productId;
    public String devType;
    public int retryCount;
    public AtomicBoolean connecting;
    public AtomicBoolean careEnabled;
    public AtomicBoolean released;
    public AtomicInteger connectCount;
    public AtomicBoolean alphaProduct;
    public AttributeShadow<DeviceAttribute> attributeCache;
    public AttributeShadow<DeviceAlarm> alarmCache;
    public DeviceStatus deviceStatus;

    /**
     * The error and status are resolved on the calling thread, and only listener delivery is
     * posted. status must be non-null because its name() is read before posting. An unknown module
     * is logged and nothing is delivered.
     */
    public void notifyUpdateDeviceStatus(String module, DeviceStatus status, int errorCode) {
        uSDKError error = ErrorConst.getErrorConstById(errorCode).toError();
        uSDKDeviceStatusConst statusConst = uSDKDeviceStatusConst.getInstance(status.name());
        postCallback(() -> {
            switch (module) {
                case "ble_mesh":
                    listenerRelay.onUpdateBleMeshState(this, statusConst, error);
                    break;
                case "ble":
                    listenerRelay.onUpdateBleState(this, statusConst, error);
                    break;
                case "cloud":
                    listenerRelay.onUpdateRemoteState(this, statusConst, error);
                    break;
                case "local":
                    listenerRelay.onUpdateLocalState(this, statusConst, error);
                    break;
                default:
                    uSDKLogger.d("Don't doNotifyUpdateDeviceStatus, module[%s] isn't need.", module);
                    break;
            }
        });
    }

    public void setStateObserver(StateObserver stateObserver) {
        this.stateObserver = stateObserver;
    }

    public void requestEnable(boolean enable, ICallback<Void> callback) {
        new EnableRequest(this).send(enable, callback);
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

    public class WifiConnectErrorListener implements OnTopicListener {
        @Override
        public void onTopic(String topic, Message message) {
            if (message == null) {
                return;
            }
            // Only error codes addressed to this device (by device id or uplus id) are forwarded.
            if (!TextUtils.isEmpty(message.key)
                    && (message.key.equals(uSDKDevice.this.getDeviceId())
                    || message.key.equals(uSDKDevice.this.getUplusDeviceId()))) {
                // message.obj must hold an Integer here, or the cast throws.
                BusinessNotifier.getInstance().notifyWifiConnectErrorCode(uSDKDevice.this, (Integer) message.obj);
            }
        }
    }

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
                    registerCloudCallback(uSDKDevice.this, getLocalStateInfo(uSDKDevice.this));
                    // Base-info listeners are notified only when the default state is the local
                    // one.
                    if (getDefaultState(uSDKDevice.this) == getLocalStateInfo(uSDKDevice.this)) {
                        fireBaseInfoChange(uSDKDevice.this);
                    }
                    break;
                // The uplus id is applied only when non-empty. The local and cloud callbacks are
                // registered again in either case, and base-info listeners are always notified.
                case UPLUS_ID:
                    String uplusId = getDeviceInfo2().getUplusId();
                    if (!TextUtils.isEmpty(uplusId)) {
                        applyUplusId(uplusId);
                    }
                    registerCloudCallback(uSDKDevice.this, getLocalStateInfo(uSDKDevice.this));
                    registerCloudCallback(uSDKDevice.this, getCloudState(uSDKDevice.this));
                    fireBaseInfoChange(uSDKDevice.this);
                    break;
                case BUSY:
                    refreshDevice(uSDKDevice.this);
                    if (getDefaultState(uSDKDevice.this) == getLocalStateInfo(uSDKDevice.this)) {
                        fireBaseInfoChange(uSDKDevice.this);
                    }
                    break;
                case DEV_PROTOCOL_TYPE:
                case AUX_CONFIG_CAPABILITY:
                    registerCloudCallback(uSDKDevice.this, getLocalStateInfo(uSDKDevice.this));
                    break;
                case GROUP:
                    fireGroupUpdate();
                    break;
                case SLEEP_STATE_CHANGED:
                    refreshDeviceState(uSDKDevice.this);
                    break;
                case ONLINE_STATE:
                    // Net change, online change and state clearing run in this order as one task
                    // on the BLE mesh holder.
                    getBleMeshHolder(uSDKDevice.this).execute(() -> {
                        applyNetChange(uSDKDevice.this);
                        applyOnlineChange(uSDKDevice.this);
                        clearState(uSDKDevice.this);
                    });
                    break;
                case CONTROL_STATE:
                    refreshDisplay(uSDKDevice.this);
                    break;
                // A refresh is requested only when a cloud state exists and is not connected. A
                // missing cloud state is ignored.
                case CLOUD_ACTIVE:
                    AbsControlDevice cloudDevice = getCloudState(uSDKDevice.this);
                    if (cloudDevice != null && !cloudDevice.isConnected()) {
                        refreshDevice(uSDKDevice.this);
                    }
                    break;
                case QUALITY_LEVEL:
                    // getDeviceInfo2() is dereferenced without a null check here and in the
                    // UPLUS_ID case, so the DeviceInfo must exist when these changes arrive.
                    onQualityLevelChanged(getDeviceInfo2().getQualityLevel());
                    break;
                case FIX_MODEL_BUG:
                    checkSleepingFor(uSDKDevice.this, getBleStateInfo(uSDKDevice.this));
                    break;
                case PRODUCT_CODE:
                case DATA_FORMAT_CHANGE:
                    registerCloudCallback(uSDKDevice.this, getLocalStateInfo(uSDKDevice.this));
                    // Devices for which isType2Device() is true skip re-registering the BLE
                    // callback. Local and cloud are re-registered for every device.
                    if (!isType2Device()) {
                        registerCloudCallback(uSDKDevice.this, getBleStateInfo(uSDKDevice.this));
                    }
                    registerCloudCallback(uSDKDevice.this, getCloudState(uSDKDevice.this));
                    break;
                case ELEMENT_ADDR_UPDATE:
                    registerCloudCallback(uSDKDevice.this, getProxyState(uSDKDevice.this));
                    break;
                case AUTO_CONNECT_CHANGE:
                    checkPureBleDevice(uSDKDevice.this, getBleStateInfo(uSDKDevice.this));
                    fireBaseInfoChange(uSDKDevice.this);
                    break;
                case NAME_CHANGE:
                case OFFLINE_CODE:
                    fireBaseInfoChange(uSDKDevice.this);
                    break;
                case ACTIVE_OFFLINE_CAUSE_CHANGE:
                    refreshCloudInfo(uSDKDevice.this);
                    break;
                case PID_CHANGE:
                    registerCloudCallback(uSDKDevice.this, getCloudState(uSDKDevice.this));
                    firePidChange(uSDKDevice.this);
                    break;
                case UP_ROUTER_CHANGE:
                    reloadAttrs(uSDKDevice.this);
                    break;
                case WIFI_ONLINE_CHANGE:
                    reloadAttrs(uSDKDevice.this);
                    fireStatusChange(uSDKDevice.this);
                    break;
                case OFFLINE_DAYS_CHANGE:
                    fireOfflineDaysChange(uSDKDevice.this);
                    break;
                default:
                    break;
            }
        }

        public void onQualityLevelChanged(final int qualityLevel) {
            uSDKLogger.d("refreshNetworkQuality<%s> qualityLevel is <%s>", getDeviceId(), qualityLevel);
            postToCallback(uSDKDevice.this, () -> getCallback(uSDKDevice.this).onUpdateNetQualityLevel(uSDKDevice.this, uSDKDeviceNetQualityLevel.getNetworkQualityState(qualityLevel)));
        }
    }

    public static class DeviceBaseInfo2 {
        public String devId;
        public String uplusId;

        public String bleDevId;
        public String deviceTmpId;
        public DeviceStatus cloudStatus;
        public int meshAddress;
        /**
         * The Integer type keeps null as "not yet set" until setOnline3 is called. Other fields
         * default to 0 or false.
         */
        public Integer online;
        public boolean virtual;
        public int offlineCode;

        public DeviceBaseInfo2(String devId, String uplusId, String bleDevId) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.bleDevId = bleDevId;
        }

        public DeviceBaseInfo2(String devId, String uplusId, String bleDevId, String deviceTmpId) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.bleDevId = bleDevId;
            this.deviceTmpId = deviceTmpId;
        }

        public static String getDevId(DeviceBaseInfo2 info) {
            return info.devId;
        }

        public static String getBleDevId(DeviceBaseInfo2 info) {
            return info.bleDevId;
        }

        public static boolean isVirtual(DeviceBaseInfo2 info) {
            return info.virtual;
        }

        public static DeviceStatus getCloudDeviceStatus(DeviceBaseInfo2 info) {
            return info.cloudStatus;
        }

        public static String getUplusId(DeviceBaseInfo2 info) {
            return info.uplusId;
        }

        public static String getDeviceTmpId(DeviceBaseInfo2 info) {
            return info.deviceTmpId;
        }

        public static int getMeshElementAddress(DeviceBaseInfo2 info) {
            return info.meshAddress;
        }

        public String getDevIdValue() {
            return devId;
        }

        public String getUplusIdValue() {
            return uplusId;
        }

        public String getBleDevIdValue() {
            return bleDevId;
        }

        public String getDeviceTmpIdValue() {
            return deviceTmpId;
        }

        public boolean isVirtualValue() {
            return virtual;
        }

        public Integer getOnline() {
            return online;
        }

        public void setDeviceTmpId(String deviceTmpId) {
            this.deviceTmpId = deviceTmpId;
        }

        public void setVirtual(boolean virtual) {
            this.virtual = virtual;
        }

        public void setOnline3(int netBle) {
            online = netBle;
        }

        public void setCloudDeviceStatus(DeviceStatus deviceStatus) {
            this.cloudStatus = deviceStatus;
        }

        public void setMeshElementAddress(int elementAddress) {
            this.meshAddress = elementAddress;
        }

        public void setOfflineCode(int pullOffline) {
            offlineCode = pullOffline;
        }

        public int getOfflineCode2() {
            return offlineCode;
        }

        @Override
        public String toString() {
            return "BaseInfo{" + "devId='" + devId + '\'' + ", uplusId='" + uplusId + '\'' + ", bleDevId='" + bleDevId + '\''
                    + ", deviceTmpId='" + deviceTmpId + '\'' + ", cloudDeviceStatus=" + cloudStatus
                    + ", meshElementAddress=" + meshAddress + ", online=" + online + ", isVirtual=" + virtual + ", offlineCode=" + offlineCode + '}';
        }

        /**
         * getDeviceInfo() and its BLE info are dereferenced directly, so both must be non-null.
         * Online, mesh address, cloud status, virtual flag and offline code are left at their
         * defaults.
         */
        public static DeviceBaseInfo2 fromDeviceInfo(UHomeDeviceInfo deviceInfo) {
            String devId = deviceInfo.getDeviceId();
            String deviceTmpId = deviceInfo.getDeviceTmpId();
            DeviceInfo dviceInfo = deviceInfo.getDeviceInfo();
            String uplusId = dviceInfo.getUplusId();
            String bleDevId = dviceInfo.getBleInfo().getBleDevId();
            return new DeviceBaseInfo2(devId, uplusId, bleDevId, deviceTmpId);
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

    /**
     * An immutable record of care flags for one device, stamped with the wall-clock time of
     * construction.
     */
    public static class CareSnapshot {
        public final long timestamp;
        public final boolean needCare;
        public final boolean qcNeedCare;
        public final int quickConnectCare;
        public final boolean appBleNeedCare;
        public final boolean needProperty;
        public final String careDevId;

        public CareSnapshot(boolean needCare, boolean qcNeedCare, int quickConnectCare, boolean appBleNeedCare, boolean needProperty, String careDevId) {
            this.timestamp = System.currentTimeMillis();
            this.needCare = needCare;
            this.qcNeedCare = qcNeedCare;
            this.quickConnectCare = quickConnectCare;
            this.appBleNeedCare = appBleNeedCare;
            this.needProperty = needProperty;
            this.careDevId = careDevId;
        }

        @Override
        public String toString() {
            return "CareSnapshot{ts=" + this.timestamp + "devId=" + this.careDevId + ", needCare=" + this.needCare + ", qCNeedCare=" + this.qcNeedCare + ", quickConnectCare=" + this.quickConnectCare + ", appBleNeedCare=" + this.appBleNeedCare + ", needProperty=" + this.needProperty + '}';
        }
    }
}
