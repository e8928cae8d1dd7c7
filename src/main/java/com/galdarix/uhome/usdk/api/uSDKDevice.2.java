package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.sumhttp.bean.dto.DeviceVersionInfoDto;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.scanner.OfflineDeviceDiscoveryHandler;

import app.control.DeviceNetQualityManager;
import app.cloud.CloudDevice;
import app.cloud.SessionState;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceAlarm;
import app.device.HrdpDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.TalnerixDevice;
import usdk.callbacks.FotaController;
import usdk.callbacks.FotaUpdater;
import qcstate.QcStateRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public static final long SHORT_DELAY_MS = 1500L;
    public static final int ERR_DEVICE_DEFAULT = -25001;

    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);

    public Timer onlineTimer;

    public DeviceChannelManager bindInfo;

    public Timer reconnectTimer;

    public Timer connectTimer;

    public LocalHrdpDevice localHrdpDevice;

    public SessionState sessionState;

    public SDKRuntime.Observer runtimeObserver;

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
                uSDKLogger.i("QCDisconnect device<%s> error:ControlDevice is null", getDeviceId());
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
                uSDKLogger.w("QCDisconnect device<%s> warning: ControlDevice uplusId is null", getDeviceId());
            }

            // Disconnect only when no caller still needs the QC connection
            if (!careEnabled.get() && quickConnectCare.get() <= 0 && !appBleNeedCare.get()
                    || getDeviceControlState() != DeviceControlState.NONE && quickConnectCare.get() == 0) {

                // The authorization is dropped: CONTROLLABLE_AND_AUTHORIZED is lowered to the
                // state QCDeviceController.toControllable gives. The state is traced, set on the
                // info with a change notice, then mirrored into QcStateRegistry under the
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
                        QcStateRegistry.getInstance().updateControlState(uHomeDeviceInfo.getDeviceTmpId(), state);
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

                bleDevice.connectLocal(FunctionTrace.selfInvoke(callback) ? new SimpleCallbackWrapper(cb) : cb);

                // These run as soon as the disconnect is issued, without waiting for its result.
                isAnyNetOnline();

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

    public String hostName;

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
    public final uSDKDeviceOnlineStateV2 getOnlineStateV2() {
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
        scheduleAdjust();
    }

    public final DeviceGroupManager eventDispatcher = new DeviceGroupManager();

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

    public AtomicBoolean needProperty;

    /**
     * timer to callback to app on qc connect
     */
    public Timer qcTimer;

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

    public AtomicBoolean busy;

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

    public AtomicBoolean careEnabled;

    // 标识app对此设备是否有状态维护需求，这个需求是多方维护的，决定最终的connect状态。
    public AtomicInteger quickConnectCare;

    public AtomicBoolean appBleNeedCare;

    // control
    public AbsControlDevice topControlDevice;

    public LocalDevice localDevice;

    public LocalBLEDevice bleDevice;

    public CloudDevice cloudDevice;

    public TalnerixDevice talnerixDevice;

    public BleMeshDevice bleMeshDevice;

    public LocalGatewayDevice bleGattDevice;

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
     * The order is cloud, local, talnerix, non-mesh BLE, mesh, gatt, hrdp. refreshConnectionV2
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
        if (talnerixDevice != null) {
            list.add(talnerixDevice);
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

    public volatile int offlineReason;

    public int failCount;

    public final int getFailCount() {
        return failCount;
    }

    public AtomicBoolean connected;

    public FOTAInfo fotaInfo;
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

    public volatile FotaController bleOtaState;

    public FotaUpdater bleOtaTask;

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
            setOtaWindowOpen(false);
            notifyBaseInfoChanged();
        }
    }

    public uSDKFaultInformation faultInformation;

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

        bleDevice.connect(callback);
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

    public uSDKDeviceSTDInfo stdInfo;

    public DeviceStatus deviceStatus;

    public String devType;

    public String bindSerial;

    public AttributeShadow<DeviceAlarm> alarmCache;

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
        bindInfo.updateChannel(getChannel());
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
        // handleDisconnectPass.
        if (connList == null) {
            connList = new ArrayList<>();
        }

        for (AbsControlDevice device : controllers) {
            if (connList.contains(device)) {
                // && binds tighter than ||, so the local channel of an unbound complex device is
                // always kept connected, whatever needConnect says.
                refreshConnection(device, isUnboundComplexDevice() && device instanceof LocalDevice || needConnect);
            } else {
                handleDisconnectPass(device);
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
                    scheduleAdjust();
                }

                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                }
            };

            // The follow-up steps run only when disconnect2 returns true, and they do not wait for
            // the callback.
            if (disconnect2(FunctionTrace.selfInvoke(callback) ? new SimpleCallbackWrapper(cb) : cb)) {
                isAnyNetOnline();

                checkNotifyDelete();

                startCare();
            }
        }
    }

}
