/*
 * Wraps one SDK device behind the delegate interface the rest of the app programs against. Plain
 * values are forwarded, and SDK enum states go through PackUsdkHelper.convertByOrdinal with the
 * matching delegate enum's constants. Asynchronous calls get SDK callbacks built by callback(),
 * progress() or inline lambdas, which convert errors before the delegate sees them. Devices leave
 * through wrap() and come back through unwrap(), which resolves them by id in uSDKDeviceManager. A
 * PackDeviceListener set through setDeviceListener relays the SDK's reports, and the nested Pack*
 * classes read their SDK objects on each getter.
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.packusdk.util.DITraceHelper;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.FotaInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.FotaStatusInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IProgressCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IQcConnectCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackWithTraceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkGetDeviceBindInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkOtaCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkReadAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateProgress;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateRouterSsIdCallBack;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKArgument;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceOnlineState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAlarmDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkNetworkQualityInfoV2Delegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkOtaStatusInfoDelegate;
import com.galdarix.uhome.usdk.api.DeviceActiveOfflineCause;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.DeviceSleepState;
import com.galdarix.uhome.usdk.api.OnlyConfigState;
import com.galdarix.uhome.usdk.api.QCConnectTimeoutType;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetQualityLevel;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineState;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineStateV2;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKFaultInformation;
import com.galdarix.uhome.usdk.api.uSDKNetworkQualityInfoV2;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Adapts a uSDKDevice to UsdkDeviceDelegate: each member calls the SDK device and converts its
 * states, errors and values to the delegate types (PackUsdkHelper). Devices the SDK hands out are
 * wrapped again on each call, so the getters always read the SDK device's current state.
 */
public class PackUsdkDevice implements UsdkDeviceDelegate {

    /**
     * Fixed at construction; every member dereferences it, so it must not be null.
     */
    private final uSDKDevice device;

    /**
     * No null check here; where the SDK may hand out no device, use wrap(uSDKDevice), which keeps
     * null as null.
     */
    public PackUsdkDevice(uSDKDevice device) {
        this.device = device;
    }

    /**
     * Null stays null, so getParentDevice, createGroup results and listener reports pass on "no
     * device" rather than a wrapper around nothing.
     */
    static PackUsdkDevice wrap(uSDKDevice device) {
        return device == null ? null : new PackUsdkDevice(device);
    }

    /**
     * A null collection yields an empty list, never null, and the list is new on each call, so
     * callers can change it without touching the SDK's collection.
     */
    static ArrayList<UsdkDeviceDelegate> wrap(Collection<uSDKDevice> devices) {
        ArrayList<UsdkDeviceDelegate> list = new ArrayList<>();
        if (devices != null) {
            for (uSDKDevice d : devices) {
                list.add(new PackUsdkDevice(d));
            }
        }
        return list;
    }

    /**
     * The SDK's devices behind the delegates, looked up by their ids.
     */
    private static List<uSDKDevice> unwrap(List<UsdkDeviceDelegate> devices) {
        // Resolving by id rather than casting means a delegate from any implementation works. Null
        // delegates and ids the manager does not know are dropped without notice. For example,
        // three delegates, one null and one with an unknown id, reach the SDK as a list of one.
        List<uSDKDevice> list = new ArrayList<>();
        if (devices != null) {
            for (UsdkDeviceDelegate d : devices) {
                // The device the manager returns, not the delegate's own wrapped field, is what
                // the SDK receives.
                uSDKDevice sdkDevice = d == null ? null : uSDKDeviceManager.getSingleInstance().getDevice(d.getDeviceId());
                if (sdkDevice != null) {
                    list.add(sdkDevice);
                }
            }
        }
        return list;
    }

    @Override
    public String getDeviceName() {
        return device.getDeviceName();
    }

    @Override
    public String getType() {
        // An absent type gives null; otherwise the answer is the enum constant's name as text.
        uSDKDeviceTypeConst type = device.getType();
        return type == null ? null : type.name();
    }

    @Override
    public String getTypeCode() {
        // the SDK device carries no type code (the user's device list has it): the package's marker
        return "empty";
    }

    @Override
    public String getModel() {
        // the SDK device carries no model (the user's device list has it): none, as a marker would
        // overwrite the list's model in info reports and read as a model change at the next list
        return null;
    }

    @Override
    public String getSpecialId() {
        return device.getSpecialId();
    }

    @Override
    public String getProductCode() {
        return device.getProductCode();
    }

    @Override
    public boolean inFocus() {
        return device.inFocus();
    }

    @Override
    public boolean outFocus() {
        return device.outFocus();
    }

    @Override
    public String getDeviceId() {
        return device.getDeviceId();
    }

    @Override
    public int getSubDeviceId() {
        return device.getSubDeviceId();
    }

    @Override
    public UsdkDeviceDelegate getParentDevice() {
        // Wrapped anew on each call; null when the SDK reports no parent.
        return wrap(device.getParentDevice());
    }

    @Override
    public String getUplusId() {
        return device.getUplusId();
    }

    @Override
    public UpDeviceNetType getNetType() {
        // The helper gets the SDK value and every UpDeviceNetType constant; the other enum getters
        // below follow the same pattern with their own target enum.
        return PackUsdkHelper.convertByOrdinal(device.getNetType(), UpDeviceNetType.values());
    }

    @Override
    public int getOfflineDays() {
        return device.getOfflineDays();
    }

    @Override
    public UpDeviceConnection getLocalState() {
        // The delegate's "state" getters read the SDK's "status" getters, and local and BLE
        // connections share the UpDeviceConnection enum.
        return PackUsdkHelper.convertByOrdinal(device.getLocalStatus(), UpDeviceConnection.values());
    }

    @Override
    public UpDeviceConnection getBleState() {
        return PackUsdkHelper.convertByOrdinal(device.getBleStatus(), UpDeviceConnection.values());
    }

    @Override
    public UpDeviceRealOnline getWifiOnlineState() {
        // Wi-Fi online state, V2 online state and plain online state each come from their own SDK
        // getter and target enum; none is derived from another here.
        return PackUsdkHelper.convertByOrdinal(device.getWifiOnlineState(), UpDeviceRealOnline.values());
    }

    @Override
    public UpDeviceRealOnlineV2 getOnlineStateV2() {
        return PackUsdkHelper.convertByOrdinal(device.getOnlineStateV2(), UpDeviceRealOnlineV2.values());
    }

    @Override
    public UpuSDKDeviceOnlineState getOnlineState() {
        return PackUsdkHelper.convertByOrdinal(device.getOnlineState(), UpuSDKDeviceOnlineState.values());
    }

    @Override
    public DeviceNetworkLevel getNetQualityLevel() {
        return PackUsdkHelper.convertByOrdinal(device.getNetQualityLevel(), DeviceNetworkLevel.values());
    }

    @Override
    public void getNetworkQualityV2(ICallbackDelegate<UsdkNetworkQualityInfoV2Delegate> callbackDelegate) {
        // The SDK's answer is wrapped in PackNetworkQualityInfo on success and failures are
        // converted by callback().
        device.getNetworkQualityV2(callback(callbackDelegate, PackNetworkQualityInfo::new));
    }

    @Override
    public UpuSDKDeviceStatusConst getStatus() {
        return PackUsdkHelper.convertByOrdinal(device.getStatus(), UpuSDKDeviceStatusConst.values());
    }

    @Override
    public void setDeviceListener(DeviceListenerDelegate deviceListenerDelegate) {
        // Null clears the SDK listener. Each call builds a new PackDeviceListener, so setting the
        // same delegate twice still replaces the SDK's listener object. The listener is an inner
        // instance, so device-less reports name this wrapper.
        device.setDeviceListener(deviceListenerDelegate == null ? null : new PackDeviceListener(deviceListenerDelegate));
    }

    @Override
    public boolean isSupportOnlyConfig() {
        return device.isSupportOnlyConfig();
    }

    @Override
    public boolean isOnlyConfigFlow() {
        return device.isOnlyConfigFlow();
    }

    @Override
    public UpDeviceOnlyConfigState getDeviceOnlyConfigState() {
        // Reads the SDK's getOnlyConfigState under the delegate's getDeviceOnlyConfigState name.
        return PackUsdkHelper.convertByOrdinal(device.getOnlyConfigState(), UpDeviceOnlyConfigState.values());
    }

    @Override
    public UpDeviceSleepState getSleepState() {
        return PackUsdkHelper.convertByOrdinal(device.getSleepState(), UpDeviceSleepState.values());
    }

    @Override
    public UpDeviceOfflineCause getOfflineCause() {
        // Reads the SDK's active offline cause.
        return PackUsdkHelper.convertByOrdinal(device.getActiveOfflineCause(), UpDeviceOfflineCause.values());
    }

    @Override
    public String getSmartLinkHardwareVersion() {
        return device.getSmartLinkHardwareVersion();
    }

    @Override
    public String getSmartLinkSoftwareVersion() {
        return device.getSmartLinkSoftwareVersion();
    }

    @Override
    public boolean isModuleNeedOTA() {
        return device.isModuleNeedOTA();
    }

    @Override
    public void moduleOTA(IuSdkOtaCallbackDelegate delegate) {
        // An anonymous class is used because the SDK's OTA callback has two methods. The SDK call
        // is made even with a null delegate, and each event checks it separately.
        device.moduleOTA(new IuSDKOTACallback() {
            @Override
            public void progressNotify(uSDKOTAStatusInfo status) {
                // A null progress status is passed on as null instead of being wrapped.
                if (delegate != null) delegate.progressNotify(status == null ? null : new PackOtaStatusInfo(status));
            }

            @Override
            public void onCallback(uSDKErrorConst result) {
                if (delegate != null) delegate.onCallback(PackUsdkHelper.convertErrorStatus(result));
            }
        });
    }

    @Override
    public void checkBoardFotaInfo(ICallbackDelegate<FotaInfoDelegate> callbackDelegate) {
        // On success the FOTAInfo is wrapped in PackFotaInfo, which reads it on each getter.
        device.checkBoardFOTAInfo(callback(callbackDelegate, PackFotaInfo::new));
    }

    @Override
    public void startBoardFota(ICallbackDelegate<Void> callbackDelegate) {
        // The identity function hands the SDK's success value on unchanged; the delegate's type is
        // Void.
        device.startBoardFOTA(callback(callbackDelegate, result -> result));
    }

    /**
     * The washing machine's FOTA: the action passes the upgrade's trace id and firmware id.
     */
    @Override
    public void startFoTa(String path, String version, ICallbackDelegate<Void> callbackDelegate) {
        // path is stored as the trace ID and version as the firmware ID, so callers must pass
        // those values under these parameter names.
        DeviceFOTAInfo info = new DeviceFOTAInfo();
        info.setTraceID(path);
        info.setFirmwareID(version);
        device.startFOTA(info, callback(callbackDelegate, result -> result));
    }

    @Override
    public void fetchBoardFotaStatus(ICallbackDelegate<FotaStatusInfoDelegate> callbackDelegate) {
        // On success the status is wrapped in PackFotaStatusInfo.
        device.fetchBoardFOTAStatus(callback(callbackDelegate, PackFotaStatusInfo::new));
    }

    @Override
    public boolean isGroup() {
        return device.isGroup();
    }

    @Override
    public List<UsdkDeviceDelegate> getGroupMemberList() {
        // Goes through the collection overload of wrap, so a null member list becomes an empty
        // list.
        return wrap(device.getGroupMemberList());
    }

    @Override
    public void createGroup(int n, ICallbackDelegate<UsdkDeviceDelegate> callbackDelegate) {
        // n is passed through unchanged. The method reference resolves to wrap(uSDKDevice), the
        // only overload returning a UsdkDeviceDelegate, so a null new group reaches the delegate
        // as null.
        device.createGroup(n, callback(callbackDelegate, PackUsdkDevice::wrap));
    }

    @Override
    public void deleteGroup(ICallbackDelegate<Void> callbackDelegate) {
        device.deleteGroup(callback(callbackDelegate, result -> result));
    }

    @Override
    public void fetchGroupableDeviceList(ICallbackDelegate<List<UsdkDeviceDelegate>> callbackDelegate) {
        // Here the method reference resolves to the collection overload, the only one returning a
        // list, so a null answer becomes an empty list.
        device.fetchGroupableDeviceList(callback(callbackDelegate, PackUsdkDevice::wrap));
    }

    @Override
    public ArrayList<UsdkDeviceDelegate> getSubDeviceList() {
        return wrap(device.getSubDeviceList());
    }

    @Override
    public void addDevicesToGroup(List<UsdkDeviceDelegate> destDeviceList, int n, IProgressCallbackDelegate<UsdkDeviceDelegate, Void> callbackDelegate) {
        // The targets go through unwrap, so devices the manager cannot find are left out before
        // the SDK sees the list; progress events are relayed by progress().
        device.addDevicesToGroup(unwrap(destDeviceList), n, progress(callbackDelegate));
    }

    @Override
    public void removeDevicesFromGroup(List<UsdkDeviceDelegate> destDeviceList, int n, IProgressCallbackDelegate<UsdkDeviceDelegate, Void> callbackDelegate) {
        // Same unwrapping and relaying as addDevicesToGroup.
        device.removeDevicesFromGroup(unwrap(destDeviceList), n, progress(callbackDelegate));
    }

    @Override
    public HashMap<String, UsdkDeviceAttributeDelegate> getAttributeMap() {
        HashMap<String, uSDKDeviceAttribute> attributes = device.getAttributeMap();
        // A null map stays null, unlike the alarm list, which becomes empty.
        if (attributes == null) {
            return null;
        }
        // A new map on each call with the same keys; each value is wrapped so it reads the SDK
        // attribute when asked.
        HashMap<String, UsdkDeviceAttributeDelegate> map = new HashMap<>();
        for (Map.Entry<String, uSDKDeviceAttribute> entry : attributes.entrySet()) {
            map.put(entry.getKey(), attribute(entry.getValue()));
        }
        return map;
    }

    @Override
    public ArrayList<UsdkDeviceAlarmDelegate> getAlarmList() {
        // A null SDK list becomes an empty list.
        return alarms(device.getAlarmList());
    }

    @Override
    public Integer getFaultInformationStateCode() {
        uSDKFaultInformation information = device.getSDKFaultInformation();
        // Only the state code leaves this class; null when the SDK has no fault information.
        return information == null ? null : information.getStateCode();
    }

    @Override
    public void qcConnect(IQcConnectCallbackDelegate<Void> callbackDelegate) {
        // The SDK's success value is replaced with null, so the delegate's onSuccess always gets
        // null.
        device.QCConnect(callback(callbackDelegate, result -> null));
    }

    @Override
    public void qcDisconnect(ICallbackDelegate<Void> callbackDelegate) {
        // The success value is discarded as in qcConnect.
        device.QCDisconnect(callback(callbackDelegate, result -> null));
    }

    @Override
    public void wakeUpDevice(ICallbackDelegate<Void> callbackDelegate) {
        device.wakeUp(callback(callbackDelegate, result -> result));
    }

    @Override
    public void disconnect(IuSdkCallbackDelegate callbackDelegate) {
        // The SDK's callback here takes one error result, so a lambda replaces callback(); the
        // status is converted by convertErrorStatus.
        device.disconnect(result -> {
            if (callbackDelegate != null) callbackDelegate.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    @Override
    public boolean isBound() {
        return device.isBound();
    }

    @Override
    public void cancelFetchBLEHistoryData(ICallbackDelegate<Void> callbackDelegate) {
        device.cancelFetchBLEHistoryData(callback(callbackDelegate, result -> result));
    }

    @Override
    public void fetchBLEHistoryData(ICallbackDelegate<Void> callbackDelegate) {
        device.fetchBLEHistoryData(callback(callbackDelegate, result -> result));
    }

    @Override
    public void readAttribute(String attrName, int timeoutInterval, IuSdkReadAttributeDelegate readAttrCallback) {
        // timeoutInterval is passed through unchanged; the read value reaches the delegate as
        // given, and only the status is converted.
        device.readAttribute(attrName, timeoutInterval, (result, value) -> {
            if (readAttrCallback != null) readAttrCallback.onCallback(PackUsdkHelper.convertErrorStatus(result), value);
        });
    }

    /**
     * The write runs under its own DI trace (none while the SDK's trace feature is off); its id
     * comes back with the result.
     */
    @Override
    public void writeAttribute(String attrName, String attrVal, int timeoutInterval, IuSdkCallbackWithTraceDelegate writeAttrCallBackBz) {
        // The trace is created before the call so the same object goes to the SDK and is read in
        // the callback; a null trace gives a null trace id.
        Trace trace = Trace.createDITrace();
        device.writeAttribute(attrName, attrVal, timeoutInterval, trace, result -> {
            if (writeAttrCallBackBz != null) writeAttrCallBackBz.onCallback(PackUsdkHelper.convertErrorStatus(result), trace == null ? null : trace.getTraceId());
        });
    }

    @Override
    public void writeAttribute(String attrName, String attrVal, int timeoutInterval, IuSdkCallbackDelegate writeAttrCallBackBz) {
        // This overload is chosen by the caller's callback type, and no trace is created.
        device.writeAttribute(attrName, attrVal, timeoutInterval, result -> {
            if (writeAttrCallBackBz != null) writeAttrCallBackBz.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    @Override
    public void getDeviceBindInfo(String userId, int timeOutTime, IuSdkGetDeviceBindInfoDelegate getDeviceBindInfoCallBack) {
        // bindInfo passes through unconverted; only the status is converted.
        device.getDeviceBindInfo(userId, timeOutTime, (result, bindInfo) -> {
            if (getDeviceBindInfoCallBack != null) getDeviceBindInfoCallBack.onCallback(PackUsdkHelper.convertErrorStatus(result), bindInfo);
        });
    }

    @Override
    public UpDeviceControlState getDeviceControlState() {
        // The control state has its own conversion rather than the ordinal helper used by the
        // other states.
        return PackUsdkHelper.convertControlState(device.getDeviceControlState());
    }

    @Override
    public void subscribeResourceWithDecode(String resource, ICallbackDelegate<Void> deviceListenerDelegate) {
        // The success value passes through unchanged, and failures are converted by callback().
        device.subscribeResourceWithDecode(resource, callback(deviceListenerDelegate, result -> result));
    }

    @Override
    public void subscribeResource(String resource, IuSdkCallbackDelegate callbackDelegate) {
        // Only the subscription's result status is relayed, converted by convertErrorStatus.
        device.subscribeResource(resource, result -> {
            if (callbackDelegate != null) callbackDelegate.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    @Override
    public void unsubscribeResource(String resource, IuSdkCallbackDelegate callbackDelegate) {
        // Mirrors subscribeResource for cancelling a subscription.
        device.unsubscribeResource(resource, result -> {
            if (callbackDelegate != null) callbackDelegate.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    /**
     * The operation runs under its own DI trace; its id comes back with the result.
     */
    @Override
    public void execOperation(String operation, List<UpuSDKArgument> args, int timeoutInterval, IuSdkCallbackWithTraceDelegate callbackDelegate) {
        // The trace handling is the same as in the traced writeAttribute.
        Trace trace = Trace.createDITrace();
        // The delegate's arguments are copied into SDK arguments by arguments() before the call.
        device.execOperation(operation, arguments(args), timeoutInterval, trace, result -> {
            if (callbackDelegate != null) callbackDelegate.onCallback(PackUsdkHelper.convertErrorStatus(result), trace == null ? null : trace.getTraceId());
        });
    }

    @Override
    public void execOperation(String operation, List<UpuSDKArgument> args, int timeoutInterval, IuSdkCallbackDelegate callbackDelegate) {
        // The cast makes the lambda target the SDK overload that takes an IuSDKCallback, the one
        // without a trace.
        device.execOperation(operation, arguments(args), timeoutInterval, (com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback) result -> {
            if (callbackDelegate != null) callbackDelegate.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    @Override
    public void connectNeedProperties(IuSdkCallbackDelegate callback) {
        device.connectNeedProperties(result -> {
            // The DI trace is logged before the delegate hears of the result. The error id is sent
            // as text, or null when the SDK gives no result.
            DITraceHelper.connectNeedPropertiesTrace("connectNeedProperties", device.getDeviceId(),
                    result == null ? null : String.valueOf(result.getErrorId()));
            if (callback != null) callback.onCallback(PackUsdkHelper.convertErrorStatus(result));
        });
    }

    @Override
    public void connectNeedPropertiesSync(IuSdkCallbackDelegate callback) {
        // This is synchronous, so the callback runs on the calling thread before the method
        // returns.
        uSDKError error = device.connectNeedPropertiesSync();
        if (callback != null) {
            // No error, or an error whose code equals RET_USDK_OK's id, maps to
            // UpuSDKErrorConst.RET_USDK_OK. Any other code is carried over with its code and
            // description.
            callback.onCallback(error == null || error.getCode() == uSDKErrorConst.RET_USDK_OK.getErrorId()
                    ? UpuSDKErrorConst.RET_USDK_OK : new UpuSDKErrorConst(error.getCode(), error.getDescription()));
        }
    }

    @Override
    public void updateRouterSsId(UpRouterInfo updateDeviceInfo, UpUpdateRouterSsIdCallBack updateSsIdCallBackDelegate) {
        // updateDeviceInfo's getters are called before the SDK call, so it must not be null; each
        // field goes into the builder unchanged.
        uSDKRouterInfo routerInfo = new uSDKRouterInfo.Builder()
                .setSSID(updateDeviceInfo.getSsId())
                .setBSSID(updateDeviceInfo.getBssId())
                .setPassword(updateDeviceInfo.getPassword())
                .setTimeoutInterval(updateDeviceInfo.getTimeoutInterval())
                .build();
        device.updateRouterSSID(routerInfo, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void updateSSIDProgress(UpdateProgress progress) {
                // Null progress is dropped. The update carries the SDK progress enum's ordinal and
                // its state description, so reordering that enum changes the number callers see.
                if (updateSsIdCallBackDelegate != null && progress != null) {
                    updateSsIdCallBackDelegate.updateSsIdProgress(new UpUpdateProgress(progress.ordinal(), progress.getStateDescription()));
                }
            }

            @Override
            public void onSuccess(Integer result) {
                // The SDK's Integer result is passed on unchanged.
                if (updateSsIdCallBackDelegate != null) updateSsIdCallBackDelegate.onSuccess(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The failure is converted to the delegate's error type by convertErrorToDelegate.
                if (updateSsIdCallBackDelegate != null) updateSsIdCallBackDelegate.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        });
    }

    /**
     * A null list gives an empty list; order is kept and each entry is copied by name and value.
     */
    private static List<uSDKArgument> arguments(List<UpuSDKArgument> args) {
        List<uSDKArgument> list = new ArrayList<>();
        if (args != null) {
            for (UpuSDKArgument argument : args) {
                list.add(new uSDKArgument(argument.getName(), argument.getValue()));
            }
        }
        return list;
    }

    /**
     * The SDK's callback for a delegate callback: the result converted, failures through
     * PackUsdkHelper. A null delegate drops the result.
     */
    private static <S, T> ICallback<S> callback(ICallbackDelegate<T> delegate, Function<S, T> convert) {
        // The delegate is checked when each result arrives, so a null delegate still lets the SDK
        // call run.
        return new ICallback<S>() {
            @Override
            public void onSuccess(S result) {
                // convert runs only on success; for example, PackFotaInfo::new turns a FOTAInfo
                // into a FotaInfoDelegate here.
                if (delegate != null) delegate.onSuccess(convert.apply(result));
            }

            @Override
            public void onFailure(uSDKError error) {
                // Failures skip convert entirely; the error goes through convertErrorToDelegate.
                if (delegate != null) delegate.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        };
    }

    private static IProgressCallback<uSDKDevice, Void> progress(IProgressCallbackDelegate<UsdkDeviceDelegate, Void> delegate) {
        return new IProgressCallback<uSDKDevice, Void>() {
            @Override
            public void onProgress(uSDKDevice item, uSDKError error) {
                // Each progress event wraps its device, keeping null as null, and converts its
                // error.
                if (delegate != null) delegate.onProgress(wrap(item), PackUsdkHelper.convertErrorToDelegate(error));
            }

            @Override
            public void onComplete(Void result, uSDKError error) {
                // The completion's Void result is passed as is; only the error is converted.
                if (delegate != null) delegate.onComplete(result, PackUsdkHelper.convertErrorToDelegate(error));
            }
        };
    }

    /**
     * The delegate holds the SDK attribute and reads its name and value on each call, not as a
     * snapshot.
     */
    private static UsdkDeviceAttributeDelegate attribute(uSDKDeviceAttribute attribute) {
        return new UsdkDeviceAttributeDelegate() {
            @Override
            public String getName() {
                return attribute.getName();
            }

            @Override
            public String getValue() {
                return attribute.getValue();
            }
        };
    }

    /**
     * A null list gives an empty list; used for attribute-change reports.
     */
    private static ArrayList<UsdkDeviceAttributeDelegate> attributes(List<uSDKDeviceAttribute> attributes) {
        ArrayList<UsdkDeviceAttributeDelegate> list = new ArrayList<>();
        if (attributes != null) {
            for (uSDKDeviceAttribute a : attributes) {
                list.add(attribute(a));
            }
        }
        return list;
    }

    /**
     * A null list gives an empty list; each alarm is read lazily like the attributes.
     */
    private static ArrayList<UsdkDeviceAlarmDelegate> alarms(List<uSDKDeviceAlarm> alarms) {
        ArrayList<UsdkDeviceAlarmDelegate> list = new ArrayList<>();
        if (alarms == null) {
            return list;
        }
        for (uSDKDeviceAlarm alarm : alarms) {
            list.add(new UsdkDeviceAlarmDelegate() {
                @Override
                public String getName() {
                    return alarm.getName();
                }

                @Override
                public String getValue() {
                    return alarm.getValue();
                }

                @Override
                public String getTime() {
                    // The delegate's time is the SDK alarm's timestamp.
                    return alarm.getTimestamp();
                }
            });
        }
        return list;
    }

    /**
     * Passes the SDK device's reports to the delegate listener, the device and values converted.
     */
    private class PackDeviceListener extends DeviceListener {

        /**
         * Never null, because setDeviceListener builds a listener only for a non-null delegate, so
         * the callbacks below skip the null check.
         */
        private final DeviceListenerDelegate delegate;

        PackDeviceListener(DeviceListenerDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice d, uSDKDeviceStatusConst status, int errorCode) {
            // The trace is logged first and is the only place errorCode goes; the delegate gets
            // just the device and converted status.
            DITraceHelper.deviceOnlineStatusTrace("onDeviceOnlineStatusChange", d.getDeviceId(), String.valueOf(errorCode), status);
            delegate.onDeviceOnlineStatusChange(wrap(d), PackUsdkHelper.convertByOrdinal(status, UpuSDKDeviceStatusConst.values()));
        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice d) {
            // Each report wraps its device anew, so a delegate comparing wrappers by identity sees
            // a different object every time.
            delegate.onDeviceBaseInfoChange(wrap(d));
        }

        @Override
        public void onDeviceAlarm(uSDKDevice d, List<uSDKDeviceAlarm> alarms) {
            delegate.onDeviceAlarm(wrap(d), alarms(alarms));
        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice d, List<uSDKDeviceAttribute> attributes) {
            delegate.onDeviceAttributeChange(wrap(d), attributes(attributes));
        }

        @Override
        public void onSubDeviceListChange(uSDKDevice d, ArrayList<uSDKDevice> subDevices) {
            // Sub-devices pass through the collection overload, so a null list reaches the
            // delegate as an empty list.
            delegate.onSubDeviceListChange(wrap(d), wrap(subDevices));
        }

        @Override
        public void onReceive(uSDKDevice d, String resource, byte[] data) {
            // The raw bytes and resource name are passed through untouched.
            delegate.onReceive(wrap(d), resource, data);
        }

        @Override
        public void onReceiveDecodeResource(uSDKDevice d, String resource, String data) {
            delegate.onReceiveDecodeResource(wrap(d), resource, data);
        }

        @Override
        public void onUpdateOnlineState(uSDKDeviceOnlineState state) {
            // The SDK names no device here, so the wrapper that registered this listener is
            // reported.
            delegate.onUpdateOnlineState(PackUsdkDevice.this, PackUsdkHelper.convertByOrdinal(state, UpuSDKDeviceOnlineState.values()));
        }

        @Override
        public void onUpdateOnlineStateV2(uSDKDeviceOnlineStateV2 onlineState) {
            // Reports the registering wrapper, as in onUpdateOnlineState.
            delegate.onUpdateOnlineStateV2(PackUsdkDevice.this, PackUsdkHelper.convertByOrdinal(onlineState, UpDeviceRealOnlineV2.values()));
        }

        @Override
        public void onUpdateBleState(uSDKDevice d, uSDKDeviceStatusConst status, uSDKError error) {
            // The SDK's error is dropped; only the device and converted status reach the delegate.
            delegate.onUpdateBleState(wrap(d), PackUsdkHelper.convertByOrdinal(status, UpDeviceConnection.values()));
        }

        @Override
        public void onUpdateNetQualityLevel(uSDKDevice d, uSDKDeviceNetQualityLevel level) {
            delegate.onUpdateNetQualityLevel(wrap(d), PackUsdkHelper.convertByOrdinal(level, DeviceNetworkLevel.values()));
        }

        @Override
        public void onDeviceSleepStateChange(uSDKDevice d, DeviceSleepState state) {
            delegate.onDeviceSleepStateChange(wrap(d), PackUsdkHelper.convertByOrdinal(state, UpDeviceSleepState.values()));
        }

        @Override
        public void onUpdateFaultInformation(uSDKFaultInformation information) {
            // Only the state code is passed, or null without information, matching
            // getFaultInformationStateCode.
            delegate.onUpdateFaultInformation(PackUsdkDevice.this, information == null ? null : information.getStateCode());
        }

        @Override
        public void onDeviceActiveOfflineCauseChange(uSDKDevice d, DeviceActiveOfflineCause cause) {
            delegate.onDeviceActiveOfflineCauseChange(wrap(d), PackUsdkHelper.convertByOrdinal(cause, UpDeviceOfflineCause.values()));
        }

        @Override
        public void onUpdateOfflineDays(uSDKDevice d, int offlineDays) {
            delegate.onUpdateOfflineDays(wrap(d), offlineDays);
        }

        @Override
        public void onUpdateOnlyConfigState(uSDKDevice d, OnlyConfigState onlyConfigState) {
            delegate.onUpdateOnlyConfigState(wrap(d), PackUsdkHelper.convertByOrdinal(onlyConfigState, UpDeviceOnlyConfigState.values()));
        }

        @Override
        public void onQCConnectTimeout(QCConnectTimeoutType type) {
            // Authorize maps to AUTHORIZE and Connect to CONNECT; any other type, null included,
            // maps to UNKNOWN, and the == comparisons cannot throw on null.
            delegate.onQCConnectTimeout(PackUsdkDevice.this, type == QCConnectTimeoutType.Authorize ? DeviceQCConnectTimeoutType.AUTHORIZE
                    : type == QCConnectTimeoutType.Connect ? DeviceQCConnectTimeoutType.CONNECT : DeviceQCConnectTimeoutType.UNKNOWN);
        }

        @Override
        public void onBoardFOTAStatusChange(uSDKDevice d, FOTAStatusInfo fotaStatusInfo) {
            // A null status stays null instead of being wrapped.
            delegate.onBoardFOTAStatusChange(wrap(d), fotaStatusInfo == null ? null : new PackFotaStatusInfo(fotaStatusInfo));
        }

        @Override
        public void onBLEHistoryData(uSDKDevice d, int index, int total, byte[] data) {
            // index, total and data are passed on unchanged; any chunk handling is up to the
            // delegate.
            delegate.onBLEHistoryData(wrap(d), index, total, data);
        }

        @Override
        public void onBLERealTimeData(uSDKDevice d, byte[] data) {
            delegate.onBLERealTimeData(wrap(d), data);
        }
    }

    /**
     * Built only from a FOTA check's success value and reads the SDK object on every getter.
     */
    private static class PackFotaInfo implements FotaInfoDelegate {

        private final FOTAInfo info;

        PackFotaInfo(FOTAInfo info) {
            this.info = info;
        }

        @Override
        public boolean isNeedFota() {
            return info.isNeedFOTA();
        }

        @Override
        public String getCurrentVersion() {
            return info.getCurrentVersion();
        }

        @Override
        public String getNewVersion() {
            return info.getNewVersion();
        }

        @Override
        public String getNewVersionDescription() {
            return info.getNewVersionDescription();
        }

        @Override
        public String getModel() {
            return info.getModel();
        }

        @Override
        public int getTimeoutInterval() {
            return info.getTimeoutInterval();
        }
    }

    /**
     * Reads the SDK status on each call.
     */
    private static class PackFotaStatusInfo implements FotaStatusInfoDelegate {

        private final FOTAStatusInfo info;

        PackFotaStatusInfo(FOTAStatusInfo info) {
            this.info = info;
        }

        @Override
        public int getUpgradeStatus() {
            return info.getUpgradeStatus();
        }

        @Override
        public String getUpgradeErrInfo() {
            // The upgrade error is reduced to its description; its code is not passed on, and no
            // error gives null.
            uSDKError error = info.getUpgradeErrorInfo();
            return error == null ? null : error.getDescription();
        }
    }

    /**
     * Wraps the OTA progress reports that moduleOTA relays.
     */
    private static class PackOtaStatusInfo implements UsdkOtaStatusInfoDelegate {

        private final uSDKOTAStatusInfo info;

        PackOtaStatusInfo(uSDKOTAStatusInfo info) {
            this.info = info;
        }

        @Override
        public float getUpgradeProgress() {
            // The progress value is passed through as the SDK gives it, with no scaling.
            return info.getUpgradeProgress();
        }

        @Override
        public UpDeviceOtaStatus getUpgradeStatus() {
            // Converted with the same ordinal helper as the device's state getters.
            return PackUsdkHelper.convertByOrdinal(info.getUpgradeStatus(), UpDeviceOtaStatus.values());
        }
    }

    /**
     * Each getter forwards to the SDK quality info under the SDK's own field names, with no
     * conversion.
     */
    private static class PackNetworkQualityInfo implements UsdkNetworkQualityInfoV2Delegate {

        private final uSDKNetworkQualityInfoV2 info;

        PackNetworkQualityInfo(uSDKNetworkQualityInfoV2 info) {
            this.info = info;
        }

        @Override
        public boolean isOnLine() {
            return info.isOnLine();
        }

        @Override
        public String getMachineId() {
            return info.getMachineId();
        }

        @Override
        public String getNetType() {
            return info.getNetType();
        }

        @Override
        public String getSsid() {
            return info.getSsid();
        }

        @Override
        public String getLanIP() {
            return info.getLanIP();
        }

        @Override
        public String getModuleVersion() {
            return info.getModuleVersion();
        }

        @Override
        public int getRssi() {
            return info.getRssi();
        }

        @Override
        public int getPrssi() {
            return info.getPrssi();
        }

        @Override
        public int getSignalLevel() {
            return info.getSignalLevel();
        }

        @Override
        public int getIlostRatio() {
            return info.getIlostRatio();
        }

        @Override
        public int getIts() {
            return info.getIts();
        }

        @Override
        public long getStatusLastChangeTime() {
            return info.getStatusLastChangeTime();
        }
    }
}
