package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import app.cloud.CloudDevice;
import app.binding.CloudControlService;
import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceAlarm;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import device.talnerix.TalnerixDevice;
import app.report.ConditionalTask;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.control.local.api.DeviceDebugInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public ConcurrentHashMap<String, String> extraInfo;
    public SDKRuntime.Observer tokenObserver;
    public int stateFlag;
    public DeviceContext deviceContext;
    public AbsControlDevice topControlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public BleMeshDevice bleMeshDevice;
    public String label;
    public Map<String, uSDKDevice> subDevices;
    public Map<String, uSDKDevice> peerDevices;

    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);
    public final DeviceGroupManager groupManager = new DeviceGroupManager();

    // 蓝牙状态为 1 或 2 时重新调整设备状态
    public final IBtStateNotifier btStateListener = btState -> {
        // Only Bluetooth states 1 and 2 trigger a readjustment; other states are ignored.
        if (btState == 1 || btState == 2) {
            scheduleAdjust();
        }
    };

    public String alias;
    public AtomicBoolean atomicFlag;
    public DeviceSession session;
    public ConcurrentHashMap<String, DeviceAttribute> attributeCache;
    public List<DeviceAlarm> alarmList;
    public AttributeShadow<DeviceAttribute> attributeCache2;
    public AttributeShadow<DeviceAlarm> alarmCache;
    public uSDKDeviceSTDInfo stdInfo;
    public BindInfoLoader bindInfo;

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

        // The task runs through forwardChannelCheck as its condition, with 1500L as its first
        // argument and the operation name plus device id as its label. runNow starts it at once
        // rather than leaving it queued.
        ConditionalTask task = new ConditionalTask(1500L, "op{" + command.getOperationName() + "}:" + getDeviceId()) {
            @Override
            public boolean checkCondition() {
                return uSDKDevice.forwardChannelCheck(uSDKDevice.this, controlDevice);
            }

            @Override
            public void run() {
                // getBigDataFrame is the name executeOperationFor7DWithBLE builds, so that BLE
                // request goes through forwardOperation. Other names go to sendCommand when the
                // control device needs property sync, and to forwardCommand otherwise.
                if(TextUtils.equals("getBigDataFrame",command.getOperationName())) {
                    uSDKDevice.forwardOperation(uSDKDevice.this, controlDevice, command, proxyCallback);
                } else if (controlDevice.needsPropertySync()) {
                    uSDKDevice.sendCommand(uSDKDevice.this, controlDevice, command, proxyCallback);
                } else {
                    uSDKDevice.forwardCommand(uSDKDevice.this, controlDevice, command, proxyCallback);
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
            tokenObserver = new SDKRuntime.Observer<String>(SDKRuntime.Type.TOKEN) {
                @Override
                public void update(String oldValue, String newValue) {
                    uSDKDevice.refreshDevice(uSDKDevice.this);
                }
            };
            SDKRuntime.getInstance().registerObserver(tokenObserver);

            // 增加蓝牙状态监听
            BtStateNotifier.getInstance().addNotifier(btStateListener);
        }

        // Runs last, after subDevices and peerDevices have been recreated.
        loadSubDevices();
    }


    public void scheduleAdjustNow() {
        scheduleAdjust();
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
        bleDevice.fetchHistoryData(callback);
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
        bindInfo.init();
    }

    public final void scheduleAdjustGroup() {
        List<uSDKDevice> groupMemberList = getGroupMemberList();
        // A null or blank member list does nothing; otherwise each member schedules its own
        // adjustment.
        if (!ListUtil.isNullOrBlank(groupMemberList)) {
            for (uSDKDevice uSDKDevice : groupMemberList) {
                uSDKDevice.scheduleAdjust();
            }
        }
    }

    /**
     * 设备离线主动还是被动
     *
     * @return DeviceActiveOfflineCause
     */
    public DeviceActiveOfflineCause getActiveOfflineCause() {
        DeviceInfo deviceInfo = getControlDeviceInfo();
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
        if (uSDKDeviceManager.getSingleInstance().getGatewayConnection() == null) {
            callbackWithCode(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        Trace di = Trace.createDITrace();
        CloudControlService.getInstance().getAllCacheAlarm(getDeviceId(), di, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKDevice.forwardCallbackError(uSDKDevice.this, callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The cloud error code is mapped through its ErrorConst id into the matching
                // uSDKErrorConst.
                uSDKDevice.forwardCallbackError(uSDKDevice.this, callback, uSDKErrorConst.getErrorConst(ErrorConst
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
        if (uSDKDeviceManager.getSingleInstance().getGatewayConnection() == null) {
            callbackWithCode(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        Trace di = Trace.createDITrace();
        CloudControlService.getInstance().getAllCacheProperty(getDeviceId(), di, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKDevice.forwardCallbackError(uSDKDevice.this, callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKDevice.forwardCallbackError(uSDKDevice.this, callback, uSDKErrorConst.getErrorConst(ErrorConst
                    .getErrorConstById(error.getCode())));
            }
        });
    }

    public AppProtocolType getAppProtocolType() {
        // Needs a non-null top control device, and maps its protocol across by enum name.
        return AppProtocolType.fromName(topControlDevice.getAppProtocol().name());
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
        return null == device ? "0" : device.getDataFormat();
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
            this.topControlDevice.askNetQuality(SDKRuntime.getInstance().getToken(),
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
                channelObj = this.talnerixDevice;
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

        AbsControlDevice controlDevice = (AbsControlDevice) cloudChannel;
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
                CallbackCaller.onSuccess(callback, uSDKDevice.toPairStateAndList(uSDKDevice.this, data));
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
            AbsControlDevice deviceControl = this.cloudDevice;
            builder.setFotaChannel(FOTAChannel.WIFI);
            builder.setFotaFunctionVersion(1);
            builder.setConnectionState(deviceControl != null ? deviceControl.getStatus() : DeviceStatus.STATUS_UNCONNECT);
        } else if (DeviceChannel.contains(channels, 4)) {
            AbsControlDevice deviceControl2 = this.bleMeshDevice;
            builder.setFotaChannel(FOTAChannel.BLE);
            builder.setFotaFunctionVersion(2);
            builder.setConnectionState(deviceControl2 != null ? deviceControl2.getStatus() : DeviceStatus.STATUS_UNCONNECT);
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

}
