package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.MapUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import app.alarm.AbsControlDevice;
import app.alarm.DeviceAlarm;
import usdk.callbacks.FotaController;
import app.cloud.CloudDevice;
import app.cloud.DeviceSdkFacade;
import app.cloud.SessionState;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public SessionState mBleConnectInfo;

    // 固件升级信息
    public FOTAInfo fotaInfo;

    public ModuleOtaUpgrader callbackBridge;

    public volatile FotaController mBleFotaController;

    public Timer mBleUpdateRouterTimer;
    public Timer mBleConnectTimer;
    public Timer mBleQuickConnectTimer;

    public DeviceBleEventInfo mBleEventInfo;

    public AbsControlDevice currentControlDevice;

    //控制服务
    public LocalDevice localDevice;

    public LocalBLEDevice localBLEDevice;

    public CloudDevice cloudDevice;
    public BleMeshDevice bleMeshDevice;

    /**
     * 设备上线状态
     */
    public uSDKDeviceOnlineStateV2 uSDKDeviceOnlineStateV2;

    public TraceNode traceNode2;

    public String devType;

    /**
     * 已下发、待上报确认的属性缓存 key: 属性名
     */
    public final AutoExpirationMapSimple<String, DeviceAttribute> alarmCache2 = new AutoExpirationMapSimple<String, DeviceAttribute>(15000);

    public String bindSerial;

    public AtomicBoolean state;

    public DeviceInfoChangeHandler bleTask;

    public List<DeviceAlarm> alarmList;

    //标识是否在订阅中
    public AtomicBoolean connecting;

    public RouterSsidUpdateDispatcher mBleUpdateRouterSsidCallback;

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
            BleMeshHandler bleMeshHandler = uSDKDeviceManager.getSingleInstance().getBleMeshHandler();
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
            Map<String, DeviceAttribute> notifyMap = cloudDevice.getNotifyAttributes();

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
            error.setFailureReason("password=" + password);
            error.put("mPassword", password);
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

        if (localBLEDevice == null) {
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
        RouterSsidUpdateDispatcher.addCallback(mBleUpdateRouterSsidCallback, new IuSDKUpdateRouterSSIDCallBack() {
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
        uSDKLogger.d("updateRouterSSID: mLocalBLEDevice = " +  localBLEDevice);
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
        LocalBLEDevice localBLEDevice = this.localBLEDevice;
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

    /**
     * These static helpers pass straight through to instance methods. The setters return their
     * argument.
     */
    public static void accessApplyValue(uSDKDevice device, String value) {
        device.applyValue(value);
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
        device.dispatchEvent(value, code);
    }

    public final void makeLocalDevice(DeviceBaseInfo2 deviceBaseInfo) {
        if (deviceBaseInfo == null) {
            removeControlDevice(localDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
        } else {
            // A true merge means the existing local device was updated in place, so no new
            // instance, channel switch or notification follows.
            if (mergeControlDevice(localDevice, deviceBaseInfo)) {  //只更新
                uSDKLogger.d("makeLocalDevice<%s> device done merge situation", getDeviceId());
                return;
            }

            //重新创建
            final LocalDevice localDevice = new LocalDevice(getDeviceId(), deviceBaseInfo.getDeviceTmpIdValue(),
                    DeviceBaseInfo2.getUplusId2(deviceBaseInfo), getControlOptions());
            // The field is assigned before setCurrentChannel and the state updates so that they
            // see the new instance.
            this.localDevice = localDevice;


            setCurrentChannel(localDevice);

            // Marked online before updateOnlineState so the computed state includes this channel.
            localDevice.setOnline(1);

            onLocalDeviceCreated();
            updateOnlineState();
            notifyDeviceInfoChanged();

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
        if (mBleFotaController != null) {
            mBleFotaController.cancelUpgrade(proxyCallback);
        }
    }

    public static boolean accessIsNetTypeAvailable(uSDKDevice device, uSDKDeviceNetTypeConst netType) {
        return device.isNetTypeAvailable(netType);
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
                getDeviceControlState().getName(), getQCConnectState(), qcConnectInfo.isGetAllProperty(),
                qcConnectInfo.getQCFlowType());
        qcConnect(callback, qcConnectInfo.isGetAllProperty());
    }

    public static int accessConvertCode(uSDKDevice device, int code) {
        return device.convertCode(code);
    }

    public final DeviceAttribute getAttribute(String name) {
        // A pending written attribute takes precedence over one confirmed by cloud reports.
        DeviceAttribute attribute1 = getWriteAttribute(name);
        final DeviceAttribute attribute = attribute1 == null ? getOpAttribute(name) : attribute1;
        return attribute;
    }

    public final void setCurrentChannel(AbsControlDevice currentChannel) {
        if (currentChannel == null) {
            return;
        }

        AbsControlDevice oldChannel = currentControlDevice;
        // A channel of a different class than the current one is only attached. The current
        // channel and net type stay unchanged.
        if (oldChannel != null && !oldChannel.getClass().equals(currentChannel.getClass())) {
            //当前通道存在且类型不同
            attachCloudDevice(currentChannel);
            return;
        }

        // The same instance again is a no-op and does not re-register anything.
        if (currentControlDevice == currentChannel) {
            return;
        }

        currentControlDevice = currentChannel;

        refreshNetType();

        List<AbsControlDevice> controlDeviceList = getControlDevices();
        if (!ListUtil.isNullOrBlank(controlDeviceList)) {
            //初次记录，进行监听注册
            if (controlDeviceList.size() == 1) {
                DeviceInfoChangeHandler.registerMonitor(bleTask);
            }

        }

        attachCloudDevice(currentChannel);
    }

    public static void accessNotifyCallback(uSDKDevice device, IuSDKCallback callback, uSDKErrorConst errorConst) {
        device.notifyCallback(callback, errorConst);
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
        if (mergeControlDevice(cloudDevice, deviceBaseInfo)) {
            updateCloudDeviceInfo();
            uSDKLogger.d("makeCloudDevice<%s> device done merge situation", getDeviceId());
            return;
        }


        final DeviceSdkFacade user2 = uSDKDeviceManager.getSingleInstance().getDeviceSdkFacade();
        // Without a facade no cloud device is created and the caller is not told.
        if (user2 == null) {
            uSDKLogger.e("updateControlDevice create cloud device with null user");
            return;
        }
        final CloudDevice cloudDevice = user2.register(getDeviceId(), deviceBaseInfo.getDeviceTmpIdValue(),
                DeviceBaseInfo2.getUplusId2(deviceBaseInfo), getControlOptions(),
                uSDKDeviceManager.getSingleInstance().getBleMeshHandler());
        this.cloudDevice = cloudDevice;

        updateCloudDeviceInfo();

        setCurrentChannel(this.cloudDevice);

        Integer onlineState = deviceBaseInfo.getOnline();
        // The online value is applied only when the info carries one; otherwise the device keeps
        // its default.
        if (onlineState != null) {
            cloudDevice.setOnline(onlineState);
        }
        updateOnlineState();
        notifyDeviceInfoChanged();
        onCloudDeviceCreated();

        // Listeners are set after the created and changed notifications have been sent.
        cloudDevice.setFotaListener(this::onFotaStatusChanged);

        cloudDevice.setFotaObserver(this::handleFotaStatus);
        cloudDevice.setMeshListener(umeshPairCallback);
        cloudDevice.setEventListener(this::onPlcSlaveDeviceBind);
    }

    public static void accessOnControlDeviceError(uSDKDevice device, AbsControlDevice controlDevice, uSDKError error) {
        device.onControlDeviceError(controlDevice, error);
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
        if ((newTime - oldTime) < 30000) {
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
        return device.checkControlDevice(controlDevice);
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
        device.execOperation(controlDevice, command, callback);
    }

    public static CommonResult accessExecuteCommand(uSDKDevice device, String name, boolean flag, TraceNode node,
                                                    long timeout) {
        return device.executeCommand(name, flag, node, timeout);
    }

    public static void accessFailCallback(uSDKDevice device, ICallback callback, uSDKError error) {
        device.failCallback(callback, error);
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

    public void removeUMeshPair(uSDKUMeshPairDeviceInfo info, ICallback<Void> callback) {
        // A null info or empty MAC fails with an invalid parameter error, before the SDK start
        // check.
        if (info != null && !TextUtils.isEmpty(info.getMac())) {
            if (!uSDKManager.getSingleInstance().isSDKStarted()) {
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
        device.handleError(error);
    }

    public static uSDKDeviceOnlineStateV2 setOnlineStateV2(uSDKDevice device, uSDKDeviceOnlineStateV2 onlineState) {
        device.uSDKDeviceOnlineStateV2 = onlineState;
        return onlineState;
    }

    public static void accessApplyFotaChannel(uSDKDevice device, FOTAChannel channel) {
        device.applyFotaChannel(channel);
    }

}
