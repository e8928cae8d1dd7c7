package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import blemesh.BleMeshHolder;
import app.cloud.CloudDevice;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import controldevice.AttributeCache;
import controldevice.ControlCallback;
import controldevice.ControlDevice;
import app.alarm.DeviceAlarm;
import melranex.DeviceIdUtils;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import localdevice.BleDevice;
import localdevice.GatewayDevice;
import app.localdevice.LocalDevice;
import device.talnerix.TalnerixDevice;
import router.RouterConfigManager;
import wifi.WifiSelectDialogActivity;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {
    public Timer connectTimer;
    public Timer qcTimer;
    public TraceNode traceNode;
    public DeviceHelper deviceHelper;
    public volatile int offlineReason;
    public ControlDevice topControlDevice;
    public LocalDevice localDevice;
    public BleDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public GatewayDevice gatewayDevice;
    public String hostName;
    public Map<String, uSDKDevice> subDevices;
    public TraceNode connectTraceNode;
    public String extraInfo;
    public final DeviceListenerManager deviceListener = new DeviceListenerManager(this);
    public String deviceTag;
    public AtomicBoolean needProperty;
    public AtomicBoolean busy;
    public AtomicInteger quickConnectCare;
    public AtomicBoolean appBleNeedCare;
    public AttributeCache<DeviceAttribute> attributeCache;
    public DeviceStatus deviceStatus;
    public BleMeshHolder bleMeshHolder;

    public final boolean updateControlDevice(ControlDevice cd, DeviceBaseInfo2 baseInfo) {
        if(cd == null) {
            return false;
        }

        // The uplusId is pushed only when baseInfo carries a non-empty one that differs from the
        // control device's id. A null id on the control device counts as different.
        if(!TextUtils.isEmpty(DeviceBaseInfo2.getUplusId2(baseInfo))) {
            String uplusId = cd.getUplusId();
            if(uplusId == null || !uplusId.equals(DeviceBaseInfo2.getUplusId2(baseInfo))) {
                updateUplusId(DeviceBaseInfo2.getUplusId2(baseInfo));
            }
        }

        Class<?> classType = cd.getClass();
        // Exact class comparison is used, so subclasses of these types fall through unchanged. BLE
        // and local devices are forced online, while a cloud device mirrors baseInfo only when its
        // online value is non-null.
        if(classType == BleDevice.class || classType == LocalDevice.class) {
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

        ControlDevice controlDevice = topControlDevice;
        if(controlDevice == null) {
            UIPoster.getInstance().post(() -> {
                uSDKLogger.i("disconnect device<%s> error:ControlDevice is null", getDeviceId());
                if(callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        // The empty listener is removed before the keep-alive checks, so it is dropped even when
        // the disconnect is skipped below.
        deviceListener.removeListener(emptyListener);
        if(TextUtils.isEmpty(controlDevice.getUplusId())) {
            uSDKLogger.w("disconnect device<%s> warning: ControlDevice uplusId is null", getDeviceId());
        }

        // Any keep-alive user (quick-connect care, busy, scene listeners, app BLE care) stops the
        // disconnect. The caller still gets RET_USDK_OK, but the method returns false.
        if(quickConnectCare.get() > 0 || busy.get() || deviceListener.countSceneServiceListeners() > 0 || appBleNeedCare.get()) {
            uSDKLogger.i("there is no need to disconnect device<%s>, mQuickConnectCare<%s> mQCNeedCare<%s>, deviceListener.getSceneDeviceListenerSize()<%d>, AppBleNeedCare<%s>", getDeviceId(), quickConnectCare.get(), busy.get(), deviceListener.countSceneServiceListeners(), appBleNeedCare.get());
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
                ControlDevice finalControlDevice = controlDevice;
                uSDKAsyncTask.execute(() -> {
                   // This is checked when the task runs, not at scheduling, so a device that turns
                   // into a sub-device during the delay is left alone.
                   if(finalControlDevice.isSubDevice()) {
                       uSDKLogger.i("disconnect device<%s> but device is send ble unbind notify so give up", getDeviceId());
                       return;
                   }
                   finalControlDevice.connectLocal(callback);
                }, 1L);
            } else {
                // Without UHome device info, connectLocal runs synchronously on the caller's
                // thread.
                controlDevice.connectLocal(callback);
            }

            uSDKLogger.i("disconnect device<%s> type:%s", getDeviceId(), controlDevice.getDeviceType2(), new Object[0]);
            return true;
        }
    }

    public final void updateRouterSsid(uSDKRouterInfo info, final String protVers, final String bleDevId, final String protocol) {
        WifiSelectDialogActivity.bindTimedWaiting(this.getUHomeDeviceInfo());
        uSDKLogger.d("updateRouterSSID protVers = %s, bleDevId = %s, protocol = %s", protVers, bleDevId, new Object[]{protocol});
        final BleDevice bleControlDevice = bleDevice;
        // Without a BLE device, the failure is reported and the reconnect timer is cancelled. No
        // router update is attempted.
        if(bleControlDevice == null) {
            reportErrorToRouter(uSDKErrorConst.ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE.toError(), false);
            this.cancelReconnectTimer();
        } else {
            this.traceNode = TraceFactory.getSingleInstance().updateRouterSSIDSR(getDeviceId(), info.getSSID(), info.getPassword(), info.getBSSID(), info.getTimeoutInterval(), getTraceId(), info.getuTraceNode());
            String dataFormat = bleControlDevice.getDefaultModuleId();
            if(StringUtil.isNullOrBlank(dataFormat)) {
                // When the BLE module id is blank, the data format comes from the cloud info.
                dataFormat = this.getBaseDeviceInfo().getCloudInfo().getDataFormat();
            }
            RouterConfigManager.getInstance().updateRouterSsidPassword(info.getSSID(), info.getPassword(), info.getBSSID(), bleControlDevice.getDevId(), bleDevId, info.getTimeoutInterval(), protocol, protVers, getUplusId(), SDKRuntime.getInstance().getUplugDomain(), SDKRuntime.getInstance().getUplugPort(), SDKRuntime.getInstance().getCountry(), dataFormat, new ICallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    uSDKLogger.d("updateRouterSSIDPassword onSuccess");
                    uSDKDevice.forwardFlag(uSDKDevice.this,true);
                }

                @Override
                public void onFailure(uSDKError error) {
                    // On failure, the error is forwarded first, then reconnect is cancelled and
                    // settings refreshed, and only then is the flag cleared.
                    uSDKDevice.forwardError(uSDKDevice.this,error);
                    uSDKDevice.cancelReconnect(uSDKDevice.this);
                    uSDKDevice.refreshSettings(uSDKDevice.this);
                    uSDKDevice.forwardFlag(uSDKDevice.this,false);
                }
            });
        }
    }

    public final void traceRouterProgress(RouterSsidPasswordEvent event) {
        uSDKLogger.d("callUpdateRouterProgressDiTrace: devId=%s, progress=%d, state=%d", event.getDevId(), event.getProgress(), event.getState());
        // A fresh trace id is generated when the device has none, so every progress event gets an
        // id.
        DITraceFactory.getSingleInstance().diUpdateRouterSSID(Trace.createDITrace(), TextUtils.isEmpty(getTraceId()) ? Trace.newTraceId() : getTraceId(), getDeviceId(), event.getProgress(), event.getResult(), event.getState(), event.getStateCode());
    }

    /**
     * 判断是否值得刷新属性和状态
     */
    public final boolean isWorthNotifying(ControlDevice newState, ControlDevice oldState) {
        // The operands are evaluated left to right and stop at the first true one. oldState is
        // only read if newState is non-null, the device is cared, no same-type control device
        // exists, and no new dead transition was found.
        return newState == null ||
                !(isCared()) ||
                hasSameTypeControlDevice() ||
                (isDeadDevice(newState) && !isDeadDevice(oldState)) ||
                (newState.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal() || oldState.getStatus().ordinal() > DeviceStatus.STATUS_OFFLINE.ordinal());
    }

    public final boolean notifyDeviceChange(ControlDevice newState, List<DeviceAlarm> localAlarms) {
        if (newState == null) {
            return false;
        }

        boolean changed = false;
        //判断是否有网络状态变更
        if (deviceStatus != newState.getStatus()) {
            changed = true;
        }

        if (hasNewAlarm(localAlarms, newState.getOperations())) {
            notifyAlarmChange2(newState.getOperations());
            changed = true;
            uSDKLogger.d("notifyDeviceChange<%s> alarm change", getDeviceId());
        }

        // This runs even when an earlier check already set changed, so the attributes are always
        // applied.
        if (updateStatusList(newState.getAttributes())) {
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

    public final void refreshConnection(ControlDevice controlDevice, boolean changeProperties) {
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

        // On a device that is not connected, setAlarm carries the flag. Any result other than
        // RET_USDK_OK is reported to BusinessNotifier as a connect error.
        controlDevice.setAlarm(changeProperties, new SimpleCallbackWrapper(ec -> {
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
                if (talnerixDevice != null) {
                    errorNo = talnerixDevice.getErrorNo();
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
                    // only 2; talnerix and BLE store the raw reason.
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
                if (talnerixDevice != null) {
                    talnerixDevice.setErrorNo(reason);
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

    public final void doExecOperation(ControlDevice controlDevice, String deviceSn, List<? extends DeviceArgument> arguments, int timeout, Trace trace, ICallback<Void> callback) {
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
        if (rejectIfSleeping(callback)) return;
        if (isBleMeshUnreachable(controlDevice, callback)) return;
        // Same cap as the write path: min(1500, timeout * 1000L), in milliseconds. The checks
        // above run in a fixed order (started, non-null, uplusId, sleep state, BLE mesh
        // reachability), and the first failure is the only callback.
        new BatchAttributeTask(this, Math.min(1500L, timeout * 1000L), "op:" + getDeviceId(), controlDevice, deviceSn, arguments, timeout, trace, callback).start();
    }

    public void doReadAttribute(ControlDevice controlDevice, final String name, int timeout, Trace trace, final ICallback<String> callback) {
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

        if (rejectIfSleeping(callback)) {uSDKLogger.e("[doReadAttribute] error, SleepStateInvalid, devId[%s].", getDeviceId());return;}
        if (isBleMeshUnreachable(controlDevice, callback)) {uSDKLogger.e("[doReadAttribute] error, DeviceSubscribeInvalid, devId[%s].", getDeviceId());return;}

        controlDevice.sendTraceRequest(name, timeout, trace, new ICallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallbackCaller.success(callback, data);
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, error);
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
    public final void doWriteAttribute(ControlDevice controlDevice, final String name, String value, int timeout, Trace trace, final ICallback<Void> callback) {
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

        if (rejectIfSleeping(callback)) { uSDKLogger.e("[doWriteAttribute] error, SleepStateInvalid. devId[%s].", getDeviceId());return;}
        if (isBleMeshUnreachable(controlDevice, callback)) { uSDKLogger.e("[doWriteAttribute] error, DeviceSubscribeInvalid. devId[%s].", getDeviceId());return;}

        // The first argument is capped at 1500 ms. With timeout 5 it is min(1500, 5000) = 1500;
        // with timeout 1 it is 1000; with 0 it is 0. timeout * 1000L is computed as a long, so
        // large timeouts do not overflow int.
        new SingleAttributeTask(this, Math.min(1500L, timeout * 1000L), "write:" + getDeviceId(), trace, name, value, controlDevice, timeout, callback).start();
    }

    public final void doOperation(ControlDevice controlDevice, uSDKOperationCommand command, final IOperationCallback callback) {
        // callback is invoked without a null check, and this path does no started or null checks,
        // so both arguments must be non-null.
        controlDevice.sendControlQuery(command.getOperationName(), command.getArgs(), command.getTrace(), new ControlCallback<String>() {
            @Override
            public void onSuccess(String value) {
                callback.success(value);
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.forwardChannelError(uSDKDevice.this, controlDevice, error);
            }
        });
    }

    public final boolean isBleMeshUnreachable(ControlDevice controlDevice, ICallback<?> callback) {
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
        BleDevice bleControlDevice = this.bleDevice;

        if(bleControlDevice == null) {
            uSDKLogger.i("QCConnect device<%s> error: ControlDevice is null", this.getDeviceId());
            callback1.onFailure(ErrorConst.ERR_USDK_DEVICE_INVALID.toError());
            return;
        }else if(ListUtil.isNullOrBlank(deadDevices())){
            uSDKLogger.i("try QCConnect a dead device<%s> so return", this.getDeviceId());
            callback1.onFailure(ErrorConst.ERR_USDK_DEVICE_INVALID.toError());
            return;
        }

        this.needProperty.set(isPropertieLoad);
        uSDKLogger.i("QCConnect device<%s> with needProperty = <%s> type %s", this.getDeviceId(),(this.needProperty.get()), bleControlDevice.getDeviceType2());

        bleControlDevice.setTraceNode(this.connectTraceNode);
        // Any earlier connect timer is cancelled first, so at most one 30 s timeout is pending per
        // device.
        setKeepConnection(true);
        if(connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = TimeUtil.timer(30,TimeUnit.SECONDS,()->{onConnectTimeout();});
        // Success goes straight to the original callback before setAlarm runs; the result of
        // setAlarm is discarded. The proxy callback1 is used only for the failure paths above.
        callback.onSuccess(null);
        bleControlDevice.setAlarm(this.needProperty.get(), (ec) -> {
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
                    qcTimer = TimeUtil.timer(30, TimeUnit.SECONDS, this::onQcTimeout);
                }
                if (!needProperty.get()) {
                    BleDevice bleControlDevice = bleDevice;
                    // Outside connect mode 1, the refresh is posted to the BLE mesh holder after 5
                    // ms, and its exceptions are only logged. Otherwise it runs inline while the
                    // lock is still held.
                    if (bleControlDevice != null && bleControlDevice.getConnectMode() != 1) {
                        uSDKAsyncTask.execute(() -> bleMeshHolder.post(() -> {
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
            stopQcMonitor();
            BleDevice bleControlDevice = bleDevice;
            if (bleControlDevice != null) {
                bleControlDevice.reportQcFailure(this.getDeviceId(), this.getTraceId(), ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.getErrorId());
            }
        }
    }
}
