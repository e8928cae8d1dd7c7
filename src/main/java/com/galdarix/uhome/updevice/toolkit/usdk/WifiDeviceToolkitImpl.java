/*
 * Implements the toolkit on top of the uSDK through two delegates: a manager for the SDK as a
 * whole and a device manager for device lookup and listing. Calls reach the uSDK in three ways.
 * Some run named actions registered in the constructor through execute. Others go through read,
 * which wraps a synchronous lookup in a SUCCESS result. The rest use Observable.create around a
 * uSDK callback that emits one result when it fires. The listeners given to attachToolkit sit in
 * volatile fields fed by two internal uSDK listeners, and each attached device gets a
 * ReportListenerAdapter that converts its reports with WifiDeviceHelper. An unknown device id
 * surfaces as an error signal carrying NotExistsException, not as a failed result.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.content.Context;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceTracker;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.EmptyDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AddDevicesToGroup;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachDeviceSync;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachDeviceWithoutConnect;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachResource;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachResourceWithDecode;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.action.ConnectRemoteDevices;
import com.galdarix.uhome.updevice.toolkit.usdk.action.DetachResource;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetBindInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceAttribute;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceWifiOnlineState;
import com.galdarix.uhome.updevice.toolkit.usdk.action.IsOnlyConfigFlow;
import com.galdarix.uhome.updevice.toolkit.usdk.action.IsSupportOnlyConfig;
import com.galdarix.uhome.updevice.toolkit.usdk.action.ModuleOTA;
import com.galdarix.uhome.updevice.toolkit.usdk.action.RemoveDevicesFromGroup;
import com.galdarix.uhome.updevice.toolkit.usdk.action.StartWashFota;
import com.galdarix.uhome.updevice.toolkit.usdk.action.UpdateRouteSsId;
import com.galdarix.uhome.updevice.toolkit.usdk.action.WifiToolkitAction;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.FotaInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.FotaStatusInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkDeviceManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKArgument;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceOnlineState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAlarmDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkNetworkQualityInfoV2Delegate;
import com.galdarix.uhome.updevice.toolkit.usdk.outinterface.UpdateRouterSsIdProgressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * uSDK 的设备工具：通过 uSDK 管理类与设备管理类的代理（packusdk 实现）启动 uSDK、远程连接、
 * 连接与控制设备，并把 uSDK 的上报转换后交给设备的上报监听。
 */
public class WifiDeviceToolkitImpl extends EmptyDeviceToolkit implements WifiDeviceToolkit {

    /**
     * Used only by getClientId, which passes it to the uSDK manager.
     */
    private final Context context;
    private final UsdkManagerDelegate usdkManager;
    private final UsdkDeviceManagerDelegate usdkDeviceManager;
    /**
     * Maps action name to action. The constructor fills it and later code only reads it; a second
     * action with the same name would replace the first, as HashMap.put does.
     */
    private final Map<String, WifiToolkitAction> actionMap = new HashMap<>();

    /**
     * The volatile fields are written by setters or attachToolkit and may be read later on other
     * threads, so the newest value is seen without locking. The start options are read only when
     * attachToolkit builds its parameters, so options set after attaching take effect only at the
     * next attach.
     */
    private volatile USDKStartOptionsDelegate startOptions;
    private volatile UpDeviceTracker tracker;
    /**
     * Both listeners are read by the internal uSDK listeners below. Until attachToolkit sets them
     * they are null, and any discovery event is dropped.
     */
    private volatile UpDeviceToolkitListener toolkitListener;
    private volatile UpDeviceDetectListener detectListener;

    public WifiDeviceToolkitImpl(Context context, UsdkManagerDelegate usdkManager, UsdkDeviceManagerDelegate usdkDeviceManager) {
        this.context = context;
        this.usdkManager = usdkManager;
        this.usdkDeviceManager = usdkDeviceManager;
        // Logging is set up before the actions are registered, and every action shares the same
        // two delegates as this toolkit.
        WifiDeviceToolkitLog.initialize();
        // Each action registers under its own getName(). The public methods below reach an action
        // only through execute with that name, so an action left out of this list makes its method
        // fail like the empty toolkit.
        register(new AttachToolkit(usdkManager, usdkDeviceManager));
        register(new ConnectRemoteDevices(usdkManager, usdkDeviceManager));
        register(new AttachDevice(usdkManager, usdkDeviceManager));
        register(new AttachDeviceSync(usdkManager, usdkDeviceManager));
        register(new AttachDeviceWithoutConnect(usdkManager, usdkDeviceManager));
        register(new GetDeviceAttribute(usdkManager, usdkDeviceManager));
        register(new GetBindInfo(usdkManager, usdkDeviceManager));
        register(new ModuleOTA(usdkManager, usdkDeviceManager));
        register(new StartWashFota(usdkManager, usdkDeviceManager));
        register(new AddDevicesToGroup(usdkManager, usdkDeviceManager));
        register(new RemoveDevicesFromGroup(usdkManager, usdkDeviceManager));
        register(new AttachResource(usdkManager, usdkDeviceManager));
        register(new AttachResourceWithDecode(usdkManager, usdkDeviceManager));
        register(new DetachResource(usdkManager, usdkDeviceManager));
        register(new GetDeviceWifiOnlineState(usdkManager, usdkDeviceManager));
        register(new IsSupportOnlyConfig(usdkManager, usdkDeviceManager));
        register(new IsOnlyConfigFlow(usdkManager, usdkDeviceManager));
        register(new UpdateRouteSsId(usdkManager, usdkDeviceManager));
    }

    private void register(WifiToolkitAction action) {
        actionMap.put(action.getName(), action);
    }

    public UsdkDeviceManagerDelegate getUsdkDeviceManager() {
        return usdkDeviceManager;
    }

    @Override
    public String getSupportProtocol() {
        return PROTOCOL;
    }

    @Override
    public String getClientId() {
        // Asks the uSDK for the client id on every call; nothing is cached here.
        return usdkManager.getClientId(context);
    }

    @Override
    public void setUSDKStartOptions(USDKStartOptionsDelegate delegate) {
        // Only a reference is kept, and it takes effect at the next attachToolkit.
        this.startOptions = delegate;
    }

    @Override
    public void setTracker(UpDeviceTracker tracker) {
        this.tracker = tracker;
    }

    public UpDeviceTracker getTracker() {
        return tracker;
    }

    @Override
    public UpDeviceToolkitState getToolkitState() {
        // Example: uSDK STARTED gives STARTED, STARTING gives STARTING, and any other state, null
        // included, gives STOPPED.
        UpuSDKState state = usdkManager.getSDKState();
        if (state == UpuSDKState.STARTED) {
            return UpDeviceToolkitState.STARTED;
        } else if (state == UpuSDKState.STARTING) {
            return UpDeviceToolkitState.STARTING;
        }
        return UpDeviceToolkitState.STOPPED;
    }

    /**
     * Runs a registered action; an unknown name fails like the empty toolkit.
     */
    @Override
    public <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> data) {
        // The lookup is by exact name. A null name also misses, since no null key is ever stored.
        WifiToolkitAction toolkitAction = actionMap.get(action);
        if (toolkitAction == null) {
            return super.execute(action, data);
        }
        // The action receives the caller's map as it is.
        return toolkitAction.run(data);
    }

    private Map<String, Object> deviceParams(String deviceId) {
        // Builds a fresh mutable map on each call, so callers may add their own keys;
        // "usdk-device-id" is the key under which the device id reaches the actions.
        Map<String, Object> params = new HashMap<>();
        params.put("usdk-device-id", deviceId);
        return params;
    }

    private void notifyToolkitState() {
        // The volatile field is copied once, so a listener cleared between the null check and the
        // call cannot cause a NullPointerException. The state reported is the one read now, not
        // one carried by any result.
        UpDeviceToolkitListener listener = toolkitListener;
        if (listener != null) {
            listener.onStateChange(PROTOCOL, getToolkitState());
        }
    }

    // ------------------------------------------------------------------ toolkit

    /**
     * Starts the uSDK with the start options; the uSDK's device list changes reach the detect
     * listener from then on.
     */
    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener) {
        // The listeners are stored before the action runs, so discovery callbacks the uSDK fires
        // while starting already find them.
        this.toolkitListener = toolkitListener;
        this.detectListener = detectListener;
        Map<String, Object> params = new HashMap<>();
        // The action receives the two internal listeners, not the caller's. These forward through
        // the volatile fields, so a later attach with new listeners redirects events without
        // handing the uSDK new listener objects.
        params.put(AttachToolkit.KEY_MANAGER_LISTENER, managerListener);
        params.put(AttachToolkit.KEY_DEVICE_MANAGER_LISTENER, deviceManagerListener);
        // Start options are optional; when none are set, the key is left out rather than mapped to
        // null.
        if (startOptions != null) {
            params.put(AttachToolkit.ATTACHTOOLKIT_USDK_START_OPTION, startOptions);
        }
        // The toolkit listener hears the current state after each result, whether the start
        // succeeded or failed.
        return this.<String>execute(AttachToolkit.NAME, params).doOnNext(result -> notifyToolkitState());
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit() {
        // stopSDK reports through a callback whose error goes through parseError, so an error id
        // of 0 reads as SUCCESS; the stream then completes.
        return Observable.<UpDeviceResult<String>>create(emitter -> usdkManager.stopSDK(error -> {
            emitter.onNext(WifiDeviceHelper.parseError(error));
            emitter.onComplete();
        })).doOnNext(result -> notifyToolkitState());
    }

    /**
     * Only logs session exceptions and business messages; neither reaches the toolkit listener or
     * the detect listener.
     */
    private final IuSdkManagerListenerDelegate managerListener = new IuSdkManagerListenerDelegate() {
        @Override
        public void onSessionException(String token) {
            WifiDeviceToolkitLog.logger().warn("uSDK session exception");
        }

        @Override
        public void onBusinessMessage(String message) {
            WifiDeviceToolkitLog.logger().info("uSDK business message: {}", message);
        }
    };

    /**
     * Bridges uSDK device-list events to the current detect listener, converting the devices to
     * base info on each event.
     */
    private final IuSdkDeviceManagerListenerDelegate deviceManagerListener = new IuSdkDeviceManagerListenerDelegate() {
        @Override
        public void onDevicesAdd(List<UsdkDeviceDelegate> devices) {
            UpDeviceDetectListener listener = detectListener;
            if (listener != null) {
                // The copy into a new ArrayList is needed because, in Java generics, a
                // List<DeviceBaseInfo> is not a List<UpDeviceBaseInfo>.
                listener.onFind(new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(devices)));
            }
        }

        @Override
        public void onDevicesRemove(List<UsdkDeviceDelegate> devices) {
            UpDeviceDetectListener listener = detectListener;
            if (listener != null) {
                listener.onLose(new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(devices)));
            }
        }

        @Override
        public void onDeviceBind(String deviceId) {
            UpDeviceDetectListener listener = detectListener;
            if (listener != null) {
                // Bind events pass on only the bare change signal; the device id does not reach
                // the detect listener.
                listener.onDeviceListChanged();
            }
        }

        @Override
        public void onDeviceUnBind(String deviceId) {
            // Unbinding is treated exactly like binding: both end in onDeviceListChanged.
            onDeviceBind(deviceId);
        }
    };

    /**
     * Gives the uSDK the user's token: the gateway params "usdk-user-id", "usdk-access-token",
     * "usdk-identify" and "app-version".
     */
    @Override
    public Observable<UpDeviceResult<String>> connectRemoteDevices(List<UpDeviceBaseInfo> baseInfoList, Map<String, ? super Object> extraData) {
        // extraData is copied into a new map, so the action never changes the caller's map; null
        // extraData gives an empty map.
        Map<String, Object> params = new HashMap<>();
        if (extraData != null) {
            params.putAll(extraData);
        }
        return execute(ConnectRemoteDevices.NAME, params);
    }

    /**
     * The uSDK drops the user's session when it is given no user.
     */
    @Override
    public Observable<UpDeviceResult<String>> disconnectRemoteDevices() {
        return Observable.fromCallable(() -> {
            // setUserInfo answers synchronously at subscription. A null error means success, and
            // anything else goes through parseUsdkError.
            UsdkErrorDelegate error = usdkDeviceManager.setUserInfo(null);
            return error == null ? new UpStringResult.UpSuccessResult("断开远程连接成功") : WifiDeviceHelper.parseUsdkError(error);
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        // Nothing happens until subscription; the callback then emits one result, either the
        // success message or the parsed failure.
        return Observable.create(emitter -> usdkDeviceManager.refreshDeviceList(voidCallback(emitter, "刷新uSDK设备列表成功")));
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList() {
        // Always SUCCESS; a null device list from the uSDK gives an empty list rather than an
        // error.
        return Observable.fromCallable(() -> new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,
                new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(usdkDeviceManager.getDeviceList()))));
    }

    // ------------------------------------------------------------------ device connection

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(String deviceId, UpDeviceReportListener reportListener) {
        // The three attach methods differ only in the action name and in the key under which the
        // wrapped listener is passed.
        return attach(AttachDevice.NAME, AttachDevice.KEY_DEVICE_LISTENER, deviceId, reportListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDeviceSync(String deviceId, UpDeviceReportListener reportListener) {
        return attach(AttachDeviceSync.NAME, AttachDeviceSync.KEY_DEVICE_LISTENER, deviceId, reportListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDeviceWithoutConnect(String deviceId, UpDeviceReportListener reportListener) {
        return attach(AttachDeviceWithoutConnect.NAME, AttachDeviceWithoutConnect.KEY_DEVICE_LISTENER, deviceId, reportListener);
    }

    private Observable<UpDeviceResult<String>> attach(String action, String listenerKey, String deviceId, UpDeviceReportListener reportListener) {
        Map<String, Object> params = deviceParams(deviceId);
        if (reportListener != null) {
            // The caller's listener is wrapped so that uSDK reports arrive converted; with a null
            // listener the key is left out.
            params.put(listenerKey, new ReportListenerAdapter(reportListener));
        }
        return execute(action, params);
    }

    /**
     * Removes the device listener and closes the uSDK connection.
     */
    @Override
    public Observable<UpDeviceResult<String>> detachDevice(String deviceId) {
        return Observable.create(emitter -> {
            // requireDevice throws inside create, which ends the stream with NotExistsException
            // before any uSDK call.
            UsdkDeviceDelegate device = requireDevice(deviceId);
            // The listener is cleared first, so it is already removed even when the disconnect
            // later fails.
            device.setDeviceListener(null);
            device.disconnect(error -> {
                emitter.onNext(WifiDeviceHelper.parseError(error));
                emitter.onComplete();
            });
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDeviceWithoutConnect(String deviceId) {
        // Only clears the listener and leaves the connection as it is; the result data is a fixed
        // message.
        return read(deviceId, device -> {
            device.setDeviceListener(null);
            return "detachDeviceWithoutConnect成功";
        });
    }

    private UsdkDeviceDelegate requireDevice(String deviceId) {
        // A null from getDevice is the only sign of an unknown id; the exception carries that id
        // in its message.
        UsdkDeviceDelegate device = usdkDeviceManager.getDevice(deviceId);
        if (device == null) {
            throw new WifiDeviceException.NotExistsException(deviceId);
        }
        return device;
    }

    /**
     * A SUCCESS result with what the reader takes from the uSDK device; NotExistsException when
     * the uSDK does not know the device.
     */
    private <T> Observable<UpDeviceResult<T>> read(String deviceId, Function<UsdkDeviceDelegate, T> reader) {
        // fromCallable defers the lookup to subscription, and any exception from requireDevice or
        // the reader becomes an error signal. A null value from the reader is still wrapped in a
        // SUCCESS result.
        return Observable.fromCallable(() -> new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, reader.apply(requireDevice(deviceId))));
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId) {
        // Through read, each getter below reports an unknown id as NotExistsException and
        // otherwise returns a SUCCESS result with the uSDK value, either converted or passed
        // through as is.
        return read(deviceId, WifiDeviceHelper::createDeviceBaseInfo);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId) {
        // Example: uSDK STATUS_READY gives READY, and a null status gives DISCONNECTED.
        return read(deviceId, device -> WifiDeviceHelper.parseConnection(device.getStatus()));
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceRealOnline>> getDeviceOnlineStatus(String deviceId) {
        return read(deviceId, device -> WifiDeviceHelper.parseRealOnline(device.getOnlineState()));
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceRealOnlineV2>> getDeviceOnlineV2Status(String deviceId) {
        // The V2 state, BLE state and the values read below already come from the delegate in
        // model types and pass through unchanged.
        return read(deviceId, UsdkDeviceDelegate::getOnlineStateV2);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceConnection>> getDeviceBleState(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getBleState);
    }

    @Override
    public Observable<UpDeviceResult<DeviceNetworkLevel>> getNetworkQualityLevel(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getNetQualityLevel);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceSleepState>> getDeviceSleepState(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getSleepState);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceControlState>> getDeviceControlState(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getDeviceControlState);
    }

    @Override
    public Observable<UpDeviceResult<Integer>> getFaultInformationStateCode(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getFaultInformationStateCode);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceOfflineCause>> getDeviceOfflineCause(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getOfflineCause);
    }

    @Override
    public Observable<UpDeviceResult<Integer>> getDeviceOfflineDays(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getOfflineDays);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceOnlyConfigState>> getDeviceOnlyConfigState(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getDeviceOnlyConfigState);
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId) {
        // A device with a null sub-device list gives an empty list.
        return read(deviceId, device -> new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(device.getSubDeviceList())));
    }

    /**
     * The sub-devices of the sub-device's parent.
     */
    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoListBySubDev(String deviceId) {
        return read(deviceId, device -> {
            // A device without a parent gives an empty list rather than an error.
            UsdkDeviceDelegate parent = device.getParentDevice();
            return new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(parent == null ? null : parent.getSubDeviceList()));
        });
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId) {
        // Only the map's values are converted, so attribute order follows the map's iteration
        // order; a null map gives an empty list.
        return read(deviceId, device -> WifiDeviceHelper.createAttributeList(
                device.getAttributeMap() == null ? null : device.getAttributeMap().values()));
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId) {
        // Each caution built here reads the uSDK alarm live rather than holding a copy.
        return read(deviceId, device -> WifiDeviceHelper.createCautionList(device.getAlarmList()));
    }

    /**
     * Reads the attribute from the device, trying again up to retryTimes times after a failure.
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String name, int retryTimes) {
        // The attribute name reaches the action under its own key, beside the device id.
        Map<String, Object> params = deviceParams(deviceId);
        params.put(GetDeviceAttribute.KEY_ATTR_NAME, name);
        // retry resubscribes up to max(retryTimes, 0) more times, and only for an
        // UpDeviceException that is not a WifiDeviceException. So retryTimes 2 allows three tries,
        // while NotExistsException ends the stream at once. After the last try the exception
        // reaches the subscriber instead of a failed result.
        return this.<UpDeviceAttribute>execute(GetDeviceAttribute.NAME, params)
                .map(result -> {
                    // A failed result is thrown as UpDeviceException so the retry below can see
                    // it; a successful result passes through unchanged.
                    if (!result.isSuccessful()) {
                        throw new UpDeviceException(result);
                    }
                    return result;
                })
                .retry(Math.max(retryTimes, 0), e -> e instanceof UpDeviceException && !(e instanceof WifiDeviceException));
    }

    // ------------------------------------------------------------------ control

    /**
     * A command without a group name and with one attribute writes that attribute; otherwise the
     * group command runs as a uSDK operation with the attributes as its arguments.
     */
    @Override
    public Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand command, int timeout) {
        // Runs at subscription; an unknown id or a null command throws inside create and becomes
        // an error signal.
        return Observable.create(emitter -> {
            UsdkDeviceDelegate device = requireDevice(deviceId);
            Map<String, String> attributes = command.attributes();
            // Example: no group name with {power: on} writes that single attribute, while group
            // name "setMode" with two attributes runs that operation with two arguments. A null or
            // empty group name with zero or several attributes still goes to execOperation with
            // that group name.
            if (isSingleAttribute(command)) {
                // The map holds exactly one entry here, so next() finds it.
                Map.Entry<String, String> entry = attributes.entrySet().iterator().next();
                // Both branches end through emitResult, so the stream gets one result and
                // completes when the uSDK calls back; an error id of 0 reads as SUCCESS.
                device.writeAttribute(entry.getKey(), entry.getValue(), timeout, error -> emitResult(emitter, WifiDeviceHelper.parseError(error)));
            } else {
                device.execOperation(command.groupName(), toArguments(attributes), timeout, error -> emitResult(emitter, WifiDeviceHelper.parseError(error)));
            }
        });
    }

    /**
     * Like executeDeviceCommand; the result's extra data is the uSDK's trace id.
     */
    @Override
    public Observable<UpDeviceResult<String>> executeDeviceCommandWithTrace(String deviceId, UpDeviceCommand command, int timeout) {
        return Observable.create(emitter -> {
            UsdkDeviceDelegate device = requireDevice(deviceId);
            Map<String, String> attributes = command.attributes();
            if (isSingleAttribute(command)) {
                Map.Entry<String, String> entry = attributes.entrySet().iterator().next();
                // The two-argument callbacks also deliver a trace id; each branch still emits
                // exactly one result.
                device.writeAttribute(entry.getKey(), entry.getValue(), timeout, (error, traceId) -> emitResult(emitter, traced(error, traceId)));
            } else {
                device.execOperation(command.groupName(), toArguments(attributes), timeout, (error, traceId) -> emitResult(emitter, traced(error, traceId)));
            }
        });
    }

    private static boolean isSingleAttribute(UpDeviceCommand command) {
        // isEmpty is checked only after the null check, so a null group name never throws here.
        return (command.groupName() == null || command.groupName().isEmpty()) && command.attributes().size() == 1;
    }

    private static List<UpuSDKArgument> toArguments(Map<String, String> attributes) {
        List<UpuSDKArgument> arguments = new ArrayList<>();
        // The argument order follows the map's iteration order.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            arguments.add(new UpuSDKArgument(entry.getKey(), entry.getValue()));
        }
        return arguments;
    }

    private static UpDeviceResult<String> traced(com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst error, String traceId) {
        UpDeviceResult<String> result = WifiDeviceHelper.parseError(error);
        // Error code, extra code and extra info stay as parseError set them; for example, id 0
        // with trace "t1" gives SUCCESS with extra code "0" and data "t1".
        return new UpDeviceResult<>(result.getErrorCode(), traceId, result.getExtraCode(), result.getExtraInfo());
    }

    private static <T> void emitResult(ObservableEmitter<UpDeviceResult<T>> emitter, UpDeviceResult<T> result) {
        // Emits one value and then completes; every create-based call relies on this to finish
        // after its single uSDK callback.
        emitter.onNext(result);
        emitter.onComplete();
    }

    private static ICallbackDelegate<Void> voidCallback(ObservableEmitter<UpDeviceResult<String>> emitter, String successInfo) {
        // Here a failure becomes a normal failed result, not an error signal as in valueCallback,
        // so subscribers must check the result's code.
        return new ICallbackDelegate<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success the data is the fixed message the caller gave.
                emitResult(emitter, new UpStringResult.UpSuccessResult(successInfo));
            }

            @Override
            public void onFailure(UsdkErrorDelegate error) {
                emitResult(emitter, WifiDeviceHelper.parseUsdkError(error));
            }
        };
    }

    /**
     * A SUCCESS result with the callback's value; a failure ends in UpDeviceException.
     */
    private static <T, R> ICallbackDelegate<T> valueCallback(ObservableEmitter<UpDeviceResult<R>> emitter, Function<T, R> convert) {
        return new ICallbackDelegate<T>() {
            @Override
            public void onSuccess(T result) {
                try {
                    // A converter exception is caught and sent as an error signal, since otherwise
                    // it would propagate to whoever called onSuccess.
                    emitResult(emitter, new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, convert.apply(result)));
                } catch (Exception e) {
                    // tryOnError drops the error quietly when the subscriber has already disposed,
                    // instead of passing it to RxJava's global error handler.
                    emitter.tryOnError(e);
                }
            }

            @Override
            public void onFailure(UsdkErrorDelegate error) {
                // The parsed uSDK error, with its code and text, travels inside the exception.
                emitter.tryOnError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
            }
        };
    }

    // ------------------------------------------------------------------ capabilities

    @Override
    public Observable<UpDeviceResult<String>> startBoardFota(String deviceId) {
        // requireDevice runs inside create, so an unknown id ends in NotExistsException before any
        // uSDK call.
        return Observable.create(emitter -> requireDevice(deviceId).startBoardFota(voidCallback(emitter, "开始底板升级")));
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId) {
        // The FOTA info is copied field by field into the model, so the result holds no uSDK
        // object; a failure arrives as UpDeviceException, not as a failed result.
        return Observable.create(emitter -> requireDevice(deviceId).checkBoardFotaInfo(
                WifiDeviceToolkitImpl.<FotaInfoDelegate, DeviceFotaInfo>valueCallback(emitter, info -> new DeviceFotaInfo(info.isNeedFota(),
                        info.getCurrentVersion(), info.getNewVersion(), info.getNewVersionDescription(), info.getModel(),
                        info.getTimeoutInterval()))));
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId) {
        // Only the upgrade status and its error info are kept.
        return Observable.create(emitter -> requireDevice(deviceId).fetchBoardFotaStatus(
                WifiDeviceToolkitImpl.<FotaStatusInfoDelegate, DeviceFotaStatusInfo>valueCallback(emitter,
                        status -> new DeviceFotaStatusInfo(status.getUpgradeStatus(), status.getUpgradeErrInfo()))));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId) {
        // The uSDK device answers synchronously, through read.
        return read(deviceId, UsdkDeviceDelegate::isModuleNeedOTA);
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId) {
        // The module upgrade runs as a registered action, with the device id as its only
        // parameter.
        return execute(ModuleOTA.NAME, deviceParams(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId) {
        // On success the result carries only a fixed message and no history data.
        return Observable.create(emitter -> requireDevice(deviceId).fetchBLEHistoryData(voidCallback(emitter, "同步蓝牙历史数据成功")));
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId) {
        // A refused cancel is reported as a failed result, not an error signal, as with every
        // voidCallback call.
        return Observable.create(emitter -> requireDevice(deviceId).cancelFetchBLEHistoryData(voidCallback(emitter, "取消同步蓝牙历史数据成功")));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::isBound);
    }

    /**
     * params carries the user's "usdk-access-token".
     */
    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId, Map<String, ? super Object> params) {
        Map<String, Object> actionParams = deviceParams(deviceId);
        if (params != null) {
            // Only the access token is copied across: it is read under KEY_ACCESS_TOKEN and stored
            // under the action's key. If params lacks it, null is stored; with null params the key
            // is left out.
            actionParams.put(GetBindInfo.KEY_ACCESS_TOKEN, params.get(KEY_ACCESS_TOKEN));
        }
        return execute(GetBindInfo.NAME, actionParams);
    }

    @Override
    public Observable<UpDeviceResult<String>> getSmartLinkSoftwareVersion(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getSmartLinkSoftwareVersion);
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> inFocus(String deviceId) {
        // inFocus and outFocus hand back the uSDK device's Boolean answer with no further checks.
        return read(deviceId, UsdkDeviceDelegate::inFocus);
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> outFocus(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::outFocus);
    }

    @Override
    public Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> getNetworkQuality(String deviceId) {
        // All twelve network fields are copied into the model in the constructor's order; a uSDK
        // failure ends in UpDeviceException.
        return Observable.create(emitter -> requireDevice(deviceId).getNetworkQualityV2(
                WifiDeviceToolkitImpl.<UsdkNetworkQualityInfoV2Delegate, DeviceNetWorkQualityInfo>valueCallback(emitter,
                        info -> new DeviceNetWorkQualityInfo(info.isOnLine(), info.getMachineId(), info.getNetType(),
                                info.getSsid(), info.getLanIP(), info.getModuleVersion(), info.getRssi(), info.getPrssi(),
                                info.getSignalLevel(), info.getIlostRatio(), info.getIts(), info.getStatusLastChangeTime()))));
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceNetType>> getNetType(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::getNetType);
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> fetchGroupAbleDeviceList(String deviceId) {
        // The groupable devices arrive through the callback and are converted like discovered
        // devices; a null list gives an empty one.
        return Observable.create(emitter -> requireDevice(deviceId).fetchGroupableDeviceList(
                WifiDeviceToolkitImpl.<List<UsdkDeviceDelegate>, List<UpDeviceBaseInfo>>valueCallback(emitter,
                        devices -> new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(devices)))));
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getGroupMemberList(String deviceId) {
        // Group members are read synchronously from the device; a null member list gives an empty
        // list.
        return read(deviceId, device -> new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(device.getGroupMemberList())));
    }

    /**
     * The new group comes back as a uSDK device and is converted to base info; a failure ends in
     * UpDeviceException.
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> createGroup(String deviceId) {
        // 30 s: the least timeout the SDK's group creation takes (GroupCreator refuses TIMEOUT_DEF's 15)
        return Observable.create(emitter -> requireDevice(deviceId).createGroup(30,
                WifiDeviceToolkitImpl.<UsdkDeviceDelegate, UpDeviceBaseInfo>valueCallback(emitter, WifiDeviceHelper::createDeviceBaseInfo)));
    }

    @Override
    public Observable<UpDeviceResult<String>> deleteGroup(String deviceId) {
        // Deleting reports a refusal as a failed result rather than an error signal.
        return Observable.create(emitter -> requireDevice(deviceId).deleteGroup(voidCallback(emitter, "删除组合设备成功")));
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> addDevicesToGroup(String deviceId, String[] devices) {
        Map<String, Object> params = deviceParams(deviceId);
        // The id array is passed as is under "usdk-device-id-list", and the action answers with a
        // DeviceListOperateResult.
        params.put("usdk-device-id-list", devices);
        return execute(AddDevicesToGroup.NAME, params);
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> removeDevicesFromGroup(String deviceId, String[] devices) {
        Map<String, Object> params = deviceParams(deviceId);
        params.put("usdk-device-id-list", devices);
        return execute(RemoveDevicesFromGroup.NAME, params);
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isGroup(String deviceId) {
        return read(deviceId, UsdkDeviceDelegate::isGroup);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceRealOnline>> getDeviceWifiOnlineState(String deviceId) {
        // These three queries run as registered actions rather than through read, each with the
        // device id as its only parameter.
        return execute(GetDeviceWifiOnlineState.NAME, deviceParams(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isSupportOnlyConfig(String deviceId) {
        return execute(IsSupportOnlyConfig.NAME, deviceParams(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isOnlyConfigFlow(String deviceId) {
        return execute(IsOnlyConfigFlow.NAME, deviceParams(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<String>> attachResource(String deviceId, String censusId) {
        return resource(AttachResource.NAME, AttachResource.KEY_RESOURCE_NAME, deviceId, censusId);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDecodeResource(String deviceId, String censusId) {
        return resource(AttachResourceWithDecode.NAME, AttachResourceWithDecode.KEY_RESOURCE_NAME, deviceId, censusId);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachResource(String deviceId, String censusId) {
        return resource(DetachResource.NAME, DetachResource.KEY_RESOURCE_NAME, deviceId, censusId);
    }

    @Override
    public Observable<UpDeviceResult<Map<String, Object>>> updateRouterSsId(String deviceId, UpRouterInfo routerInfo, UpdateRouterSsIdProgressListener listener) {
        // Both entries are stored even when null.
        Map<String, Object> params = deviceParams(deviceId);
        params.put(UpdateRouteSsId.DEVICE_ROUTER_INFO, routerInfo);
        params.put(UpdateRouteSsId.UPDATE_SSID_LISTENER, listener);
        return execute(UpdateRouteSsId.NAME, params);
    }

    private Observable<UpDeviceResult<String>> resource(String action, String key, String deviceId, String resourceName) {
        // The resource name travels under the chosen action's key; the three resource methods
        // differ only in action and key.
        Map<String, Object> params = deviceParams(deviceId);
        params.put(key, resourceName);
        return execute(action, params);
    }

    /**
     * Turns a uSDK device's reports into the report listener's calls.
     */
    private static class ReportListenerAdapter implements DeviceListenerDelegate {

        /**
         * The wrapped caller listener; each uSDK report is forwarded to exactly one of its
         * methods.
         */
        private final UpDeviceReportListener listener;

        ReportListenerAdapter(UpDeviceReportListener listener) {
            this.listener = listener;
        }

        /**
         * Builds new base info from the uSDK device on every report, so each call sees the
         * device's current fields.
         */
        private static UpDeviceBaseInfo info(UsdkDeviceDelegate device) {
            return WifiDeviceHelper.createDeviceBaseInfo(device);
        }

        @Override
        public void onDeviceBaseInfoChange(UsdkDeviceDelegate device) {
            listener.onDeviceInfoChange(info(device));
        }

        @Override
        public void onDeviceOnlineStatusChange(UsdkDeviceDelegate device, UpuSDKDeviceStatusConst status) {
            // Example: uSDK STATUS_OFFLINE reaches onConnectionChange as OFFLINE, and a null
            // status as DISCONNECTED.
            listener.onConnectionChange(info(device), WifiDeviceHelper.parseConnection(status));
        }

        @Override
        public void onDeviceAttributeChange(UsdkDeviceDelegate device, List<UsdkDeviceAttributeDelegate> attributes) {
            listener.onAttributesChange(info(device), WifiDeviceHelper.createAttributeList(attributes));
        }

        @Override
        public void onDeviceAlarm(UsdkDeviceDelegate device, List<UsdkDeviceAlarmDelegate> alarms) {
            listener.onDeviceCaution(info(device), WifiDeviceHelper.createCautionList(alarms));
        }

        @Override
        public void onSubDeviceListChange(UsdkDeviceDelegate device, List<UsdkDeviceDelegate> subDevices) {
            // The sub-device list is converted and copied into a List<UpDeviceBaseInfo>; null
            // gives an empty list.
            listener.onSubDevListChange(info(device), new ArrayList<>(WifiDeviceHelper.createDeviceBaseInfoList(subDevices)));
        }

        @Override
        public void onReceive(UsdkDeviceDelegate device, String resource, byte[] data) {
            // Raw bytes pass through unchanged; decoded resources arrive as strings through the
            // next method.
            listener.onDeviceReceive(info(device), resource, data);
        }

        @Override
        public void onReceiveDecodeResource(UsdkDeviceDelegate device, String resource, String data) {
            listener.onReceiveDecodeResource(info(device), resource, data);
        }

        @Override
        public void onUpdateOnlineState(UsdkDeviceDelegate device, UpuSDKDeviceOnlineState state) {
            // Only ONLINE stays online; any other state, null included, reaches the listener as
            // OFFLINE.
            listener.onRealOnlineChange(info(device), WifiDeviceHelper.parseRealOnline(state));
        }

        @Override
        public void onUpdateOnlineStateV2(UsdkDeviceDelegate device, UpDeviceRealOnlineV2 state) {
            // The V2 online state, BLE state and the other typed values below pass through
            // unconverted.
            listener.onRealOnlineChangeV2(info(device), state);
        }

        @Override
        public void onUpdateBleState(UsdkDeviceDelegate device, UpDeviceConnection state) {
            listener.onBleState(info(device), state);
        }

        @Override
        public void onUpdateNetQualityLevel(UsdkDeviceDelegate device, DeviceNetworkLevel level) {
            listener.onNetworkQuality(info(device), level);
        }

        @Override
        public void onDeviceSleepStateChange(UsdkDeviceDelegate device, UpDeviceSleepState state) {
            listener.onSleepState(info(device), state);
        }

        @Override
        public void onDeviceControlStateChange(UsdkDeviceDelegate device, UpDeviceControlState state) {
            listener.onControlState(info(device), state);
        }

        @Override
        public void onUpdateFaultInformation(UsdkDeviceDelegate device, Integer stateCode) {
            listener.onFaultInformationStateCode(info(device), stateCode);
        }

        @Override
        public void onDeviceActiveOfflineCauseChange(UsdkDeviceDelegate device, UpDeviceOfflineCause cause) {
            listener.onDeviceOfflineCauseChange(info(device), cause);
        }

        @Override
        public void onUpdateOfflineDays(UsdkDeviceDelegate device, int days) {
            listener.onDeviceOfflineDaysChange(info(device), days);
        }

        @Override
        public void onUpdateOnlyConfigState(UsdkDeviceDelegate device, UpDeviceOnlyConfigState state) {
            listener.onDeviceOnlyConfigStateChange(info(device), state);
        }

        @Override
        public void onQCConnectTimeout(UsdkDeviceDelegate device, DeviceQCConnectTimeoutType type) {
            listener.onQCConnectTimeout(info(device), type);
        }

        @Override
        public void onBoardFOTAStatusChange(UsdkDeviceDelegate device, FotaStatusInfoDelegate statusInfo) {
            // A null status reaches the listener as null; otherwise only the status and its error
            // info are copied.
            listener.onDeviceUpdateBoardFotaStatus(info(device), statusInfo == null ? null
                    : new DeviceFotaStatusInfo(statusInfo.getUpgradeStatus(), statusInfo.getUpgradeErrInfo()));
        }

        @Override
        public void onBLEHistoryData(UsdkDeviceDelegate device, int dataType, int curDataPackNum, byte[] value) {
            // The data type, packet number and bytes of each callback are bundled into one
            // DeviceBleHistoryInfo.
            listener.onBLEHistoryData(info(device), new DeviceBleHistoryInfo(dataType, curDataPackNum, value));
        }

        @Override
        public void onBLERealTimeData(UsdkDeviceDelegate device, byte[] data) {
            // Real-time bytes pass through without wrapping, unlike history data.
            listener.onBLERealTimeData(info(device), data);
        }
    }
}
