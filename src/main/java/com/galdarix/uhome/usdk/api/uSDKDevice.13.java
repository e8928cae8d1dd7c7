package com.galdarix.uhome.usdk.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.Binding;

import binding.BindCancelRegistry;
import callbacks.DeviceListener;
import callbacks.DeviceStateListener;
import usdk.callbacks.FotaController;
import usdk.callbacks.FotaUpdater;
import app.cloud.CloudDevice;
import app.cloud.DeviceVersionInfo;
import melranex.BindInfoService;
import app.alarm.AbsControlDevice;
import app.alarm.DeviceAlarm;
import app.alarm.ErrorStringCallback;
import app.alarm.GroupContainer;
import dispatch.EventDispatcher;
import listener.DeviceEventListener;
import localdevice.BleControlDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBleDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.TalnerixDevice;
import app.report.FotaChannelFactory;
import app.report.SerialQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {
    public DeviceListener deviceListener;
    public DeviceStateListener deviceStateListener;
    public FOTAInfo fotaInfo;
    public FotaUpdater bleOtaTask;
    public volatile FotaController bleOtaState;
    public TraceNode traceNode;
    public DeviceBleEventInfo bleEventInfo;
    public uSDKFaultInformation faultInformation;
    public AbsControlDevice topControlDevice;
    public LocalDevice localDevice;
    public LocalBleDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public BleMeshDevice bleMeshDevice;
    public LocalGatewayDevice bleGattDevice;
    public LocalHrdpDevice localHrdpDevice;
    public Map<String, uSDKDevice> subDevices;
    public String parentGateway;
    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);
    public String gatewayDomain;
    public String gatewayAddress;
    public int gatewayPort;
    public StatusWatcher statusWatcher;
    public ConcurrentHashMap<String, DeviceAttribute> attributeCache;
    public List<DeviceAlarm> alarmList;
    public EventDispatcher eventDispatcher;
    public DeviceBindingInfo bindInfo;
    public RouterSsidUpdateDispatcher callbackRegistry;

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
                // a talnerix device is asked through a temporary local device built from the search result
                Object[] args = new Object[2];
                UHomeDeviceInfo netWorkDevice = SearchManager.getInstance().getNetWorkDevice(getDeviceId());
                args[0] = getDeviceId();
                args[1] = netWorkDevice;
                uSDKLogger.d("TALNERIX device <%s> getDeviceBindInfo search info %s", args);
                if (netWorkDevice != null) {
                    DeviceInfo deviceInfo = netWorkDevice.getDeviceInfo();
                    LocalDevice bindDevice = new LocalDevice(getDeviceId(), getDeviceTmpId(), getUplusId(),
                            getLocalParams());
                    bindDevice.setSharedPort(deviceInfo.getLocalInfo().getSharedPort());
                    bindDevice.setBusy(deviceInfo.getLocalInfo().isBusy());
                    // This temporary device is released inside its own callback, so it lives only
                    // as long as this one request.
                    bindDevice.getBindInfo(token, needConfirm, node, (ec, info) -> {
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
                    local.getBindInfo(token, needConfirm, node, callback);
                } else {
                    // The channel order is the local device first, then the top control device,
                    // then a direct gateway request built from gatewayDomain, gatewayAddress and
                    // gatewayPort.
                    AbsControlDevice top = topControlDevice;
                    if (top == null) {
                        BindInfoService.getInstance().requestBindInfo(gatewayDomain, gatewayAddress, gatewayPort,
                                token, "", null, needConfirm, node, callback);
                    } else {
                        top.getBindInfo(token, needConfirm, node, callback);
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
                .getDeviceBindInfoV2CS(getDeviceId(), getBindCondition(), node);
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
            if (BindCancelRegistry.getInstance().isCanceled(getDeviceId())) {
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
                .getDeviceBindInfoV2CR(result.getError().getCode(), getDeviceId(), getBindCondition(),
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
            uSDKLogger.w("destroy a null ControlDevice<%s>", getDeviceId());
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
            } else if (talnerixDevice != device) {
                // A BLE device is kept, with no release and no status update, while it is
                // activating OTA, has a control state other than NONE, has error code -23019, is
                // virtual and bound, is in production test mode, or is updating its router.
                BleControlDevice ble = bleDevice;
                if (ble == device) {
                    if (ble.isOtaActivation()) {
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
                    if (bleDevice.getErrorCode() == -23019) {
                        uSDKLogger.w("destroy device a dead control device <%s>, type<%s>", device.getDevId(),
                                device.getDeviceType2(), new Object[0]);
                        return;
                    }
                    if (bleDevice.isVirtualDevice() && isBound()) {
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
                talnerixDevice = null;
            }
            uSDKLogger.i("destroy device<%s>, type<%s>", device.getDevId(), device.getDeviceType2(), new Object[0]);
            device.release();
        }
        if (device instanceof LocalDevice) {
            onLocalDeviceDestroyed();
        }
        // Once the last control device is gone, the status becomes offline if the device is cared
        // and unconnect otherwise.
        if (ListUtil.isNullOrBlank(getControlDeviceList())) {
            onNoControlDevice();
            notifyStatusChange(isCared() ? DeviceStatus.STATUS_OFFLINE : DeviceStatus.STATUS_UNCONNECT, 0);
        }
        updateTopControlDevice();
    }

    @Deprecated
    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public void setDeviceStateListener(DeviceStateListener listener) {
        deviceStateListener = listener;
    }

    /**
     * With a non-zero bind condition, a device reachable only over BLE, with BLE in control state
     * NONE and outside production test mode, is reported offline instead of ready, connected or
     * connecting. Every other case keeps curStatus.
     */
    public final DeviceStatus bindConditionIntoStatus(DeviceStatus curStatus) {
        if (getBindCondition() == 0) {
            return curStatus;
        }
        TalnerixDevice talnerix = talnerixDevice;
        // in case: LocalControl agent for TalnerixDevice, do nothing.
        if (talnerix != null) {
            return curStatus;
        }
        if (cloudDevice == null && talnerix == null) {
            // A local device that is already connected keeps its status, whatever the BLE side
            // reports.
            if (localDevice != null && curStatus != DeviceStatus.STATUS_OFFLINE
                    && curStatus != DeviceStatus.STATUS_UNCONNECT) {
                return curStatus;
            }
            LocalBleDevice ble = bleDevice;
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
     * Null or empty lists are ignored. Listeners hear about a change only when updateAlarmValue
     * reports that the stored alarms changed.
     */
    public final void notifyAlarmChange(List<DeviceAlarm> newAlarmList) {
        if (ListUtil.isNullOrBlank(newAlarmList)) {
            return;
        }
        if (updateAlarmValue(newAlarmList)) {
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
        } else if (iin - ioc >= 30000L) {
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

    public final void setOtaListener(BleControlDevice fota) {
        initFotaOverride();
        if (this.bleOtaState != null) {
            this.bleOtaState.setListener(fota);
        }
    }

    /**
     * A control timeout, or code -25001, moves the state with updateState(1) for the cloud device
     * or updateState(2) for BLE. Any other failure returns before scheduleAdjust. Devices that are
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
                updateState(1);
            }
        } else {
            if (!(device instanceof LocalBleDevice)) {
                return;
            }
            if (!control.sameAs(ErrorConst.RET_USDK_OK)) {
                if (!control.sameAs(ErrorConst.ERR_USDK_TIMEOUT) && control.getCode() != -25001) {
                    return;
                }
                updateState(2);
            }
        }
        scheduleAdjust();
    }

    public void addEventListener(DeviceEventListener listener) {
        eventDispatcher.addListener(listener);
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
        RouterSsidUpdateDispatcher.notifyFailure(registry, errorObj);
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
        LocalBleDevice ble = bleDevice;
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
}
