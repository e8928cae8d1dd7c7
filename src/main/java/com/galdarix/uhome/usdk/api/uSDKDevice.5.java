package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceEventListener;
import app.devicegroup.BleEventObservable;
import app.cloud.CloudDevice;
import app.device.session.ConfigBindingMode;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import app.report.DeviceExecutor;
import app.report.SerialQueue;
import melranex.DeviceIdUtils;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import usdk.callbacks.FotaController;
import usdk.callbacks.FotaUpdater;
import device.talnerix.TalnerixDevice;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device handle that holds one reference per control channel (local, cloud, talnerix, BLE, mesh,
 * gateway) and derives net type, online state and care state from whichever of them are set.
 */
public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public static final long SERIAL_VERSION_UID = -7919399627544268516L;

    public LocalDevice localDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public LocalBLEDevice bleDevice;
    public BleMeshDevice bleMeshDevice;
    public LocalGatewayDevice bleGattDevice;

    public uSDKDeviceOnlineState onlineState;
    public uSDKDeviceOnlineStateV2 onlineStateV2;

    public ChannelHolder bindInfo;

    public String productId;

    public String hostName;
    public int retryCount;
    public String bindSerial;
    public ModuleOtaUpgrader callbackBridge;
    public String devType;
    public volatile FotaController bleOtaState;
    public FotaUpdater bleOtaTask;
    public uSDKDeviceNetTypeConst netType;
    public AbsControlDevice topControlDevice;
    public ISystemListener systemListener;
    public AtomicBoolean careEnabled;
    public uSDKFaultInformation faultInformation;
    public RouterSsidUpdateDispatcher callbackRegistry;
    public OnlyConfigState onlyConfigState;
    public boolean disconnectPending = false;
    public AtomicBoolean busy;
    public AtomicInteger quickConnectCare;
    public AtomicBoolean appBleNeedCare;

    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);

    public DeviceEventListener cloudSessionAlt;
    public DeviceEventListener backupLink;
    public final DeviceGroupManager eventDispatcher = new DeviceGroupManager();
    public DeviceBleEventInfo bleEventInfo;
    public ConcurrentHashMap<String, DeviceAttribute> attributeCache;
    public AttributeShadow<DeviceAttribute> attributeCache2;
    public DeviceExecutor bleMeshHolder;
    public BleEventObservable careManager;

    public final void loadSubDevices() {
        // Children are loaded only for a known-type uplus id whose own device id has no parent.
        if (DeviceIdUtils.isKnownType(getUplusId()) && DeviceIdUtils.getParentId(getDeviceId()) == null) {//只在是混合子设备并且不是子设备的时候加载孩子设备
            List<uSDKDevice> devices = uSDKDeviceManager.getSingleInstance().getSubDevices(getDeviceId(), getUplusId());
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
            } else if (control instanceof TalnerixDevice) {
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
            scheduleAdjust();
            checkCloudConnect();
        }

        return outValue;
    }

    public boolean isBelongGroup(String groupSN) {
        DeviceInfo deviceInfo = getBaseDeviceInfo();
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

    public boolean isGroup() {
        DeviceInfo deviceInfo = getBaseDeviceInfo();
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
                controlDevice = talnerixDevice;
                break;
            case NET_BLE:
                if (bleDevice == null) {
                    controlDevice = null;
                } else {
                    // A BLE channel marked unavailable is reported as absent.
                    controlDevice = bleDevice.isUnavailable() ? null : bleDevice;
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
                ConfigBindingMode.fromConfigVersion(configurableInfo.getConfigVer());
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
            onOnlyConfigStateChanged();
        }
    }

    public final boolean isCloudOnline() {
        DeviceInfo deviceInfo = getBaseDeviceInfo();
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
        scheduleAdjust();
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

        return controlDevice.hasPendingControl();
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
                    uSDKDevice.refreshDevice(uSDKDevice.this);
                }

                @Override
                public void onScreenStateChanged(boolean isScreenOn) {
                    uSDKDevice.refreshDevice(uSDKDevice.this);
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
            scheduleAdjust();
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
            inBoundWindow = (diffSeconds <= 600000);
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
        careManager.clearStates(false);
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
            device.setListener(cloudSessionAlt);
        }

        top.setListener(backupLink);
    }

    public boolean isConnected() {
        LocalDevice localDevice = this.localDevice;
        return localDevice != null && localDevice.isConnected();
    }

    public final boolean enterFocus() {
        // The state is reset to 0 before the binding info decides whether focus changed.
        updateState(0);
        return bindInfo.enterFocus();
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
        updateState(0);
        return bindInfo.leaveFocus();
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
            refreshTalnerix(callback);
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
        attachFotaController(bleOtaState);
    }
}
