/*
 * Keeps the shared DeviceRegistry in step with local search, HRDP, mesh, virtual-gateway,
 * message-topic and cloud events, attaching or detaching a control link per net type on each
 * uSDKDevice, and offers the app calls for login, binding, unbinding, smart-link and soft-AP
 * configuration. The constructor wires the local listeners; the cloud listener is attached only
 * after applyUserInfo has built the DeviceSdkFacade through createCloudUser. Login runs
 * setUserInfo, then scheduleCloudConnect on the SerialExecutor, then applyUserInfo, which pushes
 * the token into the facade and SDKRuntime and starts the mesh handler; clearSession and stopUser
 * undo that. Many mutating methods synchronize on the manager, so login, cloud-user creation and
 * bind bookkeeping do not interleave.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.bind.BindCallbackAdapter;
import app.bind.DeviceBindingManager;
import app.bind.SmartLinkBinder;
import app.cloud.ConnectState;
import app.cloud.DeviceEventListener;
import app.cloud.DeviceListCacheManager;
import app.cloud.DeviceSdkFacade;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.cloud.handler.DevicePrepareGate;
import com.galdarix.uhome.control.cloud.handler.DeviceRegisterHandler;
import com.galdarix.uhome.control.cloud.handler.DeviceStateNotifier;
import com.galdarix.uhome.control.cloud.handler.DeviceUnRegisterHandler;
import com.galdarix.uhome.control.cloud.handler.OtaDownloadNotifier;
import com.galdarix.uhome.control.cloud.handler.OtaUploadNotifier;
import com.galdarix.uhome.control.cloud.service.DeviceAttrCacheService;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.http.GwAvailableCapacity;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.trace.api.NetSituationTrace;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceRegisterListener;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceUnRegisterListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCloudDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApCallback;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.CallbackWrapper;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.HRDPDevModel;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dns.SharedPreferencesUtils;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;
import com.galdarix.uhome.usdk.bind.SoftApBindTask;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.utils.CallBackActuator;
import app.device.session.ScanDevice;
import app.device.session.DeviceScanner2;
import app.device.session.UnbindDeviceSearcher;
import app.notify.DeviceSearchNotifier;
import app.alarm.AbsControlDevice;
import app.control.DeviceNetQualityManager;
import device.DeviceBleEvent;
import device.ChangeType;
import usdk.ota.OtaUpgradeChecker;
import app.discovery.SoftApSearch;
import app.discovery.BleSearcher;
import device.notify.DeviceNotifyHelper;
import softap.parse.DeviceIdUtils;
import app.localdevice.LocalDevice;
import app.localdevice.MeshEventListener;
import app.device.LocalControlService;
import app.device.HrdpNativeService;
import app.device.OtaStepHandler;
import usdk.callbacks.DeviceNetTypeListener;
import app.mesh.callback.DeviceConfigManager;
import app.selvezo.VirtualSearchManager;
import app.selvezo.VirtualSearchBase;
import app.selvezo.VirtualSearchDevInfo;
import app.selvezo.VirtualSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as a DeviceNetTypeListener by relaying each onDeviceNetType call to whatever is currently
 * registered in netTypeListeners.
 */
public class uSDKDeviceManager implements DeviceNetTypeListener {

    public final UHomeDeviceManager uHomeDeviceManager = UHomeDeviceManager.getInstance();

    public volatile ManagerState managerState = ManagerState.STATE_NO;
    /**
     * Last user info accepted by setUserInfo. applyCurrentUserInfo passes null to applyUserInfo,
     * which then falls back to this field, so a scheduled retry applies whatever value is stored
     * here when the retry actually runs.
     */
    public uSDKUserInfo userInfo;
    /**
     * Mesh bind helper, created or restarted by createMeshHandler from applyUserToken, and stopped
     * and set to null by releaseMeshHandler from clearSession; getMeshNetInfo, setFamilyId,
     * checkAndStartMeshNet and clearMeshCallback all check it for null before use.
     */
    public BindInfoBase meshHandler;
    /**
     * Family id last accepted by setFamilyId; it is compared there ignoring case and copied into
     * the mesh handler whenever the value is non-empty.
     */
    public String familyId;

    /**
     * Shared registry of uSDKDevice objects; the create, add and bind steps in this class go
     * through it, while detaching a link is done on the device itself with
     * updateControlDevice(null, netType).
     */
    public final DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();

    /**
     * Set through setCancelled by tryConnectCloud and polled by waitConfigDevice, which ends with
     * ERR_USDK_CONFIG_BE_CANCELED on its next pass once this is true.
     */
    public AtomicBoolean configCancelled = new AtomicBoolean(false);
    /**
     * Single-run guard for configDeviceBySmartLink: a compareAndSet from false to true claims the
     * slot, and the actuator's callbacks set it back to false on success and on any failure other
     * than the in-progress rejection.
     */
    @Deprecated
    public AtomicBoolean configInProgress = new AtomicBoolean(false);
    /**
     * Actuator of the smart-link run that holds configInProgress; stopSmartLinkConfig fails it
     * with ERR_USDK_CONFIG_BE_CANCELED, and its callbacks set this field back to null when the run
     * ends.
     */
    public CallBackActuator<DeviceWrapper> smartLinkActuator;

    /**
     * Cloud session facade. It stays null until createCloudUser succeeds and is set back to null
     * by clearSession(true) and by a completed userDelete in tryDisconnectToGateway. Methods copy
     * it into a local first, so a concurrent reset cannot swap the object halfway through one
     * call.
     */
    public DeviceSdkFacade deviceSdk;

    public AtomicBoolean keepLocalOnline = new AtomicBoolean(false);
    /**
     * Single listener slot read at the moment each register event arrives, so it can be set or
     * replaced at any time after construction; while it is null the event is dropped.
     */
    public IDeviceRegisterListener registerListener;
    public IDeviceUnRegisterListener unRegisterListener;

    /**
     * Copy-on-write, so callers can iterate it while listeners are added or removed;
     * addDeviceManagerListener also takes its monitor so the contains check and the add happen as
     * one step.
     */
    public final List<IuSDKDeviceManagerListener> deviceManagerListeners = new CopyOnWriteArrayList<>();
    /**
     * Assigned in the constructor only after the listener registrations that precede it; the
     * callbacks that iterate it are installed by initCloudListener, which runs once
     * createCloudUser has built a facade.
     */
    public final List<IuSDKCloudDeviceListener> cloudDeviceListeners;
    /**
     * Listener set through the deprecated setDeviceManagerListener; it is also kept inside
     * deviceManagerListeners, and this slot lets the next call to that setter remove the previous
     * one.
     */
    public IuSDKDeviceManagerListener deviceManagerListener;
    /**
     * Production test handlers keyed by the udid passed to enterProductionTestMode;
     * exitProductionTestMode looks the entry up by the device's tmp id, so both calls must use the
     * same key.
     */
    public final Map<String, ProductionTestManager> productionTestManagers = new HashMap<>();

    /**
     * Targets of onDeviceNetType; addNetTypeListener skips a listener that is already in the list.
     */
    public List<DeviceNetTypeListener> netTypeListeners = new CopyOnWriteArrayList<>();

    /**
     * Filled lazily by getVirtualSearch with VirtualSearchManager's singleton, on the first call.
     */
    public VirtualSearchBase virtualSearch;


    /**
     * Returns the holder's instance, which the JVM builds when SingletonHolder is first
     * initialized, that is on the first call here or the first access to the holder.
     */
    public static uSDKDeviceManager getSingleInstance(){
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static uSDKDeviceManager instance = new uSDKDeviceManager();

        public static uSDKDeviceManager get() {
            return instance;
        }
    }

    /**
     * Instance field initializers such as hrdpStepHandler and searchListener run before this body
     * even though they are written below it, so the init calls here can already register them.
     */
    public uSDKDeviceManager() {
        // The returned BestConnectController is not kept here.
        createBestConnect();
        initSearchListeners();
        initMeshListener();
        initVirtualSearchListener();
        registerRegisterListeners();
        cloudDeviceListeners = new CopyOnWriteArrayList<>();
        initControlTopic();
        initQuickCreateTopic();
    }

    /**
     * Callback that HrdpNativeService uses as its search listener. It returns -1 when
     * UHomeDeviceManager has no info for the device, -2 when the registry has no uSDKDevice for it
     * or the device is a group on a PLC-slave channel, and 0 in every other case, including types
     * it ignores.
     */
    public final OtaStepHandler hrdpStepHandler = new OtaStepHandler() {
        @Override
        public int onStep(int type, String deviceId, int code) {
            UHomeDeviceInfo deviceInfo = uHomeDeviceManager.getInfoByDeviceId(deviceId);
            if (null == deviceInfo) {
                uSDKLogger.w("%s onDeviceSearchEvent device<%s> can't get deviceInfo.", "HRDP", deviceId);
                return -1;
            }
            // Looks the id up exactly as given; unlike getDevice, no upper-casing is done on this
            // path.
            uSDKDevice device = deviceRegistry.getDevice(deviceId);
            if (null == device) {
                uSDKLogger.w("%s onDeviceSearchEvent device<%s> getByKey return null.", "HRDP", deviceId);
                return -2;
            }
            if (DeviceChannel.isPlcSlave(device.getChannel()) && device.isGroup()) {
                uSDKLogger.w("%s onDeviceSearchEvent device<%s> group no HRDP pass.", "HRDP", deviceId);
                return -2;
            }
            // Types 0 and 1 bind fresh device info on NET_LOCAL_HRDP, but only for bound devices;
            // type 2 attaches the NET_LOCAL_HRDP net type without new info; any other type is
            // ignored.
            switch (type) {
                case 0:
                case 1:
                    if (device.isBound()) {
                        // The code passed in is turned into an HRDP model and stored in the device
                        // info before bindDeviceInfo runs, so the info handed over already carries
                        // it.
                        HRDPDevModel deviceModel = HRDPDevModel.of(code);
                        deviceInfo.getDeviceInfo().getHrdpInfo().setDeviceModel(deviceModel);
                        deviceRegistry.bindDeviceInfo(device, deviceInfo, uSDKDeviceNetTypeConst.NET_LOCAL_HRDP);
                    } else {
                        uSDKLogger.w("%s onDeviceSearchEvent device<%s> isBound(false), do nothing!", "HRDP", deviceId);
                    }
                    break;
                case 2:
                    deviceRegistry.bindNetType(device, uSDKDeviceNetTypeConst.NET_LOCAL_HRDP);
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * Listener added to SearchManager by initSearchListeners. The channel-based callbacks handle
     * only "ble" and "local", compared ignoring case, and return early for any other channel name.
     */
    public final ISearchListener searchListener = new ISearchListener() {

        @Override
        public void onDeviceAdd(String chl, DeviceInfo dev) {
            uSDKLogger.d("onDeviceAdd device : " + dev);
            uSDKDeviceNetTypeConst netType;
            if ("ble".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_BLE;
            } else if ("local".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL;
                // The progress event needs an existing uSDKDevice, so it is only built when
                // getDevice finds one for the reported id.
                if (dev != null && dev.getDevId() != null && getDevice(dev.getDevId()) != null) {
                    RouterSsidPasswordEvent event = new RouterSsidPasswordEvent();
                    event.setProgress(3);
                    event.setState(1);
                    event.setStateCode(1000);
                    uSDKDevice device = getDevice(dev.getDevId());
                    if (device != null) {
                        device.onUpdateProgress(event);
                    }
                }
            } else {
                return;
            }
            // A null dev can only reach this check on the "ble" branch; the "local" branch already
            // tested it before sending the progress event.
            if(dev == null) {
                return;
            }
            String tmpId = dev.getDeviceTmpId();
            String devId = dev.getDevId();
            String uplusId = dev.getUplusId();
            UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.getInfoById(tmpId, devId, "");
            if (uHomeDeviceInfo == null) {
                return;
            }
            uSDKDevice device = deviceRegistry.createDevice(devId, tmpId, uHomeDeviceInfo.getMac(), uplusId);
            if (device == null) {
                return;
            }
            deviceRegistry.bindDeviceInfo(device, uHomeDeviceInfo, netType);
            // Resets the stored offline reason of the reporting channel to 0 after the fresh info
            // has been bound.
            device.setOfflineReason(device.parseNetType(chl), 0);
            // refreshLocalDevice only runs the module OTA check when the device's current net type
            // is NET_LOCAL, so a BLE add triggers it only if the device is already on the local
            // net type.
            refreshLocalDevice(dev.getDevId());
        }

        @Override
        public void onDeviceDel(String chl, DeviceInfo dev, int reason) {
            // The mac falls back to an empty string when no UHomeDeviceInfo is stored, and
            // createDevice is still called with it.
            String tmpId = dev.getDeviceTmpId();
            String devId = dev.getDevId();
            UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.getInfoById(tmpId, devId, "");
            String mac = "";
            if (uHomeDeviceInfo != null) {
                mac = uHomeDeviceInfo.getMac();
            }
            uSDKDevice device = deviceRegistry.createDevice(devId, tmpId, mac);
            if(device == null) {
                uSDKLogger.e("onDeviceDel device map have no this device"+dev);
                return;
            }
            boolean isNetChanged = false;
            uSDKDeviceNetTypeConst netType;
            if ("ble".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_BLE;
                // On BLE a reason is stored only when it is non-zero and differs from the current
                // NET_BLE value; that counts as a net change and skips the presence check below.
                // Example: stored 0, reason 5 → stored, isNetChanged true; reason 0 → nothing
                // stored.
                if (reason != 0 && device.getNetValue(netType) != reason) {
                    device.setOfflineReason(netType, reason);
                    isNetChanged = true;
                }
            } else if ("local".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL;
                // On the local channel the reason is always stored. The remote reason follows it
                // unless reason is 8 or the device links to the cloud directly; in that case the
                // remote reason is only reset, and only when reason is 0. Example: reason 5 on a
                // device without a direct cloud link sets both local and remote to 5; reason 8
                // leaves remote untouched.
                device.setOfflineReason(netType, reason);
                if (reason == 8 || device.isCloudDirectLink()) {
                    if(reason == 0) {
                        device.setOfflineReason(uSDKDeviceNetTypeConst.NET_REMOTE, 0);
                    }
                } else {
                    device.setOfflineReason(uSDKDeviceNetTypeConst.NET_REMOTE, reason);
                }
            } else {
                return;
            }

            // Without a stored change the removal is ignored when the device never had this net
            // type, or, for BLE, when needsQuickConnect(devId) returns false.
            if (!isNetChanged) {
                if (!device.isNetTypeContain(netType)
                        || (netType == uSDKDeviceNetTypeConst.NET_BLE && !device.needsQuickConnect(devId))) {
                    uSDKLogger.d("QC ble channel ignored happened deviceId:%s offLine reason:%d", device.getDeviceId(), reason);
                    return;
                }
            }
            // bindNetType is applied for the channel only after the filters above; the log line
            // records it as the offline transition.
            deviceRegistry.bindNetType(device, netType);
            uSDKLogger.d("deviceId:%s offLine reason:%d", device.getDeviceId(), reason);

            // Local removals also run refreshLocalDevice; BLE removals skip it.
            if (!"ble".equalsIgnoreCase(chl)) {
                refreshLocalDevice(device.getDeviceId());
            }
        }

        @Override
        public void onDeviceUpdate(String chl, DeviceInfo dev) {
            String tmpId = dev.getDeviceTmpId();
            String devId = dev.getDevId();
            uSDKDevice device = deviceRegistry.createDevice(devId, tmpId, dev.getDevId());
            if(device == null) {
                uSDKLogger.w("onDeviceUpdate device map have no this device"+dev);
                return;
            }
            uSDKDeviceNetTypeConst netType;
            if ("ble".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_BLE;
            } else if ("local".equalsIgnoreCase(chl)) {
                netType = uSDKDeviceNetTypeConst.NET_LOCAL;
            } else {
                return;
            }
            device.setOfflineReason(uSDKDeviceNetTypeConst.NET_BLE, 0);
            device.setOfflineReason(uSDKDeviceNetTypeConst.NET_LOCAL, 0);
            // Takes the info from newIfAbsent instead of getInfoById, and there is no null check
            // here, so unlike onDeviceAdd this path does not stop when no info was stored before.
            UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.newIfAbsent(tmpId, devId);
            deviceRegistry.bindDeviceInfo(device, uHomeDeviceInfo, netType);
        }

        @Override
        public void onDeviceBleEvent(DeviceBleEvent bleEvent) {
            uSDKLogger.d("onDeviceBleEvent event : " + bleEvent.toString());
            String devId = bleEvent.getDevId();
            uSDKDevice device = getDevice(devId);
            if (device ==null){
                uSDKLogger.w( "onDeviceBleEvent event : device not found!");
                return;
            }
            device.handleBleEvent(bleEvent);
            DeviceStateNotifier.getInstance().notifyDeviceChanged(devId, bleEvent.getStateCodeSeconds(), bleEvent.getStateCode());
        }
    };

    public void setDeviceUnRegisterListener(IDeviceUnRegisterListener listener) {
        unRegisterListener = listener;
    }

    public void setDeviceRegisterListener(IDeviceRegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * Both handlers read the listener fields when each event arrives, so setDeviceRegisterListener
     * and setDeviceUnRegisterListener can be called any time after construction. The register
     * handler is installed on OtaDownloadNotifier and the unregister handler on OtaUploadNotifier;
     * each packs its four values into a DeviceRegisterInfo before notifying.
     */
    public final void registerRegisterListeners() {
        DeviceRegisterHandler.RegisterListener otaFileDown = (type, tmpId, uplusId, meshId) -> {
            if (null == registerListener) {
                return;
            }
            DeviceRegisterInfo registerInfo = DeviceRegisterInfo.of(tmpId, uplusId, meshId, type);
            uSDKLogger.d("DeviceRegisterIn notify device<%s> register!", tmpId);
            registerListener.onDeviceRegister(registerInfo);
        };
        DeviceUnRegisterHandler.UnRegisterListener otaFileUp = (type, tmpId, uplusId, meshId) -> {
            if (null == unRegisterListener) {
                return;
            }
            DeviceRegisterInfo registerInfo = DeviceRegisterInfo.of(tmpId, uplusId, meshId, type);
            uSDKLogger.d("DeviceRegisterIn notify device<%s> unregister!", tmpId);
            unRegisterListener.onDeviceUnRegister(registerInfo);
        };
        OtaDownloadNotifier.getInstance().setListener(otaFileDown);
        OtaUploadNotifier.getInstance().setListener(otaFileUp);
    }

    /**
     * Adds searchListener to SearchManager and makes hrdpStepHandler the search listener of
     * HrdpNativeService; the constructor calls it once.
     */
    public final void initSearchListeners() {
        SearchManager.getInstance().addSearchListener(searchListener);
        HrdpNativeService.getInstance().setSearchListener(hrdpStepHandler);
    }

    /**
     * Installs the mesh callbacks on LocalControlService. Sub-devices of a mesh main device get
     * ids built from the main id and each element address, and they share the main device's uplus
     * id.
     */
    public final void initMeshListener() {
        LocalControlService.getInstance().setListener(new MeshEventListener() {
            @Override
            public void onMeshNodes(String devId, List<Integer> elementAddresses) {
                uSDKDeviceInfo deviceInfo = getDevice(devId);
                if (deviceInfo == null) {
                    uSDKLogger.e("sub device add to a null main device!");
                    return;
                }
                if (ListUtil.isNullOrBlank(elementAddresses)) {
                    uSDKLogger.e("onSubdeviceAdd a null subDeviceList!");
                    return;
                }
                // Each address yields one sub-device registered on NET_LOCAL, with a
                // DeviceBaseInfo2 holding its sub id and the parent's uplus id.
                for (Integer it : elementAddresses) {
                    String subId = melranex.DeviceIdUtils.buildSubId(devId, it);
                    String uplusId = deviceInfo.getUplusId();
                    uSDKDevice subDev = deviceRegistry.createDevice(subId,"", "", uplusId);
                    deviceRegistry.addDevice(subDev, new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(subId, uplusId, ""), uSDKDeviceNetTypeConst.NET_LOCAL);
                }
            }

            @Override
            public void onMeshNodesRemoved(String meshId, List<Integer> elementAddresses) {
                if (ListUtil.isNullOrBlank(elementAddresses)) {
                    uSDKLogger.e("onSubdeviceDel a null subDeviceList!");
                    return;
                }
                // Removal only detaches the NET_LOCAL link of each known sub-device; addresses
                // whose sub id is not registered are skipped, and the code here does not take the
                // devices out of the registry.
                for (Integer it : elementAddresses) {
                    String subId = melranex.DeviceIdUtils.buildSubId(meshId, it);
                    uSDKDevice subDev = getDevice(subId);
                    if (subDev == null) {
                        continue;
                    }
                    subDev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_LOCAL);
                }
            }

            @Override
            public void onMeshEvent(String devId, String uplusId, String token) {
                String tmpId = null;
                String mac = null;
                // When token cannot be parsed as a BLE key, tmpId and mac stay null.
                BLEKeyEntity bleKeyInfoEntity = BLEKeyEntity.getBLEKeyEntity(token);
                if (null != bleKeyInfoEntity) {
                    tmpId = bleKeyInfoEntity.getDeviceTmpId();
                    mac = bleKeyInfoEntity.getMac();
                }

                com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(devId, uplusId, token, tmpId);
                // The status is CONNECTED when the facade reports the device as connected or
                // connecting, and null otherwise or when no cloud user exists; it is stored on the
                // info before the BLE channel is added.
                DeviceStatus status = getOnlineStatus(devId);
                info.setCloudDeviceStatus(status);
                // tmpId and mac are still null here when the token was not a BLE key, leaving
                // createDevice only the device id and the uplus id to work with.
                uSDKDevice meshDev = deviceRegistry.createDevice(devId, tmpId, mac, uplusId);
                deviceRegistry.addDevice(meshDev, info, uSDKDeviceNetTypeConst.NET_BLE);
            }
        });
    }
    
    @Deprecated
    public void setDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        uSDKLogger.d("setDeviceManagerListener <%s>", listener);
        synchronized (deviceManagerListeners) {
            removeDeviceManagerListener(deviceManagerListener);
            addDeviceManagerListener(listener);
            deviceManagerListener = listener;
        }
    }
    
    /**
     * Null is logged and ignored; a listener already in the list is not added twice, because the
     * contains check and the add run under the same monitor.
     */
    public void addDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        if (listener == null) {
            uSDKLogger.w("addDeviceManagerListener param null!");
            return;
        }
        uSDKLogger.d("addDeviceManagerListener <%s>", listener);
        synchronized (deviceManagerListeners) {
            if (!containsDeviceManagerListener(listener)) {
                deviceManagerListeners.add(listener);
            }
        }
    }
    
    public void removeDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        if (listener == null) {
            uSDKLogger.w("removeDeviceManagerListener param null!");
            return;
        }
        uSDKLogger.d("removeDeviceManagerListener <%s>", listener);
        // Removal does not take the list's monitor; CopyOnWriteArrayList.remove is thread-safe on
        // its own.
        deviceManagerListeners.remove(listener);
    }
    
    public boolean containsDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        uSDKLogger.d("containsDeviceManagerListener <%s>", listener);
        return deviceManagerListeners.contains(listener);
    }
    
    /**
     * Returns the live list rather than a copy; iterating it stays valid while listeners change
     * because it is copy-on-write.
     */
    public List<IuSDKDeviceManagerListener> getListeners() {
        return deviceManagerListeners;
    }
    
    @Deprecated
    public IuSDKDeviceManagerListener getDeviceManagerListener() {
        return deviceManagerListener;
    }
    
    /**
     * Null is ignored, but there is no duplicate check here, so a listener added twice receives
     * each cloud add and remove twice.
     */
    public void addCloudDeviceListener(IuSDKCloudDeviceListener listener) {
        if (listener == null) {
            uSDKLogger.w("addCloudDeviceListener param null!");
            return;
        }
        uSDKLogger.d("addCloudDeviceListener <%s>", listener);
        cloudDeviceListeners.add(listener);
    }
    
    public void removeCloudDeviceListener(IuSDKCloudDeviceListener listener) {
        if (listener == null) {
            uSDKLogger.w("removeCloudDeviceListener param null!");
            return;
        }
        uSDKLogger.d("removeCloudDeviceListener <%s>", listener);
        cloudDeviceListeners.remove(listener);
    }

    /**
     * The cast means any value stored in virtualSearch must be a VirtualSearchManager.
     */
    public VirtualSearchManager getVirtualSearch() {
        VirtualSearchManager search = (VirtualSearchManager) virtualSearch;
        if (search == null) {
            search = VirtualSearchManager.getInstance();
            virtualSearch = search;
        }
        return search;
    }
    
    /**
     * Both callbacks map the mesh element address to a device id through getDevIdByElementAddr.
     * The online callback removes the gateway from the device's local gateways; the offline
     * callback registers the device on NET_LOCAL_GATEWAY with its element address and then adds
     * the gateway.
     */
    public final void initVirtualSearchListener() {
        getVirtualSearch().setListener(
                new VirtualSearchListener() {
                    
                    @Override
                    public void onDeviceOnline(VirtualSearchDevInfo bleDevice,
                            AbsControlDevice gatewayDevice) {
                        uSDKDevice device = getDevice(getDevIdByElementAddr(bleDevice.getElementAddr()));
                        if (device == null) {
                            uSDKLogger.i("proxyUp gateway<%s> to <%s> but can not find device", 
                                    gatewayDevice.getDevId(), 
                                    "" + bleDevice);
                            return;
                        }
                        device.removeLocalGateway((LocalDevice) gatewayDevice);
                    }
                    
                    @Override
                    public void onDeviceOffline(VirtualSearchDevInfo bleDevice,
                            AbsControlDevice gatewayDevice) {
                        // An empty id means neither UHomeDeviceManager nor the registry's mesh
                        // devices know this element address, so nothing is registered.
                        String deviceId = getDevIdByElementAddr(bleDevice.getElementAddr());
                        if (TextUtils.isEmpty(deviceId)) {
                            uSDKLogger.i("mesh device %d on gateway %s, but no this mesh device", 
                                    bleDevice.getElementAddr(), 
                                    gatewayDevice.getDevId());
                            return;
                        }
                        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, null, null);
                        info.setMeshElementAddress(bleDevice.getElementAddr());
                        uSDKLogger.d("mesh gateway device<%s> onProxyOn to %s-%d", 
                                gatewayDevice.getDevId(),
                                deviceId,
                                bleDevice.getElementAddr());
                        uSDKDevice device = deviceRegistry.createDevice(deviceId, "", "", "");
                        if (device ==null){
                            return;
                        }
                        // addDevice runs before addLocalGateway, so the device already carries its
                        // NET_LOCAL_GATEWAY info when the gateway is attached.
                        deviceRegistry.addDevice(device, info, uSDKDeviceNetTypeConst.NET_LOCAL_GATEWAY);
                        device.addLocalGateway((LocalDevice) gatewayDevice);
                    }
                });
    }
    
    /**
     * Registers this manager on the EventBus so onSdkEvent receives messages; the constructor does
     * not do this, and release unregisters it again.
     */
    public void initSmartListener() {
        uSDKLogger.d("initSmartListener register");
        EventBus.getInstance().register(this);
    }

    public final void initQuickCreateTopic() {
        // The message object is cast to UHomeDeviceInfo without a type check; handleQuickConnect
        // returns at once on null.
        OnTopicListener listener = (topic, message) -> handleQuickConnect((UHomeDeviceInfo) message.obj);
        UHomeMq.instance().subscribeTopic("TOPIC_QUICK_CREATE", listener);
    }

    public final void initControlTopic() {
        UHomeMq instance = UHomeMq.instance();
        // "Control_Update" carries a UHomeDeviceInfo; it is bound on NET_BLE only when it has a
        // tmp id, after which the BLE offline reason is reset to 0 and the local OTA check may
        // run.
        instance.subscribeTopic("Control_Update", (topic, message) -> {
            Object obj = message.obj;
            if (!(obj instanceof UHomeDeviceInfo)) {
                return;
            }
            UHomeDeviceInfo event = (UHomeDeviceInfo) obj;
            String tmpId = event.getDeviceTmpId();
            String devId = event.getDeviceId();
            if(TextUtils.isEmpty(tmpId)) {
                uSDKLogger.d("initControlTopicV2 null %s empty deviceTmpId", topic);
                return;
            }
            uSDKLogger.d("initControlTopicV2 %s %s ", topic, event);
            String uplusId = event.getDeviceInfo().getUplusId();
            uSDKDevice device = deviceRegistry.createDevice(devId, tmpId, event.getMac(), uplusId);
            if(device == null) {
                return;
            }
            deviceRegistry.bindDeviceInfo(device, event, uSDKDeviceNetTypeConst.NET_BLE);
            device.setOfflineReason(device.parseNetType("ble"), 0);
            refreshLocalDevice(devId);
        });
        // One handler serves both "Control_Delete" and "Control_IN_CONFIGURE", with the tmp id as
        // payload. During configuration the BLE offline reason becomes 6 and the local device is
        // disconnected; on delete the reason is reset to 0 and the NET_BLE link is detached.
        // offLineReason only feeds the log line.
        OnTopicListener listener = (topic, message) -> {
            String tmpId = (String)message.obj;
            uSDKDevice device = deviceRegistry.createDevice("", tmpId, "");
            if (device == null) {
                uSDKLogger.d("initControlTopicV2 null with uSDKDevice %s %s ", topic, tmpId);
                return;
            }
            int offLineReason = "Control_IN_CONFIGURE".equals(topic) ? 6 : 0;
            uSDKLogger.d("initControlTopicV2 %s %s %s offLineReason:%d", device.getDeviceId(), tmpId, topic, offLineReason);
            if ("Control_IN_CONFIGURE".equals(topic)) {
                device.setOfflineReason(device.parseNetType("ble"), 6);
                device.disconnectLocalDevice();
            } else {
                device.setOfflineReason(device.parseNetType("ble"), 0);
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_BLE);
            }
        };
        instance.subscribeTopic("Control_Delete", listener);
        instance.subscribeTopic("Control_IN_CONFIGURE", listener);
    }
    
    /**
     * Needs a started SDK and an existing facade; it calls stop() on the facade and reports
     * success right away, without waiting for anything to reload.
     */
    public void refreshDeviceList(ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("refreshDeviceList : sdk is not start,please start first!");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        DeviceSdkFacade user = deviceSdk;
        if (null == user) {
            uSDKLogger.e("refreshDeviceList : user is null!");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }
        user.stop();
        CallbackCaller.success(callback, null);
    }
    
    /**
     * Must not be called on the main thread, which is rejected with
     * ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD. Errors found here are posted to the UI
     * thread, while the final result arrives on whatever thread requestDeviceTokenList calls back
     * on.
     */
    public void getAuthDeviceList(final IuSDKResultCallback<ArrayList<uSDKDevice>> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("sdk is not start,please start first!");
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("tryDisconnectToGateway error, this thread is UI Thread!");
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD);
                }
            });
            return;
        }
        String token = SDKRuntime.getInstance().getToken();
        Context context = SDKRuntime.getInstance().getContext();
        // An empty runtime token means no user session exists yet, so no request is sent.
        if (TextUtils.isEmpty(token)) {
            UIPoster.getInstance().post(() -> {
                if (callback != null)
                    callback.onFail(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            });
        } else {
            DeviceNetQualityManager.getInstance().requestDeviceTokenList(context, token, (i, deviceTokenInfoList) -> {
                if (i.equals(ErrorConst.RET_USDK_OK)) {
                    ArrayList<uSDKDevice> deviceList = new ArrayList<>();
                    uSDKDevice device;
                    // Ids missing from the registry come back as new uSDKDevice objects that are
                    // not added to the registry here, so getDevice will not return them
                    // afterwards.
                    for (DeviceTokenInfo tokenInfo : deviceTokenInfoList) {
                        String deviceId = tokenInfo.getDeviceId();
                        device = getDevice(deviceId);
                        if (device != null) {
                            deviceList.add(device);
                        } else {
                            uSDKLogger.i("new uSDKDevice()");
                            device = new uSDKDevice(deviceId);
                            deviceList.add(device);
                        }
                    }
                    callback.onSuccess(deviceList);
                } else {
                    callback.onFail(uSDKErrorConst.getErrorConst(i));
                }
            });
        }
    }

    /**
     * Falls back to UNCONNECTED both when no facade exists and when the facade reports a null
     * gateway state.
     */
    public final ConnectState getCloudConnectState() {
        ConnectState state = ConnectState.UNCONNECTED;
        DeviceSdkFacade user = deviceSdk;
        if (null != user) {
            state = user.getDeviceGateway();
            if (null == state) {
                state = ConnectState.UNCONNECTED;
            }
        }
        return state;
    }

    /**
     * Maps by enum name, so the two state types must keep matching constant names.
     */
    public uSDKCloudConnectionState getCloudConnectionState() {
        return uSDKCloudConnectionState.getInstance(getCloudConnectState().name());
    }

    /**
     * Applies the given user info, or the stored userInfo when null, to the cloud session. With no
     * info at all the session is cleared and the facade token, if a facade exists, is set to null.
     * Otherwise the outcome depends on the runtime token: none yet, a different one, or the same
     * one with or without a facade.
     */
    public final synchronized uSDKError applyUserInfo(uSDKUserInfo info) {
        if (info == null) {
            info = userInfo;
        }
        SDKRuntime runtime = SDKRuntime.getInstance();
        String uif_token;
        String old_token;
        if (info == null) {
            clearSession();
            // clearSession(false) keeps deviceSdk, so the facade survives and only its token is
            // cleared.
            uSDKError error = deviceSdk == null ? ErrorConst.RET_USDK_OK.toError() : setUserTokenInternal(null);
            uSDKLogger.d("setUserInfo: with null uif, so set token null %s", error);
            return error;
        } else {
            uif_token = info.getUserToken();
            old_token = runtime.getToken();
            // Identify is copied into SDKRuntime before any token branch, so it is updated even
            // when the token itself is unchanged.
            SDKRuntime.getInstance().setIdentify(info.getIdentify());
            // First login: with no facade yet setUserTokenInternal returns ERR_USDK_INVALID_PARAM,
            // yet applyUserToken still stores the token. Trace through scheduleCloudConnect: run 1
            // returns that error and retries 5 s later; run 2 finds equal tokens and no facade, so
            // createCloudUser builds it.
            if (StringUtil.isBlank(old_token)) {
                uSDKError error = setUserTokenInternal(uif_token);
                applyUserToken(info.getUserID(), uif_token);
                DeviceListCacheManager.init();
                uSDKLogger.d("setUserInfo: old token not exist, set token, result = %s", error);
                return error;
            } else if (!StringUtil.equals(old_token, uif_token)) {
                clearSession();
                setUserTokenInternal(null);
                uSDKError error = setUserTokenInternal(uif_token);
                applyUserToken(info.getUserID(), uif_token);
                DeviceListCacheManager.init();
                LocalControlService.getInstance().updateUserToken(uif_token);
                uSDKLogger.d("setUserInfo: old and new token are not equals, set token, result = %s", error);
                return error;
            } else if (deviceSdk == null) {
                return createCloudUser(info.getUserID(), uif_token);
            } else {
                uSDKLogger.d("setUserInfo: old token and new token equals, so return ok!");
                return ErrorConst.RET_USDK_OK.toError();
            }
        }
    }

    @Deprecated
    public void initUserGateWayDomain(String domain, int port) {}

    /**
     * Builds a facade with a null id and an empty token and logs the result; when a facade already
     * exists this only logs RET_USDK_OK.
     */
    public void logCreateUser() {
        uSDKLogger.d("Cloud: createUser %s", createCloudUser(null, ""));
    }

    /**
     * Takes domain and port from SDKRuntime and records a login in NetSituationTrace before
     * delegating, even when a facade already exists.
     */
    public final uSDKError createCloudUser(String deviceId, String token) {
        String ugwDomain = SDKRuntime.getInstance().getUGwDomain();
        int ugwPort = SDKRuntime.getInstance().getUGwPort();
        NetSituationTrace.getSingleInstance().userLogin(ugwDomain);
        return createCloudUser(deviceId, token, ugwDomain, ugwPort);
    }

    /**
     * Returns OK without touching the runtime when a facade exists. Otherwise token and user id
     * are written to SDKRuntime before DeviceSdkFacade.create, and any exception from create or
     * initCloudListener restores the previous values and returns ERR_USDK_INVALID_PARAM.
     */
    public final synchronized uSDKError createCloudUser(String deviceId, String token, String domain, int port) {
        if (deviceSdk != null) {
            return uSDKError.RET_USDK_OK;
        } else {
            String oldToken = SDKRuntime.getInstance().getToken();
            String oldDId = SDKRuntime.getInstance().getUserId();

            try {
                SDKRuntime.getInstance().setToken(token);
                SDKRuntime.getInstance().setUserId(deviceId);
                deviceSdk = DeviceSdkFacade.create(SDKRuntime.getInstance().getRootCa(), token, domain, port);
                this.initCloudListener();
            } catch (Exception e) {
                uSDKLogger.e("Cloud: createUser exception -> %s", e);
                SDKRuntime.getInstance().setToken(oldToken);
                SDKRuntime.getInstance().setUserId(oldDId);
                return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            }

            return uSDKError.RET_USDK_OK;
        }
    }

    /**
     * Runs applyCurrentUserInfo on the SerialExecutor. Success starts the HRDP service one second
     * later; failure notifies uSDKManager and schedules this method again in 5 s. There is no
     * retry counter, so it repeats every 5 s for as long as the stored info fails to apply.
     */
    public final void scheduleCloudConnect() {
        SerialExecutor.getInstance().dispatchToThread(() -> {
            uSDKError error = applyCurrentUserInfo();
            FunctionTrace.sendFunctionTrace(userInfo, "" + error.getCode(), SDKRuntime.getInstance().getToken());
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                uSDKAsyncTask.execute(this::startHrdpService, 1L, TimeUnit.SECONDS);
            } else {
                uSDKManager.getSingleInstance().notifyUserInfoFailed();
                uSDKLogger.w("cloudConnectOrDisconnect return %s so try again 5 seconds later", error);
                uSDKAsyncTask.execute(this::scheduleCloudConnect, 5L, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * Passing null makes applyUserInfo read the userInfo field at the moment it runs.
     */
    public final uSDKError applyCurrentUserInfo() {
        return applyUserInfo((uSDKUserInfo)null);
    }

    /**
     * Idempotent; start is skipped while the service is already running. The devices the cloud
     * reported before the start are named to the module then.
     */
    public final void startHrdpService() {
        if (HrdpNativeService.getInstance().isStarted()) {
            return;
        }
        uSDKLogger.d("%s HrdpNativeService start call", "HRDP");
        HrdpNativeService.getInstance().start();
        // Only bound devices among the registry's online devices are handed to refreshHrdpDevice.
        for (uSDKDevice dev : deviceRegistry.getOnlineDevices()) {
            if (dev.isBound()) {
                refreshHrdpDevice(dev, dev.getDeviceId());
            }
        }
    }

    /**
     * Asks the HRDP module to refresh a device only while the service runs and the device has no
     * NET_LOCAL_HRDP link yet. Devices on a BLE mesh channel also pass their mesh net id address;
     * all others pass null.
     */
    public final void refreshHrdpDevice(uSDKDevice dev, String deviceId) {
        if (HrdpNativeService.getInstance().isStarted() && dev.getDeviceByNetType(uSDKDeviceNetTypeConst.NET_LOCAL_HRDP) == null) {
            String netIdAddr = null;
            if (DeviceChannel.isBleMesh(dev.getChannel())
                    && dev.getDeviceInfo2() != null && dev.getDeviceInfo2().getBleMeshInfo() != null) {
                netIdAddr = dev.getDeviceInfo2().getBleMeshInfo().getNetIdAddr();
            }
            HrdpNativeService.getInstance().refreshDevice(deviceId, netIdAddr);
        }
    }

    /**
     * Stops the config scan and the search ACK receiver, then fails any pending smart-link run
     * with ERR_USDK_CONFIG_BE_CANCELED, which also frees configInProgress and smartLinkActuator;
     * the caller gets RET_USDK_OK in both branches.
     */
    public void stopSmartLinkConfig(IuSDKCallback callback) {
        releaseConfigAndSearch();
        CallBackActuator<DeviceWrapper> actuator = smartLinkActuator;
        if (null == actuator) {
            this.postCallback(callback, uSDKErrorConst.RET_USDK_OK);
        } else {
            actuator.onFailure(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError());
            this.postCallback(callback, uSDKErrorConst.RET_USDK_OK);
        }

    }

    /**
     * Posts to the UI thread; a null callback or a null error value means nothing is posted.
     */
    public final void postCallback(final IuSDKCallback callback, final uSDKErrorConst errorConst) {
        if (null != callback && null != errorConst) {
            UIPoster.getInstance().post(() -> {
                callback.onCallback(errorConst);
            });
        }

    }

    /**
     * A null result is dropped as well, so callbacks never get onSuccess(null) through this
     * helper.
     */
    public final <T> void postSuccess(final IuSDKResultCallback<T> callback, final T result) {
        if (callback != null && result != null) {
            UIPoster.getInstance().post(new Runnable() {
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }

    }

    /**
     * Failure counterpart of postSuccess: posts onFail to the UI thread, and drops the call when
     * callback or error is null.
     */
    public final void postFailure(final IuSDKResultCallback callback, final uSDKErrorConst errorConst) {
        if (callback != null && errorConst != null) {
            UIPoster.getInstance().post(() -> {
                callback.onFail(errorConst);
            });
        }
    }

    /**
     * stop() runs under the manager's monitor so it cannot overlap the creation block in
     * createMeshHandler; the field is cleared afterwards, outside the lock.
     */
    public final void releaseMeshHandler() {
        BindInfoBase handler = meshHandler;
        if (handler != null) {
            synchronized (this) {
                handler.stop();
            }
            uSDKLogger.d("releaseMeshHandler set mBleMeshHandler to null!");
            meshHandler = null;
        }
    }

    /**
     * Returns null after clearSession or before the first applyUserToken; the log line only marks
     * that case.
     */
    public BindInfoBase getMeshHandler() {
        if (meshHandler == null) {
            uSDKLogger.d("getBleMeshHandler: %s", meshHandler);
        }

        return meshHandler;
    }

    /**
     * Double-checked creation under the manager's monitor keeps a single handler; an existing
     * handler is reused and restarted, since setStopped(false) and start() run on every call.
     */
    public final void createMeshHandler() {
        BindInfoBase handler = meshHandler;
        if (handler == null) {
            synchronized (this) {
                handler = meshHandler;
                if (handler == null) {
                    handler = new BindInfoBase();
                    uSDKLogger.d("createMeshHandler set mBleMeshHandler to new one!");
                    meshHandler = handler;
                }
            }
        }
        handler.setStopped(false);
        handler.start();
    }

    /**
     * Returns null when no mesh handler exists.
     */
    public MeshNetInfo getMeshNetInfo() {
        BindInfoBase handler = this.getMeshHandler();
        return handler == null ? null : handler.getNetInfo();
    }

    /**
     * Needs a mesh handler, which applyUserToken creates; without one only a warning is logged and
     * the callback is not called.
     */
    public void checkAndStartMeshNet(ICallback<Void> callback, int timeout) {
        BindInfoBase handler = meshHandler;
        if (handler == null) {
            uSDKLogger.w("uSDKDevManager: meshHandler is null!");
        } else {
            handler.requestAuth(callback, timeout);
        }
    }

    /**
     * Calls unsubscribe with a null callback on the handler; this runs after each token apply and
     * whenever the cloud reports CONNECTED.
     */
    public final void clearMeshCallback() {
        BindInfoBase handler = meshHandler;
        if (handler != null) {
            handler.unsubscribe((ICallback)null);
        }

    }

    /**
     * Stops the config scan in DeviceConfigManager and unregisters the search ACK receiver;
     * stopSmartLinkConfig calls it first.
     */
    public final void releaseConfigAndSearch() {
        DeviceConfigManager.getInstance().stopScan();
        SearchManager.getInstance().unregisterACKReceiver();
    }

    /**
     * Sets configCancelled first, so a waitConfigDevice loop ends on its next pass, even when the
     * SDK turns out to be unstarted. It then waits up to 5200 ms for DeviceConfigManager to stop
     * the no-password config, with ERR_USDK_TIMEOUT as the fallback result.
     */
    public final uSDKErrorConst tryConnectCloud() {
        this.setCancelled(true);
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else {
            LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
            return actuator.run(() -> {
                DeviceConfigManager.getInstance().stopNoPasswordConfig((errorConst) -> {
                    actuator.setResult(uSDKErrorConst.getErrorConst(errorConst));
                });
            }, uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
        }
    }

    @Deprecated
    public final synchronized uSDKErrorConst tryDisconnectToGateway() {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("sdk is not start,please start first!");
            return uSDKErrorConst.ERR_USDK_UNSTARTED;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("tryDisconnectToGateway error, this thread is UI Thread!");
            return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            DeviceSdkFacade user = deviceSdk;
            if (user == null) {
                uSDKLogger.i("try stop user but CloudUser is null so return");
                for (uSDKDevice dev : this.getDeviceList()) {
                    dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_MESH);
                    dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                }
                SDKRuntime.getInstance().setToken(null);
                return uSDKErrorConst.RET_USDK_OK;
            } else {
                NetSituationTrace.getSingleInstance().userLogout();
                LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
                actuator.run(() -> user.getCloudControlService().userStop((errorConst) -> {
                    if (ErrorConst.RET_USDK_OK != errorConst || deviceSdk == null)
                        uSDKLogger.e("cloudUser stop fail!! error = " + String.valueOf(errorConst));
                    actuator.setResult(uSDKErrorConst.getErrorConst(errorConst));
                }), uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
                return actuator.run(() -> user.getCloudControlService().userDelete((errorConst) -> {
                    // The actuator still holds the userStop result here; if that step timed out,
                    // the delete callback leaves links, token and facade as they are.
                    if (actuator.getResult() != null && actuator.getResult() == uSDKErrorConst.ERR_USDK_TIMEOUT)
                        return;
                    for (uSDKDevice dev : this.getDeviceList()) {
                        dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_MESH);
                        dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                    }
                    // Only after a completed delete are the mesh and remote links dropped, the
                    // runtime token cleared and deviceSdk set to null.
                    SDKRuntime.getInstance().setToken(null);
                    deviceSdk = null;
                    actuator.setResult(uSDKErrorConst.getErrorConst(errorConst));
                }), uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
            }
        }
    }

    /**
     * Installs the cloud event callbacks on the current facade; createCloudUser calls it right
     * after building the facade, and without a facade it does nothing.
     */
    public final void initCloudListener() {
        DeviceSdkFacade user = deviceSdk;
        if (null == user) {
            return;
        }
        user.setEventListener(new DeviceEventListener() {
            @Override
            public void onDeviceBound(String userId, String deviceId, String uplusId, String productId, String tmpId, String alias) {
                uSDKDevice dev = null;
                // With a tmp id the registry's createDevice is asked directly; without one an
                // existing device is looked up by id and updated, with createDevice as the
                // fallback when none is found.
                if (TextUtils.isEmpty(tmpId)) {
                    dev = deviceRegistry.getDevice(deviceId);
                }
                if (dev == null) {
                    dev = deviceRegistry.createDevice(deviceId, tmpId, "", uplusId);
                } else {
                    deviceRegistry.updateDevice(dev, deviceId, tmpId, "");
                }
                // Alias and product id from the bind event are written into the device info before
                // the NET_REMOTE channel is added.
                dev.getUHomeDeviceInfo().getDeviceInfo().setName(alias);
                dev.getUHomeDeviceInfo().getDeviceInfo().setPid(productId);
                com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = newBaseInfoWithTmp(deviceId, uplusId, tmpId);
                deviceRegistry.addDevice(dev, info, uSDKDeviceNetTypeConst.NET_REMOTE);
                BusinessNotifier.getInstance().notifyDevBinded(userId, deviceId);
                refreshLocalDevice(deviceId);
                // When unbind-found reporting is enabled, a newly bound device is taken off
                // UnbindDeviceSearcher's list.
                if (BleSearcher.getInstance().getUnbindFoundEnabled().get()) {
                    UnbindDeviceSearcher.getInstance().removeDevice(dev.getUHomeDeviceInfo());
                }
            }

            @Override
            public void onDeviceDeleted(String userId) {
                for (uSDKDevice dev : deviceRegistry.getDevices()) {
                    if (dev == null) {
                        return;
                    }
                    // Registry devices are told disconnectOnInvalidToken before the session
                    // exception is reported for the user.
                    dev.disconnectOnInvalidToken();
                }
                BusinessNotifier.getInstance().notifySessionException(userId);
            }

            @Override
            public void notifyDevicesLoadComplete(List<String> ids) {
                BusinessNotifier.getInstance().notifyDevicesLoadComplete(ids);
            }

            @Override
            public void onDeviceProperty(String userId, String deviceId) {
                uSDKDevice dev = getDevice(deviceId);
                if (dev == null) {
                    uSDKLogger.e("unbind can not find device<%s>", deviceId);
                    return;
                }
                dev.setKeepConnection(false);
                BusinessNotifier.getInstance().notifyDevUnbinded(userId, deviceId);
                refreshLocalDevice(deviceId);
                UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.getInfoById("", deviceId, "");
                uSDKLogger.d("onDeviceUnBind %s %s", deviceId, uHomeDeviceInfo);
                if (null != uHomeDeviceInfo) {
                    DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
                    deviceInfo.getBleMeshInfo().setMyGroupDevId(null);
                    deviceInfo.getCloudInfo().setIsOnline(0);
                    int bleStatus = deviceInfo.getBleInfo().getBleStatus();
                    uSDKLogger.d("onDeviceUnBind %s %s %s", bleStatus, deviceId, uHomeDeviceInfo);
                    if (bleStatus == 1) {
                        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), uHomeDeviceInfo.getValidDevIdOrMac(), "list_dev", DeviceControlState.NONE.name(), uHomeDeviceInfo.getQCDeviceInfo().getControlState().name(), 2);
                        uHomeDeviceInfo.getQCDeviceInfo().setControlState(DeviceControlState.NONE).notifyInfoChanged();
                        DeviceSearchNotifier.getInstance().notifyControlState(uHomeDeviceInfo.getDeviceTmpId(), DeviceControlState.NONE);
                    }

                    if (deviceInfo.isVirtualGroup()) {
                        DeviceNotifyHelper.notifyLocalDelete(deviceId);
                    }

                    uSDKLogger.d("onDeviceUnBind<%s> ble<%s>, devFound<%s>, appName<%s-%s>", dev.getDeviceId(), dev.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE), BleSearcher.getInstance().getUnbindFoundEnabled().get(), deviceInfo.getName(), DeviceIdUtils.extractDeviceId(deviceInfo.getName()));
                    // A device that still has a BLE channel goes back into UnbindDeviceSearcher as
                    // an ADD while unbind-found reporting is enabled.
                    if (dev.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE) && BleSearcher.getInstance().getUnbindFoundEnabled().get()) {
                        UnbindDeviceSearcher.getInstance().handleDeviceFound(uHomeDeviceInfo, ChangeType.ADD);
                    }
                }
            }

            @Override
            public void onDeviceRemoved(String userId) {
                BusinessNotifier.getInstance().notifyBusinessMessage(userId);
            }

            @Override
            public void onDeviceStateChanged(ConnectState state, int p1) {
                BusinessNotifier.getInstance().notifyCloudState(uSDKCloudConnectionState.getInstance(state.name()));
                traceCloudState(Trace.createDITrace(), state, String.valueOf(p1));
                if (state == ConnectState.CONNECTED) {
                    clearMeshCallback();
                }
                for (uSDKDevice device : getDeviceList()) {
                    device.tryGetCloudDeviceState();
                }
            }

            @Override
            public void onDeviceInfoChanged(String deviceId, int onlineStatus, String uplusId, int stateCode, String deviceTmpId, int offlineReason) {
                uSDKDevice dev = null;
                if (TextUtils.isEmpty(deviceTmpId)) {
                    dev = deviceRegistry.getDevice(deviceId);
                }
                if (dev == null) {
                    dev = deviceRegistry.createDevice(deviceId, deviceTmpId, "", uplusId);
                } else {
                    deviceRegistry.updateDevice(dev, deviceId, deviceTmpId, "");
                }

                uSDKDeviceNetTypeConst ntc = uSDKDeviceNetTypeConst.NET_REMOTE;
                // Read before addDevice, so it tells whether the device had no NET_REMOTE link
                // before this event.
                boolean isFirstBind = dev.getDeviceByNetType(ntc) == null;
                // The tmp id is passed to SoftApSearch as a cloud device add.
                SoftApSearch.getSharedInstance().handleCloudDeviceAdd(deviceTmpId);
                com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = newBaseInfoWithTmp(deviceId, uplusId, deviceTmpId);
                info.setOfflineCode(offlineReason);
                deviceRegistry.addDevice(dev, info, ntc);

                // A synthetic event (type 1, online 0, built from stateCode and 34) is fed to the
                // device when the cloud reports it offline, either on its first NET_REMOTE
                // registration or when the stored cloud online flag differs. Example: stored flag
                // 1, onlineStatus 0 → event sent; stored 0, onlineStatus 0 on a known device →
                // none.
                if ((isFirstBind || dev.getUHomeDeviceInfo().getDeviceInfo().getCloudInfo().getIsOnline() != onlineStatus)
                        && onlineStatus == 0) {
                    DeviceBleEvent bleEvent = new DeviceBleEvent(stateCode, 34);
                    bleEvent.setDevId(dev.getDeviceId());
                    bleEvent.setType(1);
                    bleEvent.setCreateTime(System.currentTimeMillis());
                    bleEvent.setOnline(onlineStatus);
                    dev.handleBleEvent(bleEvent);
                }

                // The online status is set only after the check above has read the old flag, and
                // addDevice runs a second time to pass it on.
                info.setOnline3(onlineStatus);
                deviceRegistry.addDevice(dev, info, ntc);

                // Listeners get onCloudDeviceAdd on every info change, not only on the first
                // registration.
                for (IuSDKCloudDeviceListener listener : cloudDeviceListeners) {
                    if (listener != null) {
                        listener.onCloudDeviceAdd(dev);
                    }
                }
                // refreshHrdpDevice skips devices that already have a NET_LOCAL_HRDP link.
                refreshHrdpDevice(dev, deviceId);
            }

            // Forwards a mesh node to the mesh handler when one exists; otherwise the node is
            // dropped.
            public final void notifyMeshNode(MeshDeviceNode meshNode) {
                BindInfoBase handler = meshHandler;
                if (handler != null) {
                    handler.addDevice(meshNode, null);
                }
            }

            @Override
            public void onDevicePresence(String deviceId, int elementAddr, boolean bleFlag, String uplusId) {
                notifyMeshNode(new MeshDeviceNode(elementAddr, (byte[])null, 1));
                com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = newBaseInfo(deviceId, uplusId);
                info.setMeshElementAddress(elementAddr);
                uSDKDevice virtual = deviceRegistry.createDevice(deviceId, "", "", uplusId);
                if(!bleFlag) {
                    deviceRegistry.addDevice(virtual, info, uSDKDeviceNetTypeConst.NET_MESH);
                }
                String mac = "";
                String tmpId = "";
                UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.getInfoByDeviceId(deviceId);
                if (null != uHomeDeviceInfo) {
                    tmpId = uHomeDeviceInfo.getDeviceTmpId();
                    mac = uHomeDeviceInfo.getMac();
                }

                DeviceInfo deviceInfo = uHomeDeviceInfo != null ? uHomeDeviceInfo.getDeviceInfo() : null;
                uSDKLogger.d("notifyMeshDeviceAdd device\uff1a%s", deviceInfo);
                if (isBleMeshGroup(deviceInfo)) {
                    return;
                }

                if (isBleMeshNoWifi(deviceInfo)) {
                    com.galdarix.uhome.usdk.api.DeviceBaseInfo2 bleInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, uplusId, null, tmpId);
                    bleInfo.setVirtual(true);
                    uSDKLogger.d("notifyMeshDeviceAdd<%s> add device virtual BLE control channel", deviceId);
                    uSDKDevice device = deviceRegistry.createDevice(deviceId, tmpId, mac, uplusId);
                    deviceRegistry.addDevice(device, bleInfo, uSDKDeviceNetTypeConst.NET_BLE);
                }

            }

            @Override
            public void onDeviceAttribute(String deviceId, int onlineFlag, int offLineFlag) {
                uSDKDevice dev = getDevice(deviceId);
                if (dev == null) {
                    uSDKLogger.e("notifyCloudDeviceDel can not find device<%s>", deviceId);
                    return;
                }

                UHomeDeviceInfo uHomeDeviceInfo = uHomeDeviceManager.getInfoById("", deviceId, "");
                if (null != uHomeDeviceInfo && uHomeDeviceInfo.getDeviceInfo().isVirtualGroup()) {
                    DeviceNotifyHelper.notifyLocalDelete(deviceId);
                }

                dev.sendUnbindNotify((SimpleCallback)(error) -> {
                    dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                    dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_MESH);
                    dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_LOCAL_HRDP);
                    if (null != uHomeDeviceInfo && isBleMeshNoWifi(uHomeDeviceInfo.getDeviceInfo())) {
                        uSDKLogger.d("notifyCloudDeviceDel<%s> remove mesh device virtual BLE control channel, isBound(%b)", deviceId, dev.isBound());
                        dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_BLE);
                    }
                });

                for (IuSDKCloudDeviceListener listener : cloudDeviceListeners) {
                    if (listener != null) {
                        listener.onCloudDeviceRemove(dev);
                    }
                }

                uSDKLogger.d("notifyCloudDeviceDel<%s> ble<%s>, devFound<%s>, appName<%s-%s>", dev.getDeviceId(), dev.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE), BleSearcher.getInstance().getUnbindFoundEnabled().get(), dev.getDeviceInfo2().getName(), DeviceIdUtils.extractDeviceId(dev.getDeviceInfo2().getName()));
                // Same unbind-found re-add as in the unbind callback, keyed on the device still
                // having a BLE channel.
                if (dev.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE) && BleSearcher.getInstance().getUnbindFoundEnabled().get()) {
                    UnbindDeviceSearcher.getInstance().handleDeviceFound(uHomeDeviceInfo, ChangeType.ADD);
                }

            }
        });
    }

    /**
     * Adds a "cloudstatuschange" node to the given trace; a null trace records nothing. The state
     * becomes a number: CONNECTED 2, CONNECTING 1, CONNECT_FAILED 3, UNCONNECTED or anything else
     * 0.
     */
    public final void traceCloudState(Trace dsi, ConnectState state, String status) {
        if (dsi != null) {
            int s;
            switch(state) {
                case CONNECTED:
                    s = 2;
                    break;
                case CONNECTING:
                    s = 1;
                    break;
                case CONNECT_FAILED:
                    s = 3;
                    break;
                case UNCONNECTED:
                default:
                    s = 0;
                    break;
            }

            // The raw status string is both the node's fourth field and CAECLDST in the ipm JSON,
            // next to the client state description and a 1 or 0 foreground flag.
            DITraceNode ditn = new DITraceNode("common", "cloudstatuschange", "", status, VersionManager.getInstance().getSDKVersion());
            Map<String, Object> ipm = new HashMap<>(3);
            ipm.put("CAECLDST", status);
            ipm.put("ClientCLDST", state.getDescription());
            ipm.put("IsFGD", AppMonitor.getSingleInstance().isForeground() ? 1 : 0);
            ditn.add("ipm", JSON.toJSONString(ipm));
            ditn.add("sys", TraceNodeSystem.USDK.name());
            ditn.add("aId", SDKRuntime.getInstance().getAppId());
            ditn.add("uId", SDKRuntime.getInstance().getUserId());
            ditn.add("ver", VersionManager.getInstance().getSDKVersion());
            ditn.add("ts", String.valueOf(System.currentTimeMillis()));
            ditn.add("tk", SDKRuntime.getInstance().getToken());
            Map<String, Object> vm = new HashMap<>(2);
            vm.put("uuid", SDKRuntime.getInstance().getUUID());
            vm.put("status", s);
            ditn.add("args", JSON.toJSONString(vm));
            dsi.addDITraceNode(ditn);
        }
    }

    /**
     * Hands the id list and callback straight to OtaUpgradeChecker's batch query.
     */
    public void getBatchDeviceFOTAStatus(List<String> deviceIdList, ICallback<String> callback) {
        OtaUpgradeChecker.batchQueryUpgradeStatus(deviceIdList, callback);
    }

    /**
     * Only devices whose current net type is NET_LOCAL run checkModuleOta; unknown ids and other
     * net types are ignored.
     */
    public final void refreshLocalDevice(String deviceId) {
        uSDKDevice dev = getDevice(deviceId);
        if (dev == null) {
            return;
        }

        if (dev.getNetType() != uSDKDeviceNetTypeConst.NET_LOCAL) {
            return;
        }

        dev.checkModuleOta();
    }

    public ArrayList<uSDKDevice> getDeviceList() {
        return this.deviceRegistry.getDevices();
    }
    
    public void startBleSearch(ICallback<Void> callback) {
        if (uSDKManager.getSingleInstance().isStarted()) {
            SearchManager.getInstance().startBleControlSearch(callback);
        } else {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
        }
    }
    
    /**
     * Search counts as paused while the control search is not running.
     */
    public boolean isSearchPaused() {
        return !SearchManager.getInstance().isControlSearchEnable();
    }

    public void stopBleSearch(ICallback<Void> callback) {
        if (uSDKManager.getSingleInstance().isStarted()) {
            SearchManager.getInstance().stopBleControlSearch(callback);
        } else {
            CallbackCaller.failure(callback, uSDKErrorConst.ERR_USDK_UNSTARTED.toError());
        }
    }
    
    /**
     * Wraps the single type in a list and filters the full device list by it.
     */
    public ArrayList<uSDKDevice> getDeviceList(uSDKDeviceTypeConst deviceType) {
        ArrayList<uSDKDeviceTypeConst> types = new ArrayList<>(1);
        types.add(deviceType);
        return MacAddressUtil.filterDevicesByType(getDeviceList(), types);
    }

    /**
     * The trace starts on the calling thread, with an empty id for a null device; the timeout
     * check and the blocking bind run in the background task, and the result trace and callback
     * follow in onPostExecute.
     */
    public void bindDevice(final uSDKDevice device, final  String configToken,
            final int timeout,  final TraceNode pNode, final IuSDKCallback callback) {
        TraceNode tn = TraceFactory.getSingleInstance().bindDeviceV2SR(
                device != null ? device.getDeviceId() : "", configToken, timeout, pNode);
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {
            
            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                // Accepted timeout is 20 to 120 seconds inclusive; 15 or 121 returns
                // ERR_USDK_INVALID_PARAM without contacting the cloud.
                if (timeout < 20 || timeout > 120) {
                    uSDKLogger.e("CFG&BD", "BD2CLD", "timeout is invalid");
                    return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                }
                return bindDeviceToGateway(device, configToken, timeout, tn);
            }
            
            @Override
            public void onPostExecute(uSDKErrorConst result) {
                TraceFactory.getSingleInstance().bindDeviceV2SS(result.getErrorId(), device != null ? device.getDeviceId() : "", tn);
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice result<%s>", result);
                if (null != callback) {
                    callback.onCallback(result);
                }
            }
        }.execute();
    }
    
    /**
     * Releases and resets the facade, then clearSession(true) drops the device links, runtime
     * token and user id, userInfo, deviceSdk and the mesh handler.
     */
    public synchronized void stopUser() {
        DeviceSdkFacade user = deviceSdk;
        if (user == null) {
            uSDKLogger.w("Cloud: stopUser already stopped!");
            return;
        }
        user.release();
        user.reset();
        clearSession(true);
        NetSituationTrace.getSingleInstance().userLogout();        
    }

    public final void clearSession() {
        clearSession(false);
    }

    /**
     * Detaches the mesh, remote and HRDP links of every registered device and clears the runtime
     * token and user id; only with resetUserInfo are userInfo and deviceSdk set to null. The mesh
     * handler is released in both cases.
     */
    public final void clearSession(boolean resetUserInfo) {
        for (uSDKDevice dev : this.getDeviceList()) {
            dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_MESH);
            dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
            dev.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_LOCAL_HRDP);
        }
        SDKRuntime.getInstance().setToken(null);
        SDKRuntime.getInstance().setUserId(null);
        if (resetUserInfo) {
            userInfo = null;
            deviceSdk = null;
        }
        releaseMeshHandler();
    }
    
    /**
     * An equal value, ignoring case, keeps the stored spelling. Example: stored "Ab", new "ab" →
     * "Ab" stays and is passed to the handler. A different value, null included, replaces it; the
     * handler only receives non-empty values.
     */
    public void setFamilyId(String familyId) {
        String temp = this.familyId;
        
        if (TextUtils.isEmpty(temp) || !temp.equalsIgnoreCase(familyId)) {
            uSDKLogger.d("mFamilyId set to: %s", familyId);
            this.familyId = familyId;
        } else {
            familyId = temp;
        }
        
        if(!TextUtils.isEmpty(familyId)){
            
            if(this.getMeshHandler() != null){
                this.getMeshHandler().setFamilyId(familyId);
            }
        }       
    }
    
    public String getFamilyId() {
        return familyId;
    }
    
    /**
     * Starts a smart-link config. Every outcome, input errors included, goes through one
     * CallBackActuator whose callbacks trace the result and report either the found device or an
     * error mapped through its code.
     */
    public void configDeviceBySmartLink(String ssid, String password,
            final String deviceId, boolean depreciated,
            ArrayList<String> uplusIDList, int timeout,
            final TraceNode pNode, final IuSDKSmartLinkCallback callback) {
        
        final TraceNode tn = TraceFactory.getSingleInstance()
                .configDeviceBySmartLinkSR(ssid, deviceId, depreciated, uplusIDList, timeout, pNode);
        
        CallBackActuator<DeviceWrapper> actuator = new CallBackActuator<>(new ICallback<DeviceWrapper>() {
            
            @Override
            public void onSuccess(DeviceWrapper result) {
                configInProgress.set(false);
                smartLinkActuator = null;
                TraceFactory.getSingleInstance()
                        .configDeviceBySmartLinkSS(uSDKErrorConst.RET_USDK_OK.getErrorId(), result.getDevice().getDeviceId(),
                                result.getDevice().getSecurityVersion(), tn);
                if (null != callback) {
                    callback.onSmartLinkCallback(result.getDevice(), uSDKErrorConst.RET_USDK_OK);
                }
            }
            
            @Override
            public void onFailure(uSDKError error) {
                // An in-progress rejection must not free the guard or the stored actuator, because
                // both belong to the run that is still going.
                if (!error.sameAs(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS)) {
                    configInProgress.set(false);
                    smartLinkActuator = null;
                }
                TraceFactory.getSingleInstance()
                        .configDeviceBySmartLinkSS(error.getCode(), null, -1, tn);
                if (null != callback) {
                    callback.onSmartLinkCallback(null, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
                
            }
        });

        // Claims the single smart-link slot; a second caller is rejected through its own actuator
        // while the first run continues.
        if (!this.configInProgress.compareAndSet(false, true)) {
            actuator.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
        } else {
            // Stored before validation so stopSmartLinkConfig can fail it; a validation failure
            // goes through onFailure, which frees the slot again.
            this.smartLinkActuator = actuator;
            if (!uSDKManager.getSingleInstance().isStarted()) {
                actuator.onFailure(ErrorConst.ERR_USDK_UNSTARTED.toError());
            } else if (timeout < 30 || timeout > 120) {
                uSDKLogger.e("CFG&BD", "SMLK", "illegal parameter timeout :" + timeout);
                actuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            } else if (!TextUtils.isEmpty(password)
                    && (password.length() > 64 || password.length() < 8)) {
                uSDKLogger.e("CFG&BD", "BD-INF",
                        "illegal parameter password length : " + password.length());
                actuator.onFailure(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError());
            } else if (!SDKUtils.isAvailableSSID(ssid)) {
                uSDKLogger.e("CFG&BD", "BD-INF",
                        "illegal parameter ssid : " + ssid);
                actuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            } else {
                if (!ListUtil.isNullOrBlank(uplusIDList)) {
                    ArrayList<String> list = new ArrayList<>(uplusIDList);

                    for (String id : list) {
                        // Each non-empty uplus id must be exactly 32 or 64 characters; the loop
                        // runs over a copy of the caller's list.
                        if (!TextUtils.isEmpty(id) && id.length() != 32 && id.length() != 64) {
                            actuator.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                            return;
                        }
                    }
                }
                SmartLinkBinder smartLinkBind = new SmartLinkBinder(((SmartLinkBindInfo.Builder) ((SmartLinkBindInfo.Builder) new SmartLinkBindInfo.Builder()
                        .routerInfo(ssid, password)
                        .deviceId(deviceId)
                        .uplusIds(uplusIDList)
                        .timeout(timeout))
                        .csNode(pNode))
                        .security(depreciated)
                        .build());
                // Bind-code mode is switched off and the trace node attached before config starts.
                smartLinkBind.setBindCodeMode(false);
                smartLinkBind.setSRNode(tn);
                smartLinkBind.config(new BindCallbackAdapter<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper deviceWrapper) {
                        actuator.onSuccess(deviceWrapper);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        actuator.onFailure(error);
                    }
                });
            }
        }
    }
    
    /**
     * Blocking bind of a device to the user's cloud account. An entry in the cancel flags marks a
     * bind in progress: it is created here and removed after the bind steps, whatever their
     * result.
     */
    public final uSDKErrorConst bindDeviceToGateway(uSDKDevice device, String configToken,int timeout, TraceNode pNode) {
        if (device == null) {
            uSDKLogger.e("CFG&BD", "BD2CLD", "device is null");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
        // Early check without the lock; it is repeated under the monitor below so two callers
        // cannot both create the entry, and cancelBinding uses the same monitor.
        if (DeviceBindingManager.getInstance().getCancelFlags().get(device.getDeviceId()) != null) {
            uSDKLogger.e("CFG&BD", "BD2CLD", "bind device cancelled");
            return uSDKErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING;
        }
        
        String token = SDKRuntime.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            uSDKLogger.e("CFG&BD", "BD2CLD", "bind token is null");
            return uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
        }
        
        synchronized (this) {
            if (DeviceBindingManager.getInstance().getCancelFlags().get(device.getDeviceId()) != null) {
                uSDKLogger.e("CFG&BD", "BD2CLD", "bind device cancelled");
                return uSDKErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING;
            }
            DeviceBindingManager.getInstance().getCancelFlags().put(device.getDeviceId(), new AtomicBoolean(false));
        }
        // The deadline is fixed before getDeviceBindInfo runs, so the retry only gets the
        // remaining time. Example: timeout 60 and 12 s spent fetching bind info → retryBindDevice
        // has about 48 s left.
        final long timeoutAt = System.currentTimeMillis() + timeout * 1000L;
        CommonResult result = device.getDeviceBindInfo(token, timeout, pNode);
        if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            result.setError(DeviceBindingManager.getInstance().retryBindDevice(device.getDeviceId(),
                    configToken, (String) result.getData(), timeoutAt, (TraceNode) result.getExtra("node")));
        }
        DeviceBindingManager.getInstance().getCancelFlags().remove(device.getDeviceId());
        // The result is mapped through its numeric code into uSDKErrorConst.
        return uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(result.getError().getCode()));
    }
    
    /**
     * Accepts 20 to 120 s and blocks for up to timeout×1000 + 200 ms, e.g. 60 → 60200 ms,
     * returning ERR_USDK_TIMEOUT when neither callback has answered by then.
     */
    public final uSDKErrorConst unbindDeviceToGateway(uSDKDevice device, int timeout) {
        if (device == null) {
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (timeout < 20 || timeout > 120) {
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
        final uSDKErrorConst defaultResult = uSDKErrorConst.ERR_USDK_TIMEOUT;
        LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
        return actuator.run(() -> {
            DeviceBindingManager.getInstance().unbindDevice(device.getDeviceId(), timeout, SDKRuntime.getInstance().getToken(), new IuSDKResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    uSDKLogger.d("CFG&BD", "BD2CLD", "tryUnbindDevice onBindCallback  ok %s", message);
                    actuator.setResult(uSDKErrorConst.RET_USDK_OK);
                    uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice receiveUnbind msg");
                }

                @Override
                public void onFail(uSDKErrorConst error) {
                    uSDKLogger.d("CFG&BD", "BD2CLD", "tryUnbindDevice onBindCallback error %d", error.getErrorId());
                    actuator.setResult(error);
                }
            });
        }, defaultResult, timeout * 1000L + 200L);
    }

    /**
     * Runs cancelBinding in the background and reports its result in onPostExecute when a callback
     * is given.
     */
    public void stopBindDevice(uSDKDevice device, IuSDKCallback callback) {
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {
            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                return cancelBinding(device);
            }
            
            @Override
            public void onPostExecute(uSDKErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                }
            }
        }.execute();
    }
    
    /**
     * Only a device with an entry in the cancel flags can be cancelled; the entry is replaced by a
     * flag set to true. While any entry exists, bindDeviceToGateway refuses a new bind for that
     * device.
     */
    public final synchronized uSDKErrorConst cancelBinding(uSDKDevice device) {
        if (device == null) {
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (DeviceBindingManager.getInstance().getCancelFlags().get(device.getDeviceId()) != null) {
            DeviceBindingManager.getInstance().getCancelFlags().put(device.getDeviceId(), new AtomicBoolean(true));
            return uSDKErrorConst.RET_USDK_OK;
        }
        return uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING;
    }

    public boolean isKeepLocalOnline() {
        return this.keepLocalOnline.get();
    }

    /**
     * A null device counts as unreachable.
     */
    public final boolean isUnreachable(uSDKDevice device) {
        return null == device ? true : device.isUnreachable();
    }
    
    public final ConfigurableDevice toConfigurableDevice(ScanDevice dev) {
        return new ConfigurableDevice(dev);
    }


    public void getSmartLinkConfigErrorInfo(final String deviceId, final IuSDKCallback callback) {
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {
            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                return tryGetSmartLinkConfigErrorInfo(deviceId);
            }
            
            @Override
            public void onPostExecute(uSDKErrorConst result) {
                if (null == callback) {
                    uSDKLogger.i("getSmartLinkConfigErrorInfo callback is null,so give up this callback.");
                } else {
                    callback.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * The argument is parsed as a device type; the blocking config only starts when the phone's
     * current SSID fits the soft-AP pattern.
     */
    public final uSDKErrorConst tryGetSmartLinkConfigErrorInfo(String deviceType) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return uSDKErrorConst.ERR_USDK_UNSTARTED;
        }
        SDKUtils.DeviceTypeInfo typeInfo = SDKUtils.parseDeviceTypeAndSpecialId(deviceType);
        // the device's soft AP ssid must match the expected prefix and, if known, the device type abbreviation
        String ssidPattern = typeInfo != null && DeviceType.UNKNOWN != typeInfo.getMainType()
                ? "^(((U|GE)-)|(Haier-u))" + typeInfo.getMainType().getValue() + "([0-9A-Z]{4})$"
                : "^(((U|GE)-)|(Haier-u))([0-9A-Z]+)([0-9A-Z]{4})$";
        String currentSSID = NetUtil.getCurrentSSID(SDKRuntime.getInstance().getContext());
        if (!currentSSID.matches(ssidPattern)) {
            uSDKLogger.e("tryGetSmartLinkConfigErrorInfo error,type is %s,but ssid is %s", typeInfo, currentSSID);
            return uSDKErrorConst.ERR_USDK_SSID_NOT_MATCHING;
        }
        LinearActuator<uSDKErrorConst> actuator = new LinearActuator<>();
        // Blocks up to 5200 ms; ERR_USDK_TIMEOUT if DeviceConfigManager does not answer in time.
        return actuator.run(() -> DeviceConfigManager.getInstance()
                .startConfig(errorConst -> actuator.setResult(uSDKErrorConst.getErrorConst(errorConst))),
                uSDKErrorConst.ERR_USDK_TIMEOUT, 5200L);
    }
    
    /**
     * Soft-AP config. A null info gives an empty bind info and an all-null trace. State errors are
     * reported on the UI thread, while the bind callbacks run on whatever thread SoftApBindTask
     * uses.
     */
    public void configDeviceBySoftAp(uSDKSoftApConfigInfo softApInfo, final TraceNode pNode, IuSDKSoftApCallback callback) {

        TraceNode tn;
        SoftApBindInfo softApBindInfo;
        if (softApInfo == null) {
            tn = TraceFactory.getSingleInstance().configDeviceBySoftApV2SR(null, false, false, null, 0, null, 0, null, pNode);
            softApBindInfo = new SoftApBindInfo.Builder().build();
        } else {
            tn = TraceFactory.getSingleInstance().configDeviceBySoftApV2SR(softApInfo.getSsid(),
                    softApInfo.isSecurity(), softApInfo.isTimerValidInBackground(), softApInfo.getUplusIDList(),
                    softApInfo.getTimeout(), SDKRuntime.getInstance().getUplugDomain(),
                    SDKRuntime.getInstance().getUplugPort(), SDKRuntime.getInstance().getCountry(),
                    pNode);
            softApBindInfo = ((SoftApBindInfo.Builder) ((SoftApBindInfo.Builder) new SoftApBindInfo.Builder()
                    .routerInfo(softApInfo.getSsid(), null, softApInfo.getPassword())
                    .timeout(softApInfo.getTimeout()))
                    .security(softApInfo.isSecurity())
                    .csNode(pNode))
                    .timerValidInBackground(softApInfo.isTimerValidInBackground())
                    .build();
        }
        SoftApBindTask softApConfig = new SoftApBindTask(softApBindInfo);
        softApConfig.setV2Mode(false);
        softApConfig.setSRNode(tn);
        uSDKError error = softApConfig.checkState();
        // The SDK state is checked after checkState, so an unstarted SDK reports ERR_USDK_UNSTARTED
        // even when the task itself failed differently.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            error = ErrorConst.ERR_USDK_UNSTARTED.toError();
        }
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            TraceFactory.getSingleInstance().configDeviceBySoftApV2SS(error.getCode(), null, 0, tn);
            final uSDKError error2 = error;
            UIPoster.getInstance().post(() -> {
                if (callback == null) {
                    uSDKLogger.e("callback is null");
                } else {
                    callback.onSoftApConfigCallback(null, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error2.getCode())));
                }
            });
            return;
        }

        // switchNetworkNotify reaches the app as sendConfigInfoSuccess, ahead of the final result.
        softApConfig.startBind(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void switchNetworkNotify() {
                if (callback == null) {
                    uSDKLogger.e("callback is null");
                } else {
                    callback.sendConfigInfoSuccess();
                }
            }
            @Override
            public void onSuccess(DeviceWrapper deviceWrapper) {
                TraceFactory.getSingleInstance().configDeviceBySoftApV2SS(0, deviceWrapper.getDevice().getDeviceId(), deviceWrapper.getDevice().getSecurityVersion(), tn);
                if (callback == null) {
                    uSDKLogger.e("callback is null");
                } else {
                    callback.onSoftApConfigCallback(deviceWrapper.getDevice(), uSDKErrorConst.RET_USDK_OK);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                TraceFactory.getSingleInstance().configDeviceBySoftApV2SS(error.getCode(), null, 0, tn);
                if (callback == null) {
                    uSDKLogger.e("callback is null");
                } else {
                    callback.onSoftApConfigCallback(null, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
            }
        });
    }
    
    /**
     * Polls the search list every 500 ms for a device matching deviceId until it is found,
     * cancelled or timed out. Example: timeout 30 → up to about 60 polls. Cancellation is checked
     * after each lookup, so a cancel wins even when that lookup found the device.
     */
    public final void waitConfigDevice(String ssid, int timeout, String deviceId, APSmartConfigResult result) { 
        long endtime = System.currentTimeMillis() + timeout * 1000;
        uSDKDevice device;
        
        while (true) {
            device = findMatchDevice(ssid, deviceId);
            
            if (configCancelled.get()) {
                result.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED);
                return;
            }

            if (device != null) {
                break;
            }
            
            // Past the deadline the result is ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.
            if (endtime - System.currentTimeMillis() < 0) {
                if (!VersionManager.getInstance().isInt()) {
                    uSDKLogger.i("CFG&BD", ssid, "config not find dev " + deviceId);
                }
                result.setResultError(uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE);
                return;
            }
            
            SystemClock.sleep(500);
        }
        
        if (!VersionManager.getInstance().isInt()) {
            uSDKLogger.i("CFG&BD", ssid, "find config device :" + device);
        }
        result.setDevice(device);
        result.setResultError(uSDKErrorConst.RET_USDK_OK);
    }
    
    public enum ManagerState {
        STATE_NO,
        STATE_USER,
        STATE_SDK;
    }

    /**
     * Wraps each device from DeviceScanner2 in a ConfigurableDevice.
     */
    public ArrayList<ConfigurableDevice> getConfigurableDeviceList() {
        return ListUtil.transform(DeviceScanner2.getInstance().getDeviceList(), this::toConfigurableDevice);
    }
    
    public final void setCancelled(boolean cancelled) {
        this.configCancelled.set(cancelled);
    }
    
    public void setKeepLocalOnline(boolean keep) {
        uSDKLogger.d("setKeepLocalOnline %s" , keep);
        this.keepLocalOnline.set(keep);
    }

    public ArrayList<uSDKDeviceTypeConst> getInterestedDeviceTypes() {
        return this.deviceRegistry.getDeviceTypes();
    }

    public void setInterestedDeviceTypes(ArrayList<uSDKDeviceTypeConst> typeList) {
        this.deviceRegistry.setDeviceTypes(typeList);
    }

    /**
     * Ids are upper-cased before lookup, e.g. "a1b2" → "A1B2"; null or empty returns null. Several
     * paths in this class call deviceRegistry.getDevice directly and skip this step.
     */
    public uSDKDevice getDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.toUpperCase();
            return deviceRegistry.getDevice(deviceId);
        } else {
            return null;
        }
    }

    /**
     * The second argument fills the constructor slot that other calls use for the uplus id;
     * onDevicePresence and registerNoumenonDevice pass the uplus id there.
     */
    public final com.galdarix.uhome.usdk.api.DeviceBaseInfo2 newBaseInfo(String deviceId, String tmpId) {
        return new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, tmpId, null);
    }

    public final com.galdarix.uhome.usdk.api.DeviceBaseInfo2 newBaseInfoWithTmp(String deviceId, String uplusId, String tmpId) {
        return new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, uplusId, null, tmpId);
    }

    /**
     * Uses the BLE device id as the third constructor argument and copies the tmp id; null input
     * gives null.
     */
    public final com.galdarix.uhome.usdk.api.DeviceBaseInfo2 parseBaseInfo(DeviceInfo info) {
        if (info == null) {
            uSDKLogger.e("parse a NULL DeviceInfo 2 uSDKDeviceBaseInfo!!");
            return null;
        }
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(info.getDevId(), info.getUplusId(), info.getBleInfo().getBleDevId());
        baseInfo.setDeviceTmpId(info.getDeviceTmpId());
        return baseInfo;
    }
    
    public final boolean isBleMeshNoWifi(DeviceInfo deviceInfo) {
        return deviceInfo != null && DeviceChannel.isBleMeshNoWifi(deviceInfo.getChannel());
    }
    
    public final boolean isBleMeshGroup(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.getBleMeshInfo() != null && deviceInfo.getBleMeshInfo().isGroup();
    }
    
    /**
     * CONNECTING is reported as CONNECTED; any other status, a missing facade or a device unknown
     * to the facade yields null.
     */
    public final DeviceStatus getOnlineStatus(String deviceId) {
        DeviceSdkFacade user = getCloudUser();
        if (user == null) {
            return null;
        }
        AbsControlDevice device = user.findDevice(deviceId);
        if (device == null) {
            return null;
        }
        DeviceStatus status = device.getStatus();
        DeviceStatus connected = DeviceStatus.STATUS_CONNECTED;
        if (connected != status && DeviceStatus.STATUS_CONNECTING != status) {
            return null;
        }
        return connected;
    }

    /**
     * Each setUserInfo call stores its value and schedules a run that reads userInfo when it
     * executes, so runs starting after the second call apply the info that holds only the token.
     */
    public final void onAuthToken(int authType, String authToken) {
        uSDKLogger.d("onAuthToken connectToGateway");
        if (userInfo != null) {
            this.setUserInfo((uSDKUserInfo)null);
        }


        this.setUserInfo((new uSDKUserInfo.Builder()).setUserToken(authToken).build());
    }

    /**
     * Adds a NET_TALNERIX channel unless the device already has one; an existing device without
     * that channel still goes through createDevice.
     */
    public final void registerNoumenonDevice(String deviceId, String uplusId) {
        uSDKDevice device = getDevice(deviceId);
        if (device != null && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_TALNERIX)) {
            uSDKLogger.e("noumenon device <%s> is founded", deviceId);
        } else {
            uSDKDevice noumenonDevice = deviceRegistry.createDevice(deviceId, "", "", uplusId);
            com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info = newBaseInfo(deviceId, uplusId);
            deviceRegistry.addDevice(noumenonDevice, info, uSDKDeviceNetTypeConst.NET_TALNERIX);
        }
    }

    @Subscribe
    public void onSdkEvent(EventMessage message) {
        uSDKLogger.d("onSDAEventListener message<%s>", message.toString());
        String deviceId = (String) message.extendInfo.get("deviceId");
        switch (message.what) {
            case 4096:
                String uplusId = (String) message.extendInfo.get("uplusId");
                registerNoumenonDevice(deviceId, uplusId);
                break;
            case 4097:
                uSDKDevice device = deviceRegistry.getDevice(deviceId);
                if(device == null) {
                    uSDKLogger.e("device map have no this device"+deviceId);
                    return;
                }
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_TALNERIX);
                break;
            case 4098:
                // A missing authType falls back to 0.
                Integer authTypeInteger = (Integer) message.extendInfo.get("authType");
                int authType = authTypeInteger != null ? authTypeInteger : 0;
                String authToken = (String) message.extendInfo.get("authToken");
                onAuthToken(authType, authToken);
                break;
            default:
                break;

        }
    }

    /**
     * Validates and stores the info, then returns RET_USDK_OK at once; the real apply happens
     * later in scheduleCloudConnect, whose failures only show through notifyUserInfoFailed and its
     * retries. Null is accepted and leads to the session being cleared.
     */
    public uSDKError setUserInfo(uSDKUserInfo info) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("setUserInfo: sdk is not start,please start first!");
            FunctionTrace.sendFunctionTrace(userInfo, "" + ErrorConst.ERR_USDK_UNSTARTED.getErrorId(), SDKRuntime.getInstance().getToken());
            return ErrorConst.ERR_USDK_UNSTARTED.toError();
        }
        // Non-null info needs a non-blank token and an identify of -1, 0 or 1; anything else
        // returns ERR_USDK_INVALID_PARAM with a trace.
        if (info != null && StringUtil.isBlank(info.getUserToken())) {
            uSDKLogger.e("setUserInfo: with null token");
            FunctionTrace.sendFunctionTrace(userInfo, "" + ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), SDKRuntime.getInstance().getToken());
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        if (info != null) {
            int identify = info.getIdentify();
            uSDKLogger.e("setUserInfo: with identify<%d>", info.getIdentify());
            if (identify != -1 && identify != 0 && identify != 1) {
                FunctionTrace.sendFunctionTrace(info, "" + ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), SDKRuntime.getInstance().getToken());
                return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            }
        }

        uSDKLogger.must("setUserInfo:" + info);
        userInfo = info;
        scheduleCloudConnect();
        return uSDKError.RET_USDK_OK;
    }

    /**
     * Same checks as the one-argument form, but applyUserInfo runs once on the SerialExecutor with
     * the given info and the callback gets its result; userInfo is only stored on success, and a
     * failure is not retried.
     */
    public void setUserInfo(uSDKUserInfo info, ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("setUserInfo: sdk is not start,please start first!");
            FunctionTrace.sendFunctionTrace(info, "" + ErrorConst.ERR_USDK_UNSTARTED.getErrorId(), SDKRuntime.getInstance().getToken());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (info != null && StringUtil.isBlank(info.getUserToken())) {
            uSDKLogger.e("setUserInfo: with null token");
            FunctionTrace.sendFunctionTrace(info, "" + ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), SDKRuntime.getInstance().getToken());
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (info != null) {
            int identify = info.getIdentify();
            uSDKLogger.e("setUserInfo: with identify<%d>", info.getIdentify());
            if (identify != -1 && identify != 0 && identify != 1) {
                FunctionTrace.sendFunctionTrace(info, "" + ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), SDKRuntime.getInstance().getToken());
                CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                return;
            }
        }
        uSDKLogger.must("setUserInfo:" + info);
        SerialExecutor.getInstance().dispatchToThread(() -> {
            uSDKError error = applyUserInfo(info);
            FunctionTrace.sendFunctionTrace(info, "" + error.getCode(), SDKRuntime.getInstance().getToken());
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                userInfo = info;
                CallbackCaller.success(callback, null);
                return;
            }
            CallbackCaller.failure(callback, error);
            uSDKManager.getSingleInstance().notifyUserInfoFailed();
        });
    }

    /**
     * Sets runtime user id and token, makes the cache owner the user id or the token when the id
     * is blank, starts or restarts the mesh handler, and persists the user id under "USER_ID".
     */
    public final void applyUserToken(String userId, String token) {
        SDKRuntime runtime = SDKRuntime.getInstance();
        runtime.setUserId(userId);
        runtime.setToken(token);
        DeviceListCacheManager.setOwner(!StringUtil.isBlank(userId) ? userId : token);
        createMeshHandler();
        clearMeshCallback();
        SharedPreferencesUtils.put("USER_ID", userId);
    }

    public void addNetTypeListener(DeviceNetTypeListener l){
        if (netTypeListeners.contains(l)) {
            return;
        }
        netTypeListeners.add(l);
    }

    public void removeNetTypeListener(DeviceNetTypeListener l) {
        netTypeListeners.remove(l);
    }

    @Override
    public void onDeviceNetType(uSDKDevice device, uSDKDeviceNetTypeConst netType, ChangeType type){
        for(DeviceNetTypeListener l : netTypeListeners) {
            l.onDeviceNetType(device, netType, type);
        }
    }

    public DeviceSdkFacade getCloudUser(){
        return deviceSdk;
    }

    /**
     * Invalid input is reported on the original callback; the handler gets the proxy made by
     * CallbackCaller.makeProxyCallback. The handler for a udid is taken from
     * ProductionTestManager.getInstance() on first use and kept in the map.
     */
    public void enterProductionTestMode(String deviceUdid, DeviceListener listener, ICallback<uSDKDevice> callback) {
        ICallback<uSDKDevice> cb = (ICallback<uSDKDevice>) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        if(StringUtil.isNullOrBlank(deviceUdid)){
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        ProductionTestManager handler = productionTestManagers.get(deviceUdid);
        if (handler == null){
            handler = ProductionTestManager.getInstance();
            productionTestManagers.put(deviceUdid, handler);
        }
        handler.enterTestMode(deviceUdid, listener, cb);
    }

    public void exitProductionTestMode(uSDKDevice dev, ICallback<Void> callback){
        if(dev == null){
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription("target uSDKDevice is null!");
            CallbackCaller.onFailure(callback, error);
            return;
        }
        UHomeDeviceInfo uHomeDeviceInfo = dev.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null){
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        // The handler is found by the device's tmp id, so enterProductionTestMode must have been
        // called with that id; otherwise ERR_USDK_PROD_TEST_MODE_ILLEGAL.
        String deviceUdid = uHomeDeviceInfo.getDeviceTmpId();
        ProductionTestManager handler = productionTestManagers.get(deviceUdid);
        if (handler == null){
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_PROD_TEST_MODE_ILLEGAL.toError());
            return;
        }
        // The wrapper is given an action that removes the map entry for this tmp id.
        handler.exitTestMode(dev, new CallbackWrapper(callback,() -> productionTestManagers.remove(deviceUdid)));
    }

    /**
     * Passes the ids and the delay for other devices to DevicePrepareGate and registers the same
     * ids with DeviceAttrCacheService; null is ignored.
     */
    public void setPrepareDevIds(uSDKPrepareDevInfo info) {
        if (info == null) {
            uSDKLogger.d("setPrepareDevIds with null so return");
            return;
        }
        uSDKLogger.d("setPrepareDevIds call "+info);
        DevicePrepareGate.setPrepareDevIds(info.getDevIds(), info.getOtherDevDelayMs());
        DeviceAttrCacheService.getInstance().addDevices(info.getDevIds());
    }

    /**
     * Runs the blocking unbindDeviceToGateway in the background and reports its result in
     * onPostExecute when a callback is given.
     */
    public void unbindDevice(final uSDKDevice device, final int timeout, final IuSDKCallback callback) {
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {
            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                return unbindDeviceToGateway(device, timeout);
            }
            @Override
            public void onPostExecute(uSDKErrorConst result) {
                if (callback != null){
                    callback.onCallback(result);
                }
            }
        }.execute();
    }

    @Deprecated
    public void unbindDeviceByTest(final String deviceId, final IuSDKResultCallback callback) {
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {
            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                DeviceBindingManager.getInstance().unbindDevice(deviceId, 60, SDKRuntime.getInstance().getToken(), callback);
                return uSDKErrorConst.RET_USDK_OK;
            }

            @Override
            public void onPostExecute(uSDKErrorConst result) {}
        }.execute();
    }

    /**
     * Both outcomes are posted to the UI thread; the callback must be non-null.
     */
    public void getGatewayListWithSubDev(ICallback<List<GwAvailableCapacity>> callback) {
        new MeshHttpRequestManager().httpGetMeshGatewayDevInfo(null, new ICallback<List<GwAvailableCapacity>>() {
            @Override
            public void onFailure(uSDKError error) {
                UIPoster.getInstance().post(() -> callback.onFailure(error));
            }

            @Override
            public void onSuccess(List<GwAvailableCapacity> list) {
                UIPoster.getInstance().post(() -> callback.onSuccess(list));
            }
        });
    }

    /**
     * Returns a new controller on each call.
     */
    public BestConnectController makeBestConnect() {
        return createBestConnect();
    }

    public final BestConnectController createBestConnect() {
        return new BestConnectController();
    }

    /**
     * Without a facade this is ERR_USDK_INVALID_PARAM; otherwise the facade's control service
     * decides, a null token included.
     */
    public final synchronized uSDKError setUserTokenInternal(String token) {
        DeviceSdkFacade user = deviceSdk;
        if (user == null) {
            uSDKLogger.w("Cloud: setUserToken cloud user is null!");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        return user.getCloudControlService().setToken(token);
    }

    /**
     * Matches devices whose derived main id equals mainDeviceId; subDeviceId must be the main
     * device's type id, one of the known types that have sub-devices (as DeviceKeyManager's
     * findSubDevices checks). Returns null instead of an empty list.
     */
    public List<uSDKDevice> getSubDeviceList(String mainDeviceId, String subDeviceId) {
        if (TextUtils.isEmpty(mainDeviceId)) {
            return null;
        }
        // subDeviceId only gates the call through isKnownType; the matching below compares parent
        // ids with mainDeviceId alone.
        if (!melranex.DeviceIdUtils.isKnownType(subDeviceId)) {
            return null;
        }
        List<uSDKDevice> deviceList = getDeviceList();
        if (ListUtil.isNullOrBlank(deviceList)) {
            return null;
        }
        List<uSDKDevice> subDevices = new ArrayList<>();
        for (uSDKDeviceInfo device : deviceList) {
            String mainId = melranex.DeviceIdUtils.getParentId(device.getDeviceId());
            if (TextUtils.isEmpty(mainId) || !mainDeviceId.equals(mainId)) {
                continue;
            }
            subDevices.add((uSDKDevice) device);
        }
        return !subDevices.isEmpty() ? subDevices : null;
    }

    /**
     * The first createDevice call, without uplus id, only decides whether a control-state trace to
     * NONE is sent when it returns null. The second call gets the device: a BLE mismatch for the
     * mac adds a NET_BLE channel keyed by the mac; otherwise a device that needs a quick connect
     * and has BLE status 0 refreshes its connection.
     */
    public final void handleQuickConnect(UHomeDeviceInfo info) {
        if (info == null) {
            return;
        }
        ConfigurableDeviceInfo configurableInfo = info.getConfigurableInfo();
        String deviceTmpId = info.getDeviceTmpId();
        String deviceId = info.getDeviceId();
        String mac = info.getMac();
        String uplusId = configurableInfo.getUplusId();
        DeviceInfo deviceInfo = info.getDeviceInfo();
        if (deviceRegistry.createDevice(deviceId, deviceTmpId, mac) == null) {
            DITraceFactory.getSingleInstance()
                    .diControlState(Trace.createDITrace(), info.getValidDevIdOrMac(), "list_dev",
                    info.getQCDeviceInfo().getControlState().name(), DeviceControlState.NONE.name(), 1);
        }
        uSDKDevice device = deviceRegistry.createDevice(deviceId, deviceTmpId, mac, uplusId);
        if (device == null) {
            return;
        }
        if (device.isBleDeviceMismatch(mac)) {
            uSDKLogger.d("%s quickConnIn device create int %s and deviceTmpId %s and wifiMac %s", "CFG&BD", deviceId,
                    deviceTmpId, mac);
            com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(mac, uplusId, configurableInfo.getBleDevId(), deviceTmpId);
            deviceRegistry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_BLE);
        } else if (device.needsQuickConnect(mac) && deviceInfo.getBleInfo().getBleStatus() == 0) {
            uSDKLogger.d("%s quickConnIn fresh connect deviceTmpId: %s, wifiMac: %s", deviceId, deviceTmpId, mac);
            device.refreshConnectionV2();
        }
    }

    /**
     * Called by uSDKManager once the start finished; the device manager only records it in the log.
     */
    public void onSDKStarted() {
        uSDKLogger.d("device manager: SDK started, %d devices known", deviceRegistry.getOnlineDevices().size());
    }

    /**
     * Empties the registry and unregisters from the EventBus.
     */
    public void release() {
        deviceRegistry.clear();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Scans the search list in order; the first entry whose device id, or failing that whose Wi-Fi
     * mac, ends with deviceId ignoring case wins. Example: "b2c3" matches "A1B2C3". The final
     * lookup goes through getDevice, so a match that is not registered yields null.
     */
    public final uSDKDevice findMatchDevice(String ssid, String deviceId) {
        uSDKLogger.d("CFG&BD", ssid, "findMatchDeviceByDevId %s", deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        String matchedId = null;
        for (UHomeDeviceInfo info : SearchManager.getInstance().getNetWorkDeviceList()) {
            String id = info.getDeviceId();
            if (id != null && id.toUpperCase().endsWith(deviceId.toUpperCase())) {
                matchedId = id;
                break;
            }
            DeviceInfo deviceInfo = info.getDeviceInfo();
            String wifiMac = deviceInfo.getLocalInfo().getWifiMac();
            if (wifiMac != null && wifiMac.toUpperCase().endsWith(deviceId.toUpperCase())) {
                matchedId = deviceInfo.getDevId();
                break;
            }
        }
        if (matchedId == null) {
            uSDKLogger.d("CFG&BD", ssid, "findMatchDeviceByDevId %s, not found in search list", deviceId);
            return null;
        }
        return getSingleInstance().getDevice(matchedId);
    }

    /**
     * Tries UHomeDeviceManager's mapping first, then the registry's mesh devices; when neither
     * knows the address, the first lookup's empty or null value is returned.
     */
    public final String getDevIdByElementAddr(int elementAddr) {
        String devIdWithElementAddr = uHomeDeviceManager.getDevIdWithElementAddr(elementAddr);
        if (!TextUtils.isEmpty(devIdWithElementAddr)) {
            return devIdWithElementAddr;
        }
        List<uSDKDevice> list = deviceRegistry.getMeshDevices();
        if (ListUtil.isNullOrBlank(list)) {
            return devIdWithElementAddr;
        }
        for (uSDKDevice device : list) {
            if (device.getBleMeshElementAddr() == elementAddr) {
                return device.getDeviceId();
            }
        }
        return devIdWithElementAddr;
    }

    /**
     * Refreshes the member count of the group this device belongs to; a missing group id or an
     * unregistered group only logs a warning.
     */
    public void refreshGroupDevice(uSDKDevice device) {
        String myGroupDevId = device.getMyGroupDevId();
        if (StringUtil.isNullOrBlank(myGroupDevId)) {
            uSDKLogger.w("Group device not found!");
            return;
        }
        uSDKDevice groupDevice = getDevice(myGroupDevId);
        if (groupDevice == null) {
            uSDKLogger.w("Group device is null!");
            return;
        }
        groupDevice.refreshGroupMemberCount();
    }
}
