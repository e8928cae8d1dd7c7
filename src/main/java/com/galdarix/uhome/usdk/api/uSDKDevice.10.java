package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import app.cloud.CloudDevice;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.MapUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import app.alarm.AbsControlDevice;
import app.alarm.CommonCallback;
import app.alarm.DeviceAlarm;
import app.report.DeviceExecutor;
import usdk.callbacks.FotaController;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.TalnerixDevice;

public class uSDKDevice extends uSDKDeviceInfo implements Observer {
    public FOTAInfo fotaInfo;
    public volatile FotaController bleOtaState;
    public TraceNode traceNode;
    public int failCount;
    public AbsControlDevice primaryControlDevice;
    public LocalDevice localDevice;
    public LocalBLEDevice bleDevice;
    public CloudDevice cloudDevice;
    public TalnerixDevice talnerixDevice;
    public BleMeshDevice bleMeshDevice;
    public LocalGatewayDevice bleGattDevice;
    public LocalHrdpDevice localHrdpDevice;
    public Map<String, uSDKDevice> subDevices;
    public OnlyConfigState onlyConfigState;
    public String extraData;
    public final DeviceListenerRelay listenerManager = new DeviceListenerRelay(this);
    public boolean autoReconnect = false;
    /**
     * Entries in this cache are created with a lifetime of 15000 ms (15 s). A written attribute
     * therefore has 15 s to be reported back by the cloud before getWriteAttribute can no longer
     * match it.
     */
    public final AutoExpirationMapSimple<String, DeviceAttribute> attrCache = new AutoExpirationMapSimple<>(15000L);

    public Runnable offlineAdjustTask = () -> {
        // a cared device that the search has lost is reported offline, any other one is refreshed
        if (!(isSearchLost() && isCared())) {
            cancelOffline();
            refreshControlDevice();
        } else {
            uSDKLogger.d("adjust device<%s> offline reason = %d", getDeviceId(), Integer.valueOf(offlineReason));
            notifyDevices();
            updateOnlineStatus(DeviceStatus.STATUS_OFFLINE, offlineReason);
        }
        bindListeners();
    };

    public String bindSerial;
    public AtomicBoolean needProperty;
    public AtomicBoolean busy;
    public List<DeviceAlarm> alarmList;
    public DeviceStatus deviceStatus;
    public DeviceExecutor bleMeshHolder;
    public DeviceContext deviceContext;
    public RouterSsidUpdateDispatcher callbackRegistry;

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
                    meshDevice.getTypeName());
            // The subscribe result is ignored.
            meshDevice.subscribe(needProperty.get(), code -> {});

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

        scheduleAdjust();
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
        if (isWorthNotifying(gateway, param)) {
            uSDKLogger.d("makeLocalGateway<%s> device done merge situation", this.getDeviceId());
            return;
        }

        // An empty wx uid from the param falls back to the uplus id.
        bleGattDevice = new LocalGatewayDevice(DeviceBaseInfo2.isNetLocal(param),
                DeviceBaseInfo2.isRouterRun(param),
                param.getIp(),
                TextUtils.isEmpty(DeviceBaseInfo2.getWxUid(param)) ? getUplusId() : DeviceBaseInfo2.getWxUid(param),
                null,
                DeviceBaseInfo2.getHrdp(param),
                uSDKDeviceManager.getSingleInstance().getMeshHandler());
        attachControlDevice(bleGattDevice);
    }

    public final void disconnectKeepConnection(AbsControlDevice control) {
        if (control == null) {
            return;
        }

        // Only control devices that keep their connection are disconnected. The outcome is only
        // logged.
        if (!control.isKeepConnected()) {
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
        boolean catchStopSearch = isCatchStopSearch();
        resetIfOffline();
        // a connected BLE fat scale is never removed here
        if (DeviceChannel.isBleFatScale(getChannel()) && control.isKeepConnected()) {
            uSDKLogger.w("checkDelLocal device<%s> type<%s> channel<%d> isConnected<%s>", getDeviceId(), control.getTypeName(),
                    new Object[]{Integer.valueOf(getChannel()), Boolean.valueOf(control.isKeepConnected())});
            return true;
        }
        Object[] logArgs = new Object[4];
        DeviceStatus status = control.getStatus();
        boolean bleDelete = isBleDelete(control, netType);
        String deviceId = getDeviceId();
        String typeName = control.getTypeName();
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
                scheduleAdjust();
                return true;
            }
            // The device is still found by the search, so the control device is kept and false is
            // returned.
            uSDKLogger.w("checkDelLocal device<%s> type<%s> deviceInfo exist", getDeviceId(), control.getTypeName(), new Object[0]);
        }
        return false;
    }

    public final boolean isConnectedOrReady(AbsControlDevice control) {
        // control must not be null here, unlike isAvailable, which returns false for null.
        return control.getStatus() == DeviceStatus.STATUS_CONNECTED || control.getStatus() == DeviceStatus.STATUS_READY;
    }

    public final void onFotaStatusChanged(FOTAStatusInfo fotaStatusInfo) {
        FotaController controller = bleOtaState;
        if (controller != null) {
            // This check holds the same monitor as the synchronized initFotaOverride, so it does
            // not interleave with the controller being set up.
            synchronized (this) {
                if (isOverriddenByCloud(controller, fotaStatusInfo)) {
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
                    forwardChannel(uSDKDevice.this, FOTAChannel.WIFI);
                    getStdReporter(uSDKDevice.this).fetchStatus(callback);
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

        scheduleAdjust();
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
        RouterSsidUpdateDispatcher.notifyFailureStatic(dispatcher, errorConst.toError());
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
        controller.queryWifiEnhance(callback);
    }

    public void updateControlDevice(DeviceBaseInfo2 info, uSDKDeviceNetTypeConst netType) {
        uSDKLogger.d("updateControlDevice<%s> net type<%s> hashCode<%d> info<%s> ", getDeviceId(), netType.getValue(),
                new Object[]{Integer.valueOf(hashCode()), info});
        // The control device is applied later through bleMeshHolder, not on the caller's thread.
        bleMeshHolder.dispatchTagged(() -> applyControlDevice(info, netType), "updateControlDevice");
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
        final TraceNode bindInfoSR = TraceFactory.getSingleInstance().getDeviceBindInfoSR(getDeviceId(), getDeviceTypeId(),token,timeout, parent);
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
                    result = getDeviceBindInfo2(token, timeout,bindInfoSR);
                }
                return result;
            }

            @Override
            public void onPostExecute(CommonResult<String> result) {
                // The trace is closed with the result before the callback is considered, so it is
                // recorded even when no callback was given.
                TraceFactory.getSingleInstance().getDeviceBindInfoSS(
                        result.getError().getCode(), getDeviceId(), getDeviceTypeId(),result.getData(), bindInfoSR);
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
        return local != null && local.isBusy() && local == primaryControlDevice && deviceStatus == DeviceStatus.STATUS_OFFLINE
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
            Map<String, DeviceAttribute> notified = cloudDevice.getAttributeMap();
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
                return this.talnerixDevice;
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
        dev.operate(command.getOperationName(), command.getArgs(), command.getTrace(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DeviceOperResp.ExtendTLVInfo parsed = DeviceOperResp.parseExtendTlvInfo(data);
                // Unparseable extended TLV data still counts as success, and the caller receives
                // null instead of the raw string.
                if (parsed == null) {
                    uSDKLogger.d("parseExtendTlvInfo failure %s", data);
                    callback.success(null);
                    // Every outcome, success included, is forwarded to forwardChannelError
                    // together with the control device that handled it.
                    uSDKDevice.forwardChannelError(uSDKDevice.this, dev, ErrorConst.RET_USDK_OK.toError());
                    return;
                }

                // Success requires a parsed result that is present and empty. A null or non-empty
                // result becomes ERR_USDK_NOT_SUPPORT, with the raw response kept as the failure
                // reason.
                if (parsed.getResult() == null || !parsed.getResult().isEmpty()) {
                    uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
                    error.setFailureReason(data);
                    callback.failure(error);

                    uSDKDevice.forwardChannelError(uSDKDevice.this, dev, error);
                } else {
                    callback.success(data);
                    uSDKDevice.forwardChannelError(uSDKDevice.this, dev, ErrorConst.RET_USDK_OK.toError());
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.failure(error);
                uSDKDevice.forwardChannelError(uSDKDevice.this, dev, error);
            }
        });
    }

    public final boolean isAvailable(AbsControlDevice control) {
        return control != null && (DeviceStatus.STATUS_READY == control.getStatus() || DeviceStatus.STATUS_CONNECTED == control.getStatus());
    }

    public final DeviceStatus offlineReasonIntoStatus(DeviceStatus status) {
        Object[] logArgs = new Object[2];
        int offlineReason = getOfflineReason(getNetType());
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
        int upRouter = getUpRouterState();
        int wifiOnlineState = getOnlineInfo().getWifiOnlineState();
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
        if (upRouter != 1 && getCallbackCode() != 1004 || wifiOnlineState > 0 || bleConnected != 0) {
            if (upRouter != 1 && getCallbackCode() != 1004 || wifiOnlineState > 0 || bleConnected == 0) {
                state = OnlyConfigState.unconfigurable;
            } else {
                state = OnlyConfigState.configurable;
            }
        } else {
            state = OnlyConfigState.nearConfigurable;
        }
        uSDKLogger.d("Device<%s> calculateOnlyConfigState upRouter = %d, wifiOnline = %d, stateCode = %d, old = %s, new = %s",
                getDeviceId(), Integer.valueOf(upRouter), Integer.valueOf(wifiOnlineState), Integer.valueOf(getCallbackCode()), onlyConfigState,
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
}
