package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import callbacks.ChannelListener;
import callbacks.DeviceInfoNotifier;
import usdk.callbacks.FotaController;
import callbacks.FotaListener;
import usdk.callbacks.FotaUpdater;
import care.CareManager;
import app.cloud.CloudDevice;
import app.cloud.DataListener;
import cloud.ResourceSubscription;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IResultCallback;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObserver;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.scanner.OfflineDeviceDiscoveryHandler;
import app.alarm.AbsControlDevice;
import control.ControlRecord;
import app.alarm.DeviceAlarm;
import control.ShadowCache;
import dispatch.TaggedDispatcher;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.TalnerixDevice;
import registry.LocalDeviceTracker;

@SuppressWarnings({"unchecked"})
public class uSDKDevice extends uSDKDeviceInfo implements Observer {
    public static final int ERR_DEVICE_DEFAULT = -25001;
    public static final int DEFAULT_TIMEOUT = 30;

    public ChannelListener channelListener;
    public DeviceInfoNotifier cloudControl;
    public ControlRecord primaryRecord;
    public ControlRecord secondaryRecord;
    public uSDKDeviceNetTypeConst netType;
    public ISystemListener systemListener;
    public SDKRuntime.Observer runtimeObserver;
    public FOTAInfo fotaInfo;
    public FotaUpdater bleOtaTask;
    public volatile FotaController bleOtaState;
    public Timer timer;
    public DeviceHelper deviceHelper;
    public List<AbsControlDevice> controlDeviceList;
    public volatile int offlineReason;
    public AbsControlDevice topControlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public LocalGatewayDevice gatewayDevice;
    public LocalHrdpDevice hrdpDevice;
    public BleMeshDevice meshDevice;
    public String hostName;
    public Map<String, uSDKDevice> subDevices;
    public FotaListener fotaListener;
    public OnlyConfigState onlyConfigState;
    public String deviceTag;
    public final DeviceListenerHub listenerHub = new DeviceListenerHub(this);
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public boolean specialMode = false;

    // Only change code 3001 triggers onDeviceInfoChange; other codes are just logged.
    public final DeviceInfoObserver deviceInfoObserver = changeCode -> {
        uSDKLogger.d("DeviceInfoObserver onChanged %s %s %s %s", getDeviceId(), getDeviceTmpId(),
                new Object[]{getOldDeviceIdRaw(), changeCode});
        if (changeCode == 3001) {
            onDeviceInfoChange();
        }
    };

    // Only BT states 1 and 2 re-evaluate the device state; other states are ignored.
    public final IBtStateNotifier btStateListener = (state) -> {
        if (state == 1 || state == 2) {
            adjustDeviceState();
        }
    };

    public String cachedId;
    public String cachedInfo;
    public int cachedCode;
    public AtomicBoolean needProperty;
    public AtomicBoolean careEnabled;
    public AtomicBoolean busy;
    public AtomicInteger quickConnectCare;
    public AtomicBoolean busy2;
    public OperationQueue bleTask;
    public AtomicBoolean appBleNeedCare;
    public ConcurrentHashMap<String, DeviceAttribute> attributeCache;
    public List<DeviceAlarm> alarmList;
    public ShadowCache<DeviceAttribute> attributeCache2;
    public ShadowCache<DeviceAlarm> alarmCache;
    public DeviceStatus deviceStatus;
    public TaggedDispatcher taskDispatcher;
    public CareManager careManager;
    public ConnectTracker connectTracker;
    public DeviceChannelManager bindInfo;
    public WifiStateTopicListener topicListener;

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
        destroyControlDevice((AbsControlDevice) localDevice);
        adjustDeviceState();
    }

    public void disconnectBleDevice() {
        destroyControlDevice((AbsControlDevice) bleDevice);
    }

    public final ErrorConst connectDevice() {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        AbsControlDevice control = topControlDevice;
        if (control == null) {
            uSDKLogger.i("connect device<%s> error: ControlDevice is null", getDeviceId());
            return ErrorConst.ERR_USDK_NOT_SUPPORT;
        }

        // A busy control device is only logged; the connect still goes ahead.
        if (control.isBusy()) {
            uSDKLogger.i("connect device<%s> ok: ControlDevice is busy!", getDeviceId());
        }

        // A device with no live control devices is refused with the same code as a missing control
        // device.
        if (ListUtil.isNullOrBlank(getLiveControlDevices())) {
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
        startConnect();
        return ErrorConst.RET_USDK_OK;
    }

    public void destroy() {
        uSDKLogger.d("destroy uSDKDevice<%s>", getDeviceId());
        // Control devices are destroyed first. After that the flags, the quick-connect counter and
        // the BLE queue are cleared, and only then are listeners and observers detached.
        List<AbsControlDevice> snapshot = getLiveControlDevices();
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
        releaseState();

        handleBleQcChange("ble", false);
        OperationQueue.cancel(bleTask);
        
        busy2.set(false);
        
        ChannelListener channel = channelListener;
        if (channel != null) {
        	channel.onDeviceRemoved(getDeviceId());
        }
        
        DeviceInfoNotifier notifier = cloudControl;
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
                    adjustDeviceState();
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
            adjustDeviceState();
        }
    }

    public void acquireQuickConnectCare() {
        quickConnectCare.getAndIncrement();
        fixNeedProperty();
    }

    public final void deactivateCare() {
        careManager.publishCloudState();
    }

    public final void activateCare() {
        // Does nothing unless the cloud channel is online.
        if (isCloudOnline()) {

            careManager.publishDeviceState();

        }
    }

    public final void resetCare() {
        careManager.resetStates();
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
        // Clears the per-channel reasons for local, remote, talnerix and BLE, plus the overall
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
            LocalDeviceTracker.getInstance().track(this);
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

        if (ListUtil.isNullOrBlank(this.getLiveControlDevices())) {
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
                adjustDeviceState();
            }
        }, "fixNeedProperty");
    }

    public final void makeTalnerixDevice(DeviceBaseInfo2 baseInfo) {
        // A null base info destroys the current talnerix device, if any, and returns.
        if (baseInfo == null) {
            uSDKLogger.d("makeTalnerixDevice<%s> to null", getDeviceId());
            TalnerixDevice current = talnerixDevice;
            if (current != null) {
                destroyControlDevice(current);
            }
            return;
        }


        // When refreshDeviceState reports a merge, the existing talnerix device is kept and no new
        // one is built.
        if (refreshDeviceState(talnerixDevice, baseInfo)) {
            uSDKLogger.d("makeTalnerixDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        talnerixDevice = new TalnerixDevice(getDeviceId(),
                DeviceBaseInfo2.getUplusId2(baseInfo),
                getFotaInfo(), DeviceBaseInfo2.getDeviceTmpId2(baseInfo));
        attachTalnerixDevice(talnerixDevice);
    }

    public final void releaseHolders() {
        releaseFotaController(bleOtaState);
        releaseFotaUpdater(bleOtaTask);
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
        for (AbsControlDevice control : getLiveControlDevices()) {

            if (control instanceof LocalBLEDevice) {
                if (!isBleOffline()) {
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

    private void setDeviceGatewayAndPort(String gateway, int port, String domain, IuSDKCallback callback) {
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
        localDevice.setGatewayAndPort(gateway, port, domain, ec -> {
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
        if (listenerHub.getDeviceListener() == null) {
            uSDKLogger.w("subscribeResource but app not setDeviceListener");
        }
        AbsControlDevice remote = cloudDevice;
        // Subscription needs the cloud control device to be READY. Otherwise it fails with a
        // not-ready error.
        if (remote != null && remote.getStatus() == DeviceStatus.STATUS_READY) {
            // The data listener is set before subscribing, so resources that arrive right after a
            // successful subscription are delivered. Deliveries go through postToListener.
            cloudDevice.setDataListener(new DataListener() {
                @Override
                public void onResource(String name, byte[] data) {
                    DeviceListenerHub hub = uSDKDevice.this.getListenerHub();
                    if (hub == null) {
                        uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", name);
                        return;
                    }
                    uSDKDevice.this.postToListener(() -> hub.onReceive(uSDKDevice.this, name, data));
                }

                @Override
                public void onDecodedResource(String name, String value) {
                    DeviceListenerHub hub = uSDKDevice.this.getListenerHub();
                    if (hub == null) {
                        uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", name);
                        return;
                    }
                    uSDKDevice.this.postToListener(() -> hub.onReceiveDecodeResource(uSDKDevice.this, name, value));
                }
            });
            cloudDevice.subscribeResource(resource, timeout, new IResultCallback<ResourceSubscription>() {
                @Override
                public void onSuccess(ResourceSubscription subscription) {
                    // The caller's success is reported before onResourceSubscribed runs.
                    proxy.onSuccess(null);
                    uSDKDevice.this.onResourceSubscribed(subscription);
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
        // The device list is taken before refreshControlState runs. The first entry of the
        // connectable list decides the status, and an empty list gives UNCONNECT.
        List<AbsControlDevice> devices = getLiveControlDevices();
        refreshControlState();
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
        adjustDeviceState();

        refreshNetType();

        // Base info is announced only when an existing device is replaced, not on the first
        // assignment.
        if (last != null) {
            notifyBaseInfoChanged();
        }
        if (notifyDeviceChange(topControlDevice, originAlarm)) {
            uSDKLogger.d("setControlDevice<%s> notifyDeviceChange ok", getDeviceId());
        }

        List<AbsControlDevice> deviceSnap = getLiveControlDevices();
        // The queued BLE operations are scheduled only when exactly one live control device
        // exists.
        if (!ListUtil.isNullOrBlank(deviceSnap) && deviceSnap.size() == 1) {
            OperationQueue.schedule(bleTask);
        }

    }

    public final List<AbsControlDevice> filterControlDevices(List<AbsControlDevice> controlDevices) {
        return bindInfo.getNeedConnectDevices(this, isCared(), controlDevices);
    }

    public final List<AbsControlDevice> filterDevices(List<AbsControlDevice> controlDevices) {
        return bindInfo.getConnectableDevices(this, isCared(), controlDevices);
    }

    public final void checkPureBleDevice(AbsControlDevice local) {
        if (getUHomeDeviceInfo().isPureBLEDevice()) {
            registerCallback(local);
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
        List<AbsControlDevice> list = getLiveControlDevices();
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
        listenerHub.addListener(listener);
        // The connection state is re-evaluated after each listener change. The deprecated
        // setDeviceListener below adds a listener without this step.
        adjustDeviceState();
    }

    public void removeDeviceListener(DeviceListener listener) {
        uSDKLogger.d("device<%s> removeDeviceListener to %s", getDeviceId(),
                listener == null ? "null" : listener.getClass().getName(), new Object[0]);
        listenerHub.removeListener(listener);
        adjustDeviceState();
        uSDKLogger.d("device<%s> removeDeviceListener size %s", getDeviceId(), listenerHub.size());
    }

    @Deprecated
    public void setDeviceListener(IuSDKDeviceListener listener) {
        uSDKLogger.d("device<%s> setDeviceListener to %s", getDeviceId(),
                listener == null ? "null" : listener.getClass().getName(), new Object[0]);
        listenerHub.addListener(listener);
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

}
