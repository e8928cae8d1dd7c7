package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import app.cloud.CloudDevice;
import app.cloud.SessionState;
import app.alarm.AbsControlDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import device.DeviceBleEvent;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import monitor.DeviceMonitor;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);
    public final DeviceGroupManager eventDispatcher = new DeviceGroupManager();

    /**
     * 本地网络接入的引用
     */
    public BleMeshDevice bleMeshDevice;
    /**
     * 云端设备接入的引用
     */
    public CloudDevice cloudDevice;

    public String bindSerial;

    public DeviceStatus deviceStatus;

    public String devType;

    public LocalBLEDevice bleDevice;
    public TraceNode traceNode2;
    public ConcurrentHashMap<String,String> extraInfo;
    public uSDKFaultInformation faultInformation;
    public DeviceBleEventInfo bleEventInfo;
    public SessionState channelSession;
    public AbsControlDevice topControlDevice;
    public DeviceMonitor deviceMonitor;
    public AtomicBoolean needProperty;
    public AtomicBoolean careEnabled;
    public AtomicInteger quickConnectCare;
    public AtomicBoolean appBleNeedCare;
    public uSDKDeviceSTDInfo stdInfo;
    public AtomicBoolean connecting;
    public DeviceStateHolder stateHolder;

    public final boolean isLocalDeviceAvailable() {
        // True only when a mesh device exists and is connected or ready.
        return bleMeshDevice != null && isConnectedOrReady(bleMeshDevice);
    }

    public void startUMeshPairDeviceSearch(int deviceType, int searchTimeout, final ICallback<Void> callback) {
        //参数校验
        if (searchTimeout < 0 || searchTimeout > 120000) { //取值范围[0,120000]
            uSDKLogger.e("[startUMeshPairDeviceSearch] error, search timeout param error!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        //校验uSDK状态
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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

        DeviceStatus status = cloud.getDeviceStatus();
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
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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

        DeviceStatus status = cloud.getDeviceStatus();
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
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
            uSDKLogger.e("SubscribeBLE error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        // An empty or null control-device list is treated as a dead device and fails with
        // NOT_SUPPORT before any state changes.
        if (ListUtil.isNullOrBlank(this.getAllControlDevices())){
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
            // The setAlarm result is dropped. The caller's success does not depend on it.
            bleDev.setAlarm(needProperty.get(), err -> {

            });
        } else {
            uSDKLogger.i("LocalBLEDevice[%s] is null, so SubscribeBLE return.", this.getDeviceId());
        }

        CallbackCaller.success(callback, null);
        scheduleAdjust();
    }

    /**
     *  订阅蓝牙Mesh网络
     */
    public void subscribeMesh(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
            uSDKLogger.e("SubscribeMesh error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (ListUtil.isNullOrBlank(this.getAllControlDevices())){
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
                cloud.getControlService().getAllAlarm(cloud);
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
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        if (TextUtils.isEmpty(resource)) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        SessionState session = channelSession;
        if (session == null) {
            callbackWithCode(userCallback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }

        // The session is released only after a successful result and only once it reports no
        // remaining references. On failure, or while other references remain, channelSession is
        // kept for later calls. The lambda clears the field whatever session it holds at that
        // moment.
        session.connect(resource, errorCode -> {
            userCallback.onCallback(uSDKErrorConst.getErrorConst(errorCode));

            if (errorCode == ErrorConst.RET_USDK_OK && session.hasNoRefs()) {//销毁对象
                channelSession = null;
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
        updateControlDevices();
        return filterDevices(getAllControlDevices());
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
            wakeUpDevice(callback);
        }
    }

    public void wakeUpV2(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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
        DeviceStatus status = cloud.getDeviceStatus();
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

        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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
            scheduleAdjust();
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
            bleDev.connectLocal(selfInvoke ? new SimpleCallbackWrapper(bleSimpleCallback) : bleSimpleCallback);
        }
        isAnyNetOnline();

        scheduleAdjust();

    }

    public void unsubscribeMesh(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
            uSDKLogger.e("SubscribeMesh error, usdk is not started.");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (ListUtil.isNullOrBlank(this.getAllControlDevices())){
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
                || pairTime < 0 || pairTime > 30000);
        if (isParamError) {
            uSDKLogger.e("[startUMeshPair] error, start pair param error!");
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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

        DeviceStatus status = cloud.getDeviceStatus();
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
        if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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
        List<AbsControlDevice> devices = getAllControlDevices();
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
        cloud.queryDeviceState((ISimpleCallback) null);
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
                bleDevice.notifyQcControlState(this.getDeviceId(), qcInfo.getQcTraceId(), 0);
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

}
