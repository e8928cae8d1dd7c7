/*
 * Keeps a reference-counted registry of AbsControlDevice objects for one control module and turns
 * native reports into device updates. The notifier listener takes events, alarms, attributes and
 * status changes. It drops reports for other modules and for unregistered or unconnected devices.
 * The rest go either raw to the device's primary channel (property-sync devices) or through
 * caching and diffing, after which markReadyIfEligible may promote the device to ready. Read,
 * write and operation requests share one sequence: checks, fillOpReq, a ChannelHealth slot, then
 * an asynchronous send whose error is merged with the channel's. OnlineChecker times out
 * sub-devices that stop reporting.
 */
package app.control;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.function.Consumer;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.thread.ConcurrentExecutor;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.ControlBaseProtocol;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.base.json.entity.DeviceBaseInfoEntity;
import com.galdarix.uhome.control.base.json.entity.DeviceBleAdvEpp;
import com.galdarix.uhome.control.base.json.req.BasicOpReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceGetUmeshSwitchReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetUmeshSwitchReq;
import com.galdarix.uhome.control.base.json.req.DeviceStateReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceGetUmeshSwitchResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetUmeshSwitchResp;
import com.galdarix.uhome.control.base.json.resp.DeviceUmeshSwitchResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.control.base.json.resp.PayloadRsp;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IResultCallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.req.UcomGenTTReq;
import com.galdarix.uhome.usdk.base.json.resp.UcomGenTTResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alarm.AbsControlDevice;
import app.alarm.ResultCallback;
import app.alarm.DeviceAlarm;
import app.alarm.DeviceEventListener;
import app.alarm.ErrorMessageCallback;
import app.alarm.ErrorStringCallback;
import app.alarm.CommonCallback;
import app.alarm.DeviceCallback;
import app.alarm.NetworkQualityInfoV2;
import app.alarm.TokenInfoCallback;
import app.alarm.NetworkQualityInfo;
import app.notify.DeviceSearchNotifier;
import app.trace.CloudTraceRecord;
import melranex.DeviceIdUtils;

/**
 * Subclasses supply getModuleName, isModuleStarted and the abstract request entry points. The
 * constructor adds the notifier to the shared ControlBaseNotifier, so each instance starts
 * receiving reports as soon as it is created.
 */
public abstract class BaseControlService extends SDKBaseService {
    public static final int UNSUPPORTED_ERROR_CODE = -23208;
    /**
     * connectDevice treats this result like success: a response of either 0 or this code marks the
     * device connected.
     */
    public static final int CONNECT_ERROR_CODE = -23013;
    /**
     * disconnectDevice treats this result like success: a response of either 0 or this code marks
     * the device not connected and sets STATUS_UNCONNECT.
     */
    public static final int DISCONNECT_ERROR_CODE = -23018;
    public static final boolean ENABLE_DEBUG = true;

    /**
     * Static, so every subclass instance shares it. connectDevice and disconnectDevice dispatch
     * their work on it with the device id as the key.
     */
    public static final ConcurrentExecutor executor;

    /**
     * A synchronized HashMap; entries are added and removed through the synchronized register and
     * unregisterDevice.
     */
    public Map<String, AbsControlDevice> devices = Collections.synchronizedMap(new HashMap<>());
    /**
     * Counts outstanding register calls per device id. Only the synchronized register and
     * unregisterDevice touch it, so this object's monitor guards it. A device leaves devices only
     * when its count reaches zero.
     */
    public final Map<String, Integer> referenceCounts = new HashMap<>();
    /**
     * Filled lazily by getLock, so callers asking for the same key get the same monitor object.
     */
    public final Map<String, Object> lockMap = new ConcurrentHashMap<>();

    static {
        // Runs once when the class is loaded, before any instance exists or sends a request.
        ControlBaseProtocol.register();

        // Math.max(8, 5) evaluates to 8, so the shared executor is created with the argument 8.
        executor = ConcurrentExecutor.getNewInstance(Math.max(8, 5));
    }

    /**
     * Receives native reports for this service. Callbacks that carry a module name pass it through
     * isModuleMatch first; onDeviceStatusChanged makes one BLE exception. Callbacks without a
     * module name act on any matching device or device info.
     */
    public app.listener.DeviceEventListener notifier = new app.listener.DeviceEventListener() {

        // Exact, case-sensitive comparison with getModuleName. A mismatch is logged and returns
        // false, so the caller returns without touching any device.
        private boolean isModuleMatch(String module) {
            if (!getModuleName().equals(module)) {
                uSDKLogger.d("ignore this module %s, %s", getModuleName(), module, new Object[0]);
                return false;
            }
            return true;
        }

        @Override
        public void onDeviceEvents(String module, String devId, List<DeviceEvent> deviceEvents) {
            if (!isModuleMatch(module)) {
                return;
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevEventChange:%s", module, devId, new Object[]{deviceEvents});

            // Events are looked up by the reported id as is, with no element-address remapping,
            // and reach the listener through notifyDeviceEvents. Unknown ids are only logged.
            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }
            notifyDeviceEvents(device, deviceEvents);
        }

        @Override
        public void onTopicChanged(String deviceTmpId) {
            // Looks up the device by its temporary id rather than its device id. It marks the info
            // from getQCDeviceInfo controllable and authorized, then broadcasts the same state to
            // search listeners.
            UHomeDeviceInfo uHomeDeviceInfo = deviceManager.getInfoByDeviceTmpId(deviceTmpId);
            if (uHomeDeviceInfo == null) {
                uSDKLogger.e("notifyDevBaseInfoChange getDeviceInfo ret null %s", deviceTmpId);
                return;
            }
            uHomeDeviceInfo.getQCDeviceInfo().setControlState(DeviceControlState.CONTROLLABLE_AND_AUTHORIZED).notifyInfoChanged();
            DeviceSearchNotifier.getInstance()
                    .notifyControlState(deviceTmpId, DeviceControlState.CONTROLLABLE_AND_AUTHORIZED);
        }

        @Override
        public void onDeviceCapabilities(String module, String devId, int elementAddress, List<Integer> subDevIdList, List<DeviceAlarm> deviceAlarms, int softApSsid) {
            if (!isModuleMatch(module)) {
                return;
            }

            // A non-empty id mapped from the element address replaces the reported devId, so the
            // report goes to the device registered under that mapped id.
            String devIdByElementAddr = getDevIdByElementAddr(elementAddress);
            if (!TextUtils.isEmpty(devIdByElementAddr)) {
                uSDKLogger.d("BaseControlService elementAddr %d to deviceId %s", elementAddress, devIdByElementAddr);
                devId = devIdByElementAddr;
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevAlarmChange:%s subDeviceList:%s", module, devId,
                    new Object[]{deviceAlarms, subDevIdList == null ? "" : subDevIdList});

            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }
            // The connected flag is read under the service-device lock. connectDevice and
            // disconnectDevice hold the same monitor while changing it, so this check sees the
            // state before or after a connect in progress, never midway.
            synchronized (device.getServiceDevice()) {
                if (!device.isConnected()) {
                    uSDKLogger.i("BaseControlService <%s> notifyDevAlarmChange:%s device is no onConnected so give up", devId, deviceAlarms);
                    return;
                }
            }

            // Property-sync devices get the alarms raw, together with softApSsid, through
            // dispatchAlarm. Other devices go through reportAlarmList, which stores the alarms on
            // the device first.
            if (device.needsPropertySync()) {
                dispatchAlarm(device, deviceAlarms, softApSsid);
            } else {
                reportAlarmList(device, deviceAlarms);
            }
            if (!ListUtil.isNullOrBlank(subDevIdList)) {
                /* 单品上报的子设备中还没有同步过来的，需要把这些子设备同步过来 */
                addSubDevices(devId, subDevIdList);

                // Each sub-device is handed to onlineChecker, which refreshes its last-online time
                // and status, and then receives the parent's full alarm list. Sub-devices still
                // unregistered after addSubDevices are logged and skipped.
                for (Integer subDeviceId : subDevIdList) {
                    AbsControlDevice subDevice = devices.get(DeviceIdUtils.buildSubId(devId, subDeviceId));
                    if (subDevice == null) {
                        uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", devId, subDeviceId);
                        continue;
                    }

                    onlineChecker.addDevice(subDevice);

                    reportAlarmList(subDevice, deviceAlarms);
                }
            }
        }

        @Override
        public void onDeviceAttributes(String module, String devId, int elementAddress, List<Integer> subDevList, List<DeviceAttribute> deviceAttributes,
                                       int softApSsid, boolean isSaaSCache, String attrRrn) {
            if (!isModuleMatch(module)) {
                return;
            }

            String devIdByElementAddr = getDevIdByElementAddr(elementAddress);
            if (!TextUtils.isEmpty(devIdByElementAddr)) {
                uSDKLogger.d("BaseControlService elementAddr %d to deviceId %s", elementAddress, devIdByElementAddr);
                devId = devIdByElementAddr;
            }

            // Formatting only happens at log level 1 or lower. Messages over 1000 characters are
            // split into prefixed chunks: a 2,500-character message logs as 1000, 1000 and 500
            // characters, each starting with logAttrChange-.
            if (uSDKLogger.getLogLevel() <= 1) {
                String msg = String.format("BaseControlService:%s <%s> notifyDevAttrChange:%s, subDevice:%s", module, devId, deviceAttributes, (subDevList == null ? "" : subDevList));
                if (msg.length() <= 1000) {
                    uSDKLogger.d(msg);
                } else {
                    while (msg.length() > 1000) {
                        uSDKLogger.d("logAttrChange-" + msg.substring(0, 1000));
                        msg = msg.substring(1000);
                    }
                    uSDKLogger.d("logAttrChange-" + msg);
                }
            }

            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }

            // A cached report only seeds an empty device. It is dropped when the device already
            // has attributes or, for a property-sync device, already has TLV attributes. A cached
            // report therefore never overwrites values already held.
            if (isSaaSCache) {
                Map<String, DeviceAttribute> cacheAttrMap = device.getAttributes();
                if (cacheAttrMap != null && !cacheAttrMap.isEmpty()) {
                    uSDKLogger.d("cache device<%s> attr but device attr is not null", devId);
                    return;
                }

                if (device.needsPropertySync() && device.hasTlvAttributes()) {
                    uSDKLogger.d("cache device<%s> tlv attr but device attr is not null", devId);
                    return;
                }
            }

            // The connected check comes after the cache check and uses the same service-device
            // lock as the connect and disconnect paths.
            synchronized (device.getServiceDevice()) {
                if (!device.isConnected()) {
                    uSDKLogger.i("BaseControlService <%s> notifyDevAttrChange:%s device is no onConnected so give up", devId, deviceAttributes);
                    return;
                }
            }

            if ("hrdp".equals(module)) {
                uSDKLogger.d("%s notifyDevAttrChange<%s>, version: %d", "HRDP", device.getDevId(), new Object[]{softApSsid});
            }

            // Property-sync devices forward the raw list with softApSsid and attrRrn through
            // dispatchAttrs. Other devices are merged into the device cache by updateAttributes,
            // which passes the element address on to the change notice.
            if (device.needsPropertySync()) {
                dispatchAttrs(device, deviceAttributes, softApSsid, attrRrn);
            } else {
                updateAttributes(elementAddress, device, deviceAttributes);
            }
            if (!ListUtil.isNullOrBlank(subDevList)) {
                /* 单品上报的子设备中还没有同步过来的，需要把这些子设备同步过来 */
                addSubDevices(devId, subDevList);

                // Each sub-device receives the parent's whole attribute list through
                // pushAttributes, using element address -1. This happens before
                // onlineChecker.addDevice, so the ready check inside addDevice already sees the
                // new attributes.
                for (Integer subDeviceId : subDevList) {
                    AbsControlDevice subDevice = devices.get(DeviceIdUtils.buildSubId(devId, subDeviceId));
                    if (subDevice == null) {
                        uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", devId, subDeviceId);
                        continue;
                    }

                    pushAttributes(subDevice, deviceAttributes);

                    onlineChecker.addDevice(subDevice);
                }
            }
        }

        @Override
        public void onDeviceStatusChanged(String module, String devId, int elementAddr, DeviceStatus status, int errNo) {
            // BLE error 50014 is checked before the module match, so it is accepted even for
            // another module; it becomes offline with the config-mode-offline error. For the
            // matching module, BLE error -318 becomes offline with the disconnected-from-us error.
            if (errNo == 50014 && "ble".equals(module)) {
                status = DeviceStatus.STATUS_OFFLINE;
                errNo = ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId();
            } else if (!isModuleMatch(module)) {
                return;
            } else {
                if (errNo == -318 && "ble".equals(module)) {
                    status = DeviceStatus.STATUS_OFFLINE;
                    errNo = ErrorConst.ERR_USDK_DEVICE_DISCONNECT_FROM_US.getErrorId();
                }
            }

            String devIdByElementAddr = getDevIdByElementAddr(elementAddr);
            if (!TextUtils.isEmpty(devIdByElementAddr)) {
                uSDKLogger.d("BaseControlService elementAddr %d to deviceId %s", elementAddr, devIdByElementAddr);
                devId = devIdByElementAddr;
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevStateChange:%s, %d", module, devId, new Object[]{status, errNo});

            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }

            uSDKLogger.d("BaseControlService device.isConnected = %s", device.isConnected() + "");
            // A device that is not connected still accepts STATUS_UNCONNECT, so a disconnect can
            // be recorded. Every other status is dropped until a connect succeeds.
            synchronized (device.getServiceDevice()) {
                if (!device.isConnected() && (status != DeviceStatus.STATUS_UNCONNECT)) {
                    uSDKLogger.i("BaseControlService <%s> notifyDevStateChange:%s device is no onConnected so give up", devId, status);
                    return;
                }
            }

            // A repeated status is dropped before setDeviceStatus. handleDeviceConnected therefore
            // runs here only on a transition into STATUS_CONNECTED, not on repeated connected
            // reports.
            if (device.getStatus() == status) {
                uSDKLogger.e("device:%s does not change online status <%s>", devId, status);
                return;
            }

            device.setDeviceStatus(module, status, errNo);

            if (status == DeviceStatus.STATUS_CONNECTED) {
                handleDeviceConnected(devId);
            }
        }

        @Override
        public void onRouterSsidPassword(RouterSsidPasswordEvent event) {
            // No module filter here. The event goes to the registered device's primary channel and
            // is dropped when either one is missing.
            String devId = event.getDevId();

            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }
            DeviceEventListener listener = device.getPrimaryChannel();
            if (listener != null) {
                listener.onRouterSsidPassword(event);
            }
        }

        @Override
        public void onBleAdvertise(DeviceBleAdvEpp event) {
            String devId = event.getDevId();
            // Only BLE fat-scale channels are handled. registerIfAbsent lets a subclass register
            // the device through onBindingChanged before the lookup below. The product code and
            // BLE info are updated even if the device then turns out to be unregistered or
            // unconnected.
            UHomeDeviceInfo uHomeDeviceInfo = deviceManager.getInfoByDeviceId(devId);
            if (uHomeDeviceInfo == null) {
                uSDKLogger.e("notifyBleAdvEpp getDeviceInfo ret null %s", devId);
                return;
            }
            DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
            if (!DeviceChannel.isBleFatScale(deviceInfo.getChannel())) {
                uSDKLogger.w("notifyBleAdvEpp epp not Ble Fat Scale");
                return;
            }
            String uplusId = event.getUplusId();
            String bleDevId = event.getBleDevId();
            registerIfAbsent(devId, uplusId, bleDevId);
            deviceInfo.setProductCode(event.getLongProduceCode());
            DeviceInfo.BleInfo bleInfo = deviceInfo.getBleInfo();
            if (bleInfo != null) {
                bleInfo.setBleDevId(event.getBleDevId());
                bleInfo.setProtocol(ProtocolType.getInstance(event.getProtocol()));
            }

            AbsControlDevice device = devices.get(devId);
            if (device == null) {
                uSDKLogger.d("No this <%s> device!!! lost device id = %s", getModuleName(), devId, new Object[0]);
                return;
            }
            synchronized (device.getServiceDevice()) {
                if (!device.isConnected()) {
                    uSDKLogger.i("BaseControlService <%s> notifyBleAdvEpp:%s device is no onConnected so give up", devId, event);
                    return;
                }
            }
            // EPP type 1 becomes attributes stamped with the current time and type 2 becomes
            // alarms; other types are ignored. Both share the event's unique id. Any exception
            // while converting or pushing is logged and swallowed.
            try {
                int type = event.getEppType();
                if (type == 1) {
                    List<DeviceAttribute> deviceAttributes = ListUtil.transform(event.getEppValue(), it -> {
                        return new DeviceAttribute(it.getName(), it.getValue(), event.getUniqueId(), System.currentTimeMillis());
                    });

                    pushAttributes(device, deviceAttributes);
                } else if (type == 2) {
                    List<DeviceAlarm> deviceAlarms = ListUtil.transform(event.getEppValue(), it -> {
                        return new DeviceAlarm(it.getName(), it.getValue(), event.getUniqueId());
                    });

                    reportAlarmList(device, deviceAlarms);
                }
            } catch (Exception itemException) {
                uSDKLogger.w("DeviceBleAdvEpp parse error", itemException);
            }
        }

        @Override
        public void onDeviceBaseInfo(DeviceBaseInfoEntity deviceBaseInfo) {
            String devId = deviceBaseInfo.getDevId();
            // The base-info id is passed in all three positions of getInfoById. The needUplusId
            // flag is only ever set to true here, never cleared. That happens when auth is needed,
            // the hardware type is the listed one, and the software version is one of the two
            // listed strings.
            UHomeDeviceInfo uHomeDeviceInfo = deviceManager.getInfoById(devId, devId, devId);
            if (uHomeDeviceInfo == null) {
                uSDKLogger.e("notifyDevBaseInfoChange getDeviceInfo ret null %s", devId);
                return;
            }
            ConfigurableDeviceInfo configureInfo = uHomeDeviceInfo.getConfigurableInfo();
            DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
            deviceInfo.setUplusId(deviceBaseInfo.getUplusId());
            if (configureInfo.getIsNeedAuth() == 1
                    && "HR3010".equals(deviceBaseInfo.getHwType())
                    && ("e_4.3.00".equals(deviceBaseInfo.getSwVer()) || "e_4.2.10".equals(deviceBaseInfo.getSwVer()))) {
                deviceInfo.setNeedUplusId(true);
            }
            configureInfo.setQcBindSupport(deviceBaseInfo.isQcBindSupport());
        }

        @Override
        public void onCodeReceived(String devId, int code) {
            // The code is stored as the quality level on any known device info. No module check is
            // made and the device need not be registered.
            UHomeDeviceInfo uHomeDeviceInfo = deviceManager.getInfoById(devId, devId, devId);
            if (uHomeDeviceInfo == null) {
                uSDKLogger.e("notifyDevNetQualityLevelChange getDeviceInfo ret null %s", devId);
                return;
            }
            DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
            deviceInfo.setQualityLevel(code);
        }
    };

    /**
     * Decrements the reference count and tears down only at zero. After two register calls the
     * count is 2: the first unregister leaves 1 and returns; the second reaches 0, removes the
     * entry and calls onStop. An id that was never counted starts at 0, so it goes straight to
     * removal and logs a multiple-unregistration message.
     */
    public synchronized void unregisterDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        Integer count = referenceCounts.get(deviceId);
        if (count == null) {
            count = 0;
        } else {
            count -= 1;
        }
        referenceCounts.put(deviceId, count);
        if (count > 0) {
            uSDKLogger.i("unRegistration devId:%s, but referenceCount:%d is not 0", deviceId, count);
            return;
        }
        referenceCounts.remove(deviceId);

        if (devices.remove(deviceId) != null) {
            String parentDeviceId = DeviceIdUtils.getParentId(deviceId);
            if (TextUtils.isEmpty(parentDeviceId)) {
                // 父设备
            } else {
                // 子设备
            }

            onStop();
        } else {
            uSDKLogger.i("multiple unRegistration devId : " + deviceId);
        }

        // Runs whenever the count reaches zero, whether or not the map still held the device. The
        // sub id is removed in place from the list returned by the parent's getChildDeviceIds.
        if (DeviceIdUtils.isSubIdFormat(deviceId)) {
            String parentDeviceId = DeviceIdUtils.getParentId(deviceId);
            AbsControlDevice parentDevice = getDevice(parentDeviceId);
            if (parentDevice != null) {
                List<String> subDeviceList = parentDevice.getChildDeviceIds();
                if (!ListUtil.isNullOrBlank(subDeviceList)) {
                    subDeviceList.remove(deviceId);
                }
            }
        }
    }

    /**
     * Reached from markReadyIfEligible only after tryMarkReady has already set STATUS_READY.
     */
    public final void activateDevice(AbsControlDevice device) {
        device.onAllPropertyFinished();
    }

    /**
     * Mode 1 gives mqtt. Mode 2 gives coap for standard-protocol devices and uwt for any other.
     * Every other mode, including the base default 0, gives local. traceOperation writes the
     * result into the prot field of trace nodes.
     */
    public String getProtocolName(AbsControlDevice device) {
        if (1 == getProtocolMode()) {
            return "mqtt";
        }

        if (2 == getProtocolMode()){
            AppProtocolType appProtocolType = device.getProtocolType2();
            if (appProtocolType == AppProtocolType.APP_PROT_STD) {
                return "coap";
            } else {
                return "uwt";
            }
        }

        return "local";
    }

    /**
     * Hook called once per real removal from devices in unregisterDevice; empty here.
     */
    public void onStop() {
    }

    /**
     * Hook called by register only when an id is first put into devices, not on repeat
     * registrations; empty here.
     */
    public void onInitialized() {
    }

    public boolean isDeviceSupported(AbsControlDevice device) {
        return device != null;
    }

    /**
     * Reached from handleDeviceConnected for devices not on the TLV path. It starts the device's
     * own property-fetch task; a null device is ignored.
     */
    public void resetDevice(AbsControlDevice device) {
        if (device != null) {
            device.executeGetPropertyTask();
        }
    }

    public abstract String getModuleName();

    /**
     * In seconds. connectDevice uses it as the wait for sendRequestSync, while disconnectDevice
     * uses a fixed 15.
     */
    public int getDefaultTimeout() {
        return 15;
    }

    /**
     * In the response handlers, a response carrying this code is treated like a timeout: a non-OK
     * channel-health error takes precedence over it.
     */
    public int getDefaultErrorCode() {
        return -1;
    }

    /**
     * BLE fat scales return false, so handleDeviceConnected stops before any property query for
     * them.
     */
    public boolean shouldGetExtInfo(AbsControlDevice device) {
        return !DeviceChannel.isBleFatScale(device.getChannel());
    }

    public INativeSender getNativeSender() {
        return SDKBaseNativeService.getInstance();
    }

    /**
     * The base returns 0, which makes getProtocolName report local. A subclass returns 1 or 2 to
     * report mqtt or coap/uwt.
     */
    public int getProtocolMode() {
        return 0;
    }

    /**
     * Checks in order: non-null, not a BLE fat scale, either connected or carrying the
     * offline-declare error, properties loaded, and then TLV attributes (property-sync devices) or
     * a non-empty attribute map. Only when every check passes is the device set ready and true
     * returned.
     */
    public boolean tryMarkReady(AbsControlDevice device) {
        if (device == null) {
            return false;
        }
        if (DeviceChannel.isBleFatScale(device.getChannel())) {
            return false;
        }
        if (device.getStatus() != DeviceStatus.STATUS_CONNECTED
                && device.getErrorNo() != ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId()) {
            return false;
        }
        if (!device.isPropertiesLoaded()) {
            return false;
        }
        // The empty branch lets a property-sync device with TLV attributes pass without a plain
        // attribute map. Any other device needs at least one cached attribute.
        if (device.needsPropertySync() && device.hasTlvAttributes()) {
        } else if (device.getAttributes().isEmpty()) {
            return false;
        }
        setReadyStatus(device);
        return true;
    }

    /**
     * Writes STATUS_READY with error 0 under this module's name. It is final, so subclasses cannot
     * alter the transition.
     */
    public final void setReadyStatus(AbsControlDevice device) {
        uSDKLogger.d("dev<%s> status<%s> AttributeMap is not empty so to ready", device.getDevId(), device.getStatus());
        device.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_READY, 0);
    }

    /**
     * The status is set to ready before onAllPropertyFinished runs, so the device already reports
     * STATUS_READY while that callback executes.
     */
    public final void markReadyIfEligible(AbsControlDevice device) {
        if (tryMarkReady(device)) {
            activateDevice(device);
        }
    }

    /**
     * Returns null both for a null id and for an id that is not registered.
     */
    public AbsControlDevice getDevice(String deviceID) {
        if (deviceID == null) {
            return null;
        }

        return devices.get(deviceID);
    }

    /**
     * Receives only the sub-device numbers that addSubDevices found unregistered. The base does
     * nothing, so registering sub-devices is left to subclasses.
     */
    public void onSubDevicesAdded(String deviceId, List<Integer> subDevices) {

    }

    public void onSubDevicesRemoved(String deviceId, List<Integer> subDevices) {
    }

    /**
     * Drops sub-devices whose built sub id is already in devices and calls the hook only if any
     * remain. With sub 1 registered and [1, 2] reported, the hook gets [2]. The log line prints
     * the full reported list, not the filtered one.
     */
    public final void addSubDevices(String deviceId, List<Integer> subDevices) {
        // 只同步还没有注册的子设备
        List<Integer> newSubDevices = new ArrayList<>();
        for (Integer subDeviceId : subDevices) {
            if (devices.get(DeviceIdUtils.buildSubId(deviceId, subDeviceId)) == null) {
                newSubDevices.add(subDeviceId);
            }
        }
        if (newSubDevices.isEmpty()) {
            return;
        }
        uSDKLogger.d("add sub dev deviceId<%s> subDevice<%s>", deviceId, subDevices);
        onSubDevicesAdded(deviceId, newSubDevices);
    }

    /**
     * Copies under this object's monitor, so the returned list does not change with later register
     * or unregister calls.
     */
    public synchronized List<String> getAllDeviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    public synchronized List<AbsControlDevice> getAllDevices() {
        return new ArrayList<>(devices.values());
    }

    /**
     * The count goes up on every call, even for an id already present. The map entry is replaced
     * by the new device object each time, but onInitialized runs only when the id was absent.
     * Registering one id twice leaves count 2, the second device object, and one onInitialized
     * call.
     */
    public synchronized void register(String deviceId, AbsControlDevice device) {
        Integer count = referenceCounts.get(deviceId);
        if (count != null) {
            count += 1;
        } else {
            count = 1;
        }
        referenceCounts.put(deviceId, count);

        if (devices.put(deviceId, device) == null) {
            String parentDeviceId = DeviceIdUtils.getParentId(deviceId);
            if (TextUtils.isEmpty(parentDeviceId)) {
                // 父设备
            } else {
                // 子设备
            }

            onInitialized();
        } else {
            uSDKLogger.i("multiple registration devId : " + deviceId);
        }
    }

    /**
     * Calls onBindingChanged only when no device is registered under the id. The base
     * onBindingChanged is empty, so any registration happens in a subclass.
     */
    public final void registerIfAbsent(String deviceId, String uplusId, String bleDevId) {
        AbsControlDevice device = devices.get(deviceId);
        if (device != null) {
            return;
        }
        this.onBindingChanged(deviceId, uplusId, bleDevId);
    }

    /**
     * Factory hooks so a subclass can supply request subtypes; readDeviceAttribute and
     * writeAttributeWithGroup fill in whatever these return.
     */
    public DeviceAttrReadReq newAttrReadReq() {
        return new DeviceAttrReadReq();
    }

    public DeviceAttrWriteReq newAttrWriteReq() {
        return new DeviceAttrWriteReq();
    }

    /**
     * Stops when the device is missing, its properties are not loaded, or shouldGetExtInfo is
     * false. TLV-capable property-sync devices query all properties and all alarms and then try to
     * become ready. All other devices restart the property fetch through resetDevice.
     */
    public void handleDeviceConnected(String devId) {
        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("handleDeviceConnected:%s device is null", devId);
            return;
        }
        if (!device.isPropertiesLoaded()) {
            uSDKLogger.e("handleDeviceConnected:%s device is false", devId);
            return;
        }
        if (!shouldGetExtInfo(device)) {
            uSDKLogger.e("handleDeviceConnected:%s shouldGetExtInfo is false", devId);
            return;
        }
        if (device.needsPropertySync() && device.hasTlvAttributes()) {
            queryAllProperties(device);
            queryAllAlarms(device);
            markReadyIfEligible(device);
            return;
        }
        uSDKLogger.d("BaseControlService handleDeviceConnected devId = %s", devId);
        resetDevice(device);
    }

    /**
     * Stores the alarms with setOperations and then copies back getOperations, so the listener
     * gets the list the device holds. Each non-null alarm's unique id is written as the timestamp
     * in turn, so the last one in that list wins.
     */
    public void reportAlarmList(AbsControlDevice device, List<DeviceAlarm> deviceAlarms) {
        if (device == null) {
            return;
        }

        if (ListUtil.isNullOrBlank(deviceAlarms)) {
            return;
        }

        DeviceEventListener listener = device.getPrimaryChannel();
        device.setOperations(deviceAlarms);
        List<DeviceAlarm> alarms = new ArrayList<>(device.getOperations());
        for (DeviceAlarm alarm : alarms) {
            if (alarm != null) {
                device.setTimestamp(alarm.getUniqueId());
            }
        }
        if (listener != null) {
            listener.onAttributeUpdates(device.getDevId(), alarms);
        }
    }

    /**
     * Sends getAllAlarm with no arguments, a timeout of 15 and a new trace built from the device's
     * trace id. The callback is null, so the outcome is not observed here.
     */
    public void queryAllAlarms(AbsControlDevice device) {
        if (device == null) {
            return;
        }
        device.executeOperation("getAllAlarm", new ArrayList<>(), 15, Trace.createDITrace(device.getTraceId()), "getAllAlarm", null);
    }

    /**
     * On failure the current status is kept but re-set with the failure code, so listeners see the
     * error. This is skipped once the device has been destroyed.
     */
    public void queryAllProperties(AbsControlDevice device) {
        uSDKLogger.d("getAllProperty exec device = %s, hashCode = %d, module = %s", device.getDevId(),
                device.hashCode(), getModuleName());
        device.executeOperation("getAllProperty", new ArrayList<>(), 15, Trace.createDITrace(device.getTraceId()), "getAllProperty",
                new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                uSDKLogger.d("DeviceOperResp getAllProperty: onSuccess ");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("DeviceOperResp getAllProperty: onFailure, devId = %s, hashCode = %d, error = %s",
                        device.getDevId(), device.hashCode(), error);
                if (device.isDestroyed()) {
                    return;
                }
                device.setDeviceStatus(getModuleName(), device.getStatus(), error.getCode());
            }
        });
    }

    /**
     * An already connected device with no connect or disconnect in progress gets OK at once.
     * Otherwise the check is repeated on the executor. Under the service-device lock the busy flag
     * is raised and the request is sent synchronously. The device must still be the instance
     * registered under its id.
     */
    public void connectDevice(AbsControlDevice device, BasicReq req, ISimpleCallback callback) {
        if (device == null) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // The device's own busy flag. While it is set, the fast paths above do not short-circuit,
        // so a second call waits for the running connect or disconnect and then sees its result.
        AtomicBoolean syncing = device.getOperationBusy();
        if (device.isConnected() && !syncing.get()) {
            uSDKLogger.d("connect connected device id : %s, unSyn return ok", device.getDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }
        executor.dispatchToThread(device.getDevId(), () -> {
            if (device.isConnected() && !syncing.get()) {
                uSDKLogger.d("connect connected device id : %s, unSyn return ok", device.getDevId());
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            synchronized (device.getServiceDevice()) {
                syncing.set(true);
                // Catches a device that was unregistered or replaced while this task waited. The
                // busy flag is cleared before returning so later calls are not left waiting on it.
                if (device != getDevice(device.getDevId())) {
                    syncing.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
                    return;
                }
                if (device.isConnected()) {
                    syncing.set(false);
                    uSDKLogger.d("connect connected device id : %s, return ok", device.getDevId());
                    CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                    return;
                }
                long startTime = System.currentTimeMillis();
                // Blocks this executor thread for up to getDefaultTimeout seconds. Without a
                // response the result stays ERR_USDK_TIMEOUT.
                uSDKError error = sendRequestSync(req, getDefaultTimeout());
                uSDKLogger.d("do connect device id:%s-cost%d-request:%s-result:%s", device.getDevId(),
                        System.currentTimeMillis() - startTime, "" + req, error.getCode());
                // The callback is stored on the device whatever the result. The caller always
                // receives the response code mapped to an ErrorConst, and the busy flag drops only
                // after that.
                device.setConnectCallback(callback);
                if (error.getCode() == 0 || error.getCode() == CONNECT_ERROR_CODE) {
                    device.setConnected(true);
                }
                CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
                syncing.set(false);
            }
        });
    }

    /**
     * Same flow as connectDevice with the checks inverted: a disconnected idle device gets OK at
     * once, and the synchronous wait is a fixed 15 seconds.
     */
    public void disconnectDevice(AbsControlDevice device, BasicReq req, ISimpleCallback callback) {
        if (device == null) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        AtomicBoolean syncing = device.getOperationBusy();
        if (!device.isConnected() && !syncing.get()) {
            uSDKLogger.d("disconnect disconnected device id : %s, unSyn return ok", device.getDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }
        executor.dispatchToThread(device.getDevId(), () -> {
            if (!device.isConnected() && !syncing.get()) {
                uSDKLogger.d("disconnect disconnected device id : %s, unSyn return ok", device.getDevId());
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            synchronized (device.getServiceDevice()) {
                syncing.set(true);
                if (device != getDevice(device.getDevId())) {
                    syncing.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
                    return;
                }
                if (!device.isConnected()) {
                    syncing.set(false);
                    uSDKLogger.d("disconnect disconnected device id : %s, return ok", device.getDevId());
                    CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                    return;
                }
                long startTime = System.currentTimeMillis();
                uSDKError error = sendRequestSync(req, 15);
                uSDKLogger.d("do disconnect end device id:%s-cost%d-request:%s-result:%s", device.getDevId(),
                        System.currentTimeMillis() - startTime, "" + req, error.getCode());
                // Unlike connect, the caller is answered before the state changes. On 0 or
                // DISCONNECT_ERROR_CODE the device is marked not connected and its status becomes
                // STATUS_UNCONNECT with error 0.
                device.setDisconnectCallback(callback);
                CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
                if (error.getCode() == 0 || error.getCode() == DISCONNECT_ERROR_CODE) {
                    device.setConnected(false);
                    device.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_UNCONNECT, 0);
                }
                syncing.set(false);
            }
        });
    }

    /**
     * Checks run in order: module started, device registered, trace id present when tracing is
     * enabled, device ready, request filled. Each failure answers the callback before anything is
     * sent. Failures after the trace record is created are also recorded as acks.
     */
    public void readDeviceAttribute(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDevices,
                              String attrName, int timeout, Trace trace, ICallback<String> callback) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("readDeviceAttribute device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        // With distributed tracing enabled, a request without a trace or with an empty trace id is
        // rejected as an invalid parameter; the write and operation paths apply the same rule.
        if (TraceService.getInstance().isDITraceEnable()) {
            if ((null == trace) || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                CallbackCaller.failure(callback, error);
                return;
            }
        }

        CloudTraceRecord cloudTraceRecord = new CloudTraceRecord(trace, "read", device, System.currentTimeMillis());
        cloudTraceRecord.putParam("name", attrName);

        DeviceAttrReadReq req = newAttrReadReq();
        try {
            error = checkDeviceReady(device);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                error = fillOpReq(device, req);
            }
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                cloudTraceRecord.recordAck(error, System.currentTimeMillis());
                CallbackCaller.failure(callback, error);
                return;
            }
            // These run after fillOpReq, so the caller's devId replaces the one fillOpReq took
            // from the device, including its temporary-id fallback.
            req.setModule(getModuleName());
            req.setDevId(devId);
            req.setParentDevId(parentDevId);
            req.setSubdeviceList(subDevices);
            req.setName(attrName);

            req.setTimeout(timeout);
            req.setTraceId(trace == null ? null : trace.getTraceId());
            req.setNativeSender(innerNativeSender);
        } catch (Exception e) {
            uSDKLogger.e("tryReadDeviceAttr Error = %s", e.getMessage());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            cloudTraceRecord.recordAck(error, System.currentTimeMillis());
            CallbackCaller.failure(callback, error);
            return;
        }

        // A channel slot is taken for the timeout before sending. The response handler releases it
        // first, and releaseChannel returns the channel's own error used below.
        final AbsControlDevice.ChannelHealth channelHealth = device.addChannel(timeout);
        BusinessCenter.newInstance().sendRequest(req, timeout, response -> {
            uSDKError respError = channelHealth.releaseChannel();

            DeviceAttrReadResp readResponse = (DeviceAttrReadResp) response;
            uSDKError error1 = ErrorUtil.resp2Error(response);
            if (readResponse != null && error1 != null) {
                error1.setFailureReason(readResponse.getInvalidCode());
            }
            // When the response is a timeout or carries the default error code, and the channel
            // error is not OK, the channel error is kept; otherwise the response error wins. A
            // response timeout plus channel error X yields X, while a successful response yields
            // OK whatever the channel said.
            if ((error1.sameAs(ErrorConst.ERR_USDK_TIMEOUT) || (error1.getCode() == getDefaultErrorCode()))
                    && !respError.sameAs(ErrorConst.RET_USDK_OK)) {
            } else {
                respError = error1;
            }

            traceOperation(trace, "read", device, readResponse.getCode(), readResponse.getSpan(), readResponse.getBoardSpan());
            cloudTraceRecord.recordAck(respError, System.currentTimeMillis());
            if (respError.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, readResponse.getValue());
            } else {
                CallbackCaller.failure(callback, respError);
            }
        });
    }

    /**
     * Does nothing without a trace or when the response lacks a code or span. The node is built
     * lazily after a random delay in seconds. It records span, board span, the protocol from
     * getProtocolName and the network type from getNetworkType.
     */
    public final void traceOperation(Trace trace, String op, AbsControlDevice device, String code, String span, int boardSpan) {
        if (trace == null) {
            return;
        }
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(span)) {
            TraceUtils.lazyTrace(() -> {
                DITraceNode node = new DITraceNode("opack", op, device.getDevId(), code,
                        VersionManager.getInstance().getSDKVersion());
                node.add("span", span);
                node.add("sys", TraceNodeSystem.MODULE.name());
                node.add("prot", getProtocolName(device));
                node.add("bspan", String.valueOf(boardSpan));
                node.add("ntype", getNetworkType());
                trace.addDITraceNode(node);
            }, TraceUtils.getRandomDelaySeconds(), TimeUnit.SECONDS);
        }
    }

    /**
     * Delegates with an empty group id.
     */
    public void writeDeviceAttribute(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDeviceList,
                               String attrName, String attrValue, int timeout, Trace trace, ICallback<Void> callback) {
        writeAttributeWithGroup(innerNativeSender, devId, parentDevId, subDeviceList, attrName, attrValue, timeout, "", trace, callback);
    }

    /**
     * Same checks as readDeviceAttribute. The device and parent ids on the request are the ones
     * fillOpReq takes from the device object.
     */
    public void writeAttributeWithGroup(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDeviceList,
                                        String attrName, String attrValue, int timeout, String groupDevId, Trace trace, ICallback<Void> callback) {
        if ((!isModuleStarted())) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("writeDeviceAttribute device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        if (TraceService.getInstance().isDITraceEnable()) {
            if ((null == trace) || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                CallbackCaller.failure(callback, error);
                return;
            }
        }

        CloudTraceRecord cloudTraceRecord = new CloudTraceRecord(trace, "write", device);
        cloudTraceRecord.putParam("name", attrName);
        cloudTraceRecord.putParam("value", attrValue);

        DeviceAttrWriteReq req = newAttrWriteReq();
        try {
            error = checkDeviceReady(device);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                error = fillOpReq(device, req);
            }
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                cloudTraceRecord.recordAck(error, System.currentTimeMillis());
                CallbackCaller.failure(callback, error);
                return;
            }
            req.setSubdeviceList(subDeviceList);
            req.setName(attrName);
            req.setValue(attrValue);

            req.setTimeout(timeout);
            req.setTraceId(trace == null ? null : trace.getTraceId());
            req.setGroupDevId(groupDevId);
            req.setNativeSender(innerNativeSender);
        } catch (Exception e) {
            uSDKLogger.e("writeDeviceAttribute Error = %s", e.getMessage());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            cloudTraceRecord.recordAck(error, System.currentTimeMillis());
            CallbackCaller.failure(callback, error);
            return;
        }
        final AbsControlDevice.ChannelHealth channelHealth = device.addChannel(timeout);

        // The response is handled on a separate async task rather than on the thread that delivers
        // it.
        BusinessCenter.newInstance().sendRequest(req, timeout, resp -> uSDKAsyncTask.execute(() -> {
            uSDKError respError = channelHealth.releaseChannel();

            DeviceAttrWriteResp writeResponse = (DeviceAttrWriteResp) resp;
            uSDKError respError1 = ErrorUtil.resp2Error(resp);
            if (writeResponse != null && respError1 != null) {
                respError1.setFailureReason(writeResponse.getInvalidCode());
            }
            // An invalid-command error replaces the invalid code just set as failure reason with
            // the response's reason value.
            if (respError1.sameAs(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
                respError1.setFailureReason(String.valueOf(writeResponse.getReason()));
            }
            if ((respError1.sameAs(ErrorConst.ERR_USDK_TIMEOUT) || (respError1.getCode() == getDefaultErrorCode()))
                    && !respError.sameAs(ErrorConst.RET_USDK_OK)) {
            } else {
                respError = respError1;
            }

            // The ack is stamped with the time taken here, after the response arrived.
            long startTime = System.currentTimeMillis();
            traceOperation(trace, "write", device, writeResponse.getCode(), writeResponse.getSpan(), writeResponse.getBoardSpan());

            // A missing invalid code is recorded as -1.
            cloudTraceRecord.putParam("invalidCode", TextUtils.isEmpty(writeResponse.getInvalidCode()) ? Integer.valueOf(-1) : writeResponse.getInvalidCode());
            cloudTraceRecord.recordAck(respError, startTime);

            if (respError.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, respError);
            }
        }));
    }

    /**
     * Delegates with an empty group id.
     */
    public void doExecuteOperation(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDevices, String op,
                                   List<? extends DeviceArgument> args, int timeout, Trace trace, String tag, ICallback<Void> callback) {
        doExecuteOperationWithGroup(innerNativeSender, devId, parentDevId, subDevices, op, args, timeout, "", trace, tag, callback);
    }

    /**
     * Null args are rejected before any trace record exists. Each argument is copied in order into
     * an OperArgs name/value pair, and the group id goes onto the request.
     */
    public void doExecuteOperationWithGroup(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDevices, String op,
                                            List<? extends DeviceArgument> args, int timeout, String groupDevId, Trace trace, String tag,
                                            ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("execDeviceOperation device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (args == null) {
            uSDKLogger.e("execDeviceOperation args is null ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        if (TraceService.getInstance().isDITraceEnable()) {
            if ((null == trace) || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                CallbackCaller.failure(callback, error);
                return;
            }
        }

        // A blank tag falls back to op; the result names both the trace record and the trace node.
        String traceTag = StringUtil.isNullOrBlank(tag) ? "op" : tag;
        CloudTraceRecord cloudTraceRecord = new CloudTraceRecord(trace, traceTag, device);
        cloudTraceRecord.putParam("name", op);

        DeviceOperReq req = newOperReq();
        try {
            error = checkDeviceReady(device);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                error = fillOpReq(device, req);
            }
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                cloudTraceRecord.recordAck(error, System.currentTimeMillis());
                CallbackCaller.failure(callback, error);
                return;
            }
            req.setSubdeviceList(subDevices);
            req.setOp(op);
            List<OperArgs> operArgs = new ArrayList<>(args.size());
            for (DeviceArgument argument : args) {
                operArgs.add(new OperArgs(argument.getName(), argument.getValue()));
            }
            req.setArgs(operArgs);

            req.setTimeout(timeout);
            req.setGroupDevId(groupDevId);
            req.setTraceId(trace == null ? null : trace.getTraceId());
            req.setNativeSender(innerNativeSender);
        } catch (Exception e) {
            uSDKLogger.e("execDeviceOperation Error = %s", e.getMessage());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            cloudTraceRecord.recordAck(error, System.currentTimeMillis());
            CallbackCaller.failure(callback, error);
            return;
        }

        final AbsControlDevice.ChannelHealth channelHealth = device.addChannel(timeout);
        BusinessCenter.newInstance().sendRequest(req, timeout, resp -> {
            uSDKError respError = channelHealth.releaseChannel();

            DeviceOperResp operResponse = (DeviceOperResp) resp;
            uSDKError respError1 = ErrorUtil.resp2Error(resp);
            if (operResponse != null && respError1 != null) {
                respError1.setFailureReason(operResponse.getInvalidCode());
            }
            if (respError1.sameAs(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
                respError1.setFailureReason(String.valueOf(operResponse.getReason()));
            }
            if ((respError1.sameAs(ErrorConst.ERR_USDK_TIMEOUT) || (respError1.getCode() == getDefaultErrorCode()))
                    && !respError.sameAs(ErrorConst.RET_USDK_OK)) {
            } else {
                respError = respError1;
            }

            traceOperation(trace, traceTag, device, operResponse.getCode(), operResponse.getSpan(), operResponse.getBoardSpan());
            // The converted argument list is attached to the trace record only once the response
            // arrives.
            cloudTraceRecord.putParam("args", req.getArgs());
            cloudTraceRecord.putParam("invalidCode", TextUtils.isEmpty(operResponse.getInvalidCode()) ? Integer.valueOf(-1) : operResponse.getInvalidCode());
            cloudTraceRecord.recordAck(respError, System.currentTimeMillis());

            if (respError.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, respError);
            }
        });
    }

    /**
     * Same sequence as doExecuteOperationWithGroup, except that the callback is invoked directly
     * rather than through CallbackCaller and the group id is always empty.
     */
    public void doExecuteOperationForResult(INativeSender innerNativeSender, String devId, String parentDevId, List<Integer> subDevices, String op,
                                            List<? extends DeviceArgument> args, int timeout, Trace trace, String tag,
                                            ICallback<String> callback) {
        if (!isModuleStarted()) {
            callback.onFailure(ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("device<%s> executeOperationWithCommand device not found in deviceMap", devId);
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (args == null) {
            uSDKLogger.e("device<%s> executeOperationWithCommand args is null", devId);
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (TraceService.getInstance().isDITraceEnable()) {
            if ((null == trace) || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.e("device<%s> executeOperationWithCommand enable ditrace, but ditrace is null or traceId is null", devId);
                callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                return;
            }
        }

        String traceTag = StringUtil.isNullOrBlank(tag) ? "op" : tag;
        CloudTraceRecord cloudTraceRecord = new CloudTraceRecord(trace, traceTag, device);
        cloudTraceRecord.putParam("name", op);

        DeviceOperReq req = newOperReq();
        try {
            uSDKError error = checkDeviceReady(device);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                error = fillOpReq(device, req);
            }
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                cloudTraceRecord.recordAck(error, System.currentTimeMillis());
                callback.onFailure(error);
                return;
            }
            req.setSubdeviceList(subDevices);
            req.setOp(op);
            List<OperArgs> operArgs = new ArrayList<>(args.size());
            for (DeviceArgument argument : args) {
                operArgs.add(new OperArgs(argument.getName(), argument.getValue()));
            }
            req.setArgs(operArgs);

            req.setTimeout(timeout);
            req.setGroupDevId("");
            req.setTraceId(trace == null ? null : trace.getTraceId());
            req.setNativeSender(innerNativeSender);
        } catch (Exception e) {
            uSDKLogger.e("device<%s> executeOperationWithCommand Error = %s", devId, e.getMessage(), new Object[0]);
            cloudTraceRecord.recordAck(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), System.currentTimeMillis());
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final AbsControlDevice.ChannelHealth channelHealth = device.addChannel(timeout);
        BusinessCenter.newInstance().sendRequest(req, timeout, resp -> {
            uSDKError respError = channelHealth.releaseChannel();

            DeviceOperResp operResponse = (DeviceOperResp) resp;
            // Uses resp2ErrorNew, where the other request handlers use resp2Error.
            uSDKError respError1 = ErrorUtil.resp2ErrorNew(resp);
            if (operResponse != null) {
                respError1.setFailureReason(operResponse.getInvalidCode());
            }
            if (respError1.sameAs(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
                respError1.setFailureReason(String.valueOf(operResponse.getReason()));
            }
            if ((respError1.sameAs(ErrorConst.ERR_USDK_TIMEOUT) || (respError1.getCode() == getDefaultErrorCode()))
                    && !respError.sameAs(ErrorConst.RET_USDK_OK)) {
            } else {
                respError = respError1;
            }

            traceOperation(trace, traceTag, device, operResponse.getCode(), operResponse.getSpan(), operResponse.getBoardSpan());
            cloudTraceRecord.putParam("args", req.getArgs());
            cloudTraceRecord.putParam("invalidCode", TextUtils.isEmpty(operResponse.getInvalidCode()) ? Integer.valueOf(-1) : operResponse.getInvalidCode());
            cloudTraceRecord.recordAck(respError, System.currentTimeMillis());

            if (respError.sameAs(ErrorConst.RET_USDK_OK)) {
                // The success payload depends on the callback's type: a ResultCallback gets the
                // big data, a CommonCallback gets the extended TLV info, and anything else
                // gets the response's toString. ResultCallback is checked first, so a callback
                // that is both receives big data.
                if (callback instanceof ResultCallback) {
                    callback.onSuccess(operResponse.getBigData());
                } else if (callback instanceof CommonCallback) {
                    callback.onSuccess(operResponse.getExtendTLVInfo());
                } else {
                    callback.onSuccess(operResponse.toString());
                }
            } else {
                callback.onFailure(respError);
            }
        });
    }

    /**
     * Forwards the alarms untouched with softApSsid. Unlike reportAlarmList, nothing is stored on
     * the device.
     */
    public final void dispatchAlarm(AbsControlDevice device, List<DeviceAlarm> deviceAlarms, int softApSsid) {
        DeviceEventListener listener = device.getPrimaryChannel();
        if (listener != null) {
            listener.onAttributeChanged(deviceAlarms, softApSsid);
        }
    }

    /**
     * Forwards the raw attributes, then tries to mark the device ready even when no listener is
     * set.
     */
    public final void dispatchAttrs(AbsControlDevice device, List<DeviceAttribute> deviceAttributes, int softApSsid, String attrRrn) {
        DeviceEventListener listener = device.getPrimaryChannel();
        if (listener != null) {
            listener.onAttributesReported(deviceAttributes, softApSsid, attrRrn);
        }
        markReadyIfEligible(device);
    }

    /**
     * Returns false, leaving the caller to write normally, unless the device is registered, needs
     * property sync and this module is cloud. In that case the write becomes a one-argument
     * setProperty operation through executeOperationForResult, and true means the callback will be
     * answered there.
     */
    public boolean tryHandleWriteChangeToTlv(String deviceId, String parentId, List<Integer> subDevList, String attrName, String attrValue,
                                             int timeout, Trace trace, ICallback<Void> callback) {
        AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            return false;
        }

        if (!device.needsPropertySync()) {
            return false;
        }

        // Compared ignoring case, so Cloud and CLOUD also qualify.
        final String controlModule = "cloud";
        if (!controlModule.equalsIgnoreCase(getModuleName())) {
            uSDKLogger.d("tryHandleWriteChangeToTlv with module %s", getModuleName());
            return false;
        }

        List<DeviceArgument> args = new ArrayList<>(1);
        args.add(new DeviceArgument(attrName, attrValue));
        String op = "setProperty";

        this.executeOperationForResult(deviceId, parentId, subDevList, op, args, timeout, trace, "op", new ICallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (callback == null) {
                    return;
                }

                DeviceOperResp.ExtendTLVInfo extendTLVInfo = DeviceOperResp.parseExtendTlvInfo(json);
                if (extendTLVInfo == null) {
                    uSDKLogger.d("parseExtendTlvInfo failure %s", json);
                }
                // Success needs the parsed extended TLV info to have a non-null, empty result.
                // Anything else, including JSON that fails to parse, fails with
                // ERR_USDK_NOT_SUPPORT and the JSON as reason.
                if (extendTLVInfo != null && extendTLVInfo.getResult() != null && extendTLVInfo.getResult().isEmpty()) {
                    callback.onSuccess(null);
                } else {
                    uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
                    error.setFailureReason(json);
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });

        return true;
    }

    /**
     * Builds book, the attributes to report. BLE fat scales treat every attribute as changed and
     * overwrite the cache. Other channels merge through compareAndMergeAttrs, which adds only new
     * or changed values. When something changed, the listener gets book, and non-group devices
     * raise a module-wide change notice. The ready check runs whether or not anything changed.
     */
    public void updateAttributes(int elementAddr, AbsControlDevice device, List<DeviceAttribute> attributes) {
        if (device == null) {
            return;
        }

        if (ListUtil.isNullOrBlank(attributes)) {
            return;
        }

        // 要上报的属性列表
        HashMap<String, DeviceAttribute> book = new HashMap<>();

        Map<String, DeviceAttribute> attributeMap = device.getAttributes();
        boolean bChanged = false;
        if (DeviceChannel.isBleFatScale(device.getChannel())) {
            bChanged = true;
            for (DeviceAttribute deviceAttribute : attributes) {
                DeviceAttribute attr = new DeviceAttribute(deviceAttribute.getName(),
                        deviceAttribute.getValue(),
                        deviceAttribute.getUniqueId(),
                        deviceAttribute.getTimeStamp(),
                        deviceAttribute.getAttrSn());
                book.put(attr.getName(), attr);
                attributeMap.put(attr.getName(), attr);
            }
        } else {
            bChanged = compareAndMergeAttrs(device, attributeMap, attributes, book, false);
        }
        uSDKLogger.d("BaseControlService dev<%s> module<%s> notifyDevAttrChange: device attr is changed:%s, connect status: %s, attr size: %d",
                device.getDevId(), device.getDeviceType2(), new Object[]{bChanged, device.getStatus(), attributeMap.size()});

        if (bChanged) {
            // 有属性变化，需要通知事件
            book = new HashMap<>(book);
            // HashMap order is unspecified, so which entry's unique id becomes the device
            // timestamp does not follow report order.
            for (String attrName : book.keySet()) {
                DeviceAttribute deviceAttribute = book.get(attrName);
                if (deviceAttribute != null) {
                    device.setTimestamp(deviceAttribute.getUniqueId());
                    break;
                }
            }

            DeviceEventListener listener = device.getPrimaryChannel();
            if (listener != null) {
                listener.onAttributes(device.getDevId(), book);
            }

            if (!device.isGroup()) {
                ControlBaseNotifier.getInstance().notifyDevAttrChange(getModuleName(), device.getDevId(), elementAddr);
            }
        }

        markReadyIfEligible(device);
    }

    /**
     * Uses element address -1 for reports without an address of their own, such as sub-device
     * fan-out and BLE advertisements.
     */
    public void pushAttributes(AbsControlDevice device, List<DeviceAttribute> attributes) {
        updateAttributes(-1, device, attributes);
    }

    /**
     * Blocks until the response callback counts down the latch or timeout seconds pass. The result
     * slot starts as ERR_USDK_TIMEOUT, so a missing response returns that. An interrupt ends the
     * wait early, restores the interrupt flag and returns whatever the slot holds.
     */
    public final uSDKError sendRequestSync(BasicReq req, int timeout) {
         final CountDownLatch countDownLatch = new CountDownLatch(1);
         final uSDKError[] result = new uSDKError[]{(ErrorConst.ERR_USDK_TIMEOUT.toError())};
         BusinessCenter.newInstance().sendRequest(req, timeout, resp -> {
             result[0] = ErrorUtil.resp2Error(resp);
             countDownLatch.countDown();
         });

         try {
             boolean timeout_bool = countDownLatch.await(timeout, TimeUnit.SECONDS);
             uSDKLogger.d("syncSendReq await count reached zero ? %s", timeout_bool);
         } catch (InterruptedException e) {
             uSDKLogger.e("get excp %s !", e);
             //Restore interrupted state
             Thread.currentThread().interrupt();
         }

         return result[0];
    }

    /**
     * True only when both app id and app key are non-empty.
     */
    public final boolean isAppConfigured() {
        return !TextUtils.isEmpty(SDKRuntime.getInstance().getAppId())
               && !TextUtils.isEmpty(SDKRuntime.getInstance().getAppKey());
    }

    /**
     * A null callback is dropped before posting. Otherwise the error is posted to the UI thread
     * with an empty message.
     */
    public final void postErrorToUi(ErrorConst errorConst, ErrorMessageCallback callback) {
        if (callback == null) {
            return;
        }

        UIPoster.getInstance().post(() -> {
            if (callback == null) {
                return;
            }

            callback.onResult(errorConst, "");
        });
    }

    /**
     * Same as postErrorToUi for token callbacks, passing null instead of token data.
     */
    public final void postErrorToGatewayCallback(ErrorConst errorConst, TokenInfoCallback callback) {
        if (callback == null) {
            return;
        }

        UIPoster.getInstance().post(() -> {
            if (callback == null) {
                return;
            }

            callback.onResult(errorConst, null);
        });
    }

    /**
     * Posts onFail to the UI thread; a null callback is logged and skipped.
     */
    public void postErrorToResultCallback(ErrorConst errorConst, IResultCallback callback) {
        if (callback == null) {
            uSDKLogger.w("callbackWithError callback is null,so give up callback");
            return;
        }
        UIPoster.getInstance().post(() -> callback.onFail(errorConst));
    }

    public abstract void executeOperation(String devId, String parentDevId, List<Integer> subDevices, String op, List<? extends DeviceArgument> args,
                                          int timeout, Trace trace, String tag, ICallback<Void> callback);

    /**
     * tryHandleWriteChangeToTlv calls this on the same service to turn an attribute write into a
     * setProperty operation.
     */
    public abstract void executeOperationForResult(String devId, String parentDevId, List<Integer> subDevices, String op, List<? extends DeviceArgument> args,
                                                   int timeout, Trace trace, String tag, ICallback<String> callback);

    public abstract void readAttribute(String devId, String parentDevId, List<Integer> subDevices, String attrName,
                                             int timeout, Trace trace, ICallback<String> callback);

    public abstract void writeAttribute(String devId, String parentDevId, List<Integer> subDevices, String attrName,
                                              String attrValue, int timeout, Trace trace, ICallback<Void> callback);

    public abstract void queryNetworkQuality(final String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback);

    public abstract void queryDeviceState(final String devId, ISimpleCallback callback);

    /**
     * Checked in order: non-null, network available, status ready or connected. A connected device
     * with no network therefore yields ERR_USDK_NETWORK_IS_NONE rather than the not-connected
     * error.
     */
    public uSDKError checkDeviceReady(AbsControlDevice device) {
        if (device == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }

        if (!NetworkMonitor.getSingleInstance().isNetworkAvailable(SDKRuntime.getInstance().getContext())) {
            return ErrorConst.ERR_USDK_NETWORK_IS_NONE.toError();
        }

        if (device.getStatus() != DeviceStatus.STATUS_READY && device.getStatus() != DeviceStatus.STATUS_CONNECTED) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return ErrorConst.RET_USDK_OK.toError();
    }

    public DeviceOperReq newOperReq() {
        return new DeviceOperReq();
    }

    /**
     * Null devices and null or blank event lists stop here, so the listener never sees an empty
     * batch.
     */
    public void notifyDeviceEvents(final AbsControlDevice device, final List<DeviceEvent> deviceEvents) {
        if (device == null) {
            return;
        }

        if (ListUtil.isNullOrBlank(deviceEvents)) {
            return;
        }

        DeviceEventListener listener = device.getPrimaryChannel();
        if (listener != null) {
            listener.onEvents(device.getDevId(), deviceEvents);
        }
    }

    /**
     * Uses the temporary id when the device id is empty, and sends the device token as the BLE
     * device id. The base always returns OK; an override can return an error, and callers then
     * fail before sending.
     */
    public uSDKError fillOpReq(AbsControlDevice device, BasicOpReq op) {
        op.setModule(getModuleName());
        String devId = device.getDevId();
        if (TextUtils.isEmpty(devId)) {
            devId = device.getDeviceTmpId();
        }
        op.setDevId(devId);
        op.setParentDevId(device.getParentDevId());
        op.setIsGroup(device.isGroup());
        op.setBleDevId(device.getDeviceToken());
        return ErrorConst.RET_USDK_OK.toError();
    }

    public String getOpListKey() {
        return "OPLST";
    }

    public String getAckListKey() {
        return "ACKLST";
    }

    /**
     * Tracks devices reported as sub-devices and marks them offline once they stop being reported.
     * Its devices map is separate from the outer registry. The checking flag keeps at most one
     * background task running checkLoop.
     */
    public class OnlineChecker {
        /**
         * 10 * 60 * 1000 = 600,000 ms, ten minutes without a report.
         */
        public static final long OFFLINE_TIMEOUT_MS = 10 * 60 * 1000L;
        /**
         * 30,000 ms pause between full passes over the tracked devices.
         */
        public static final long CHECK_INTERVAL_MS = 30 * 1000L;
        /**
         * 50 ms pause after each device found still online.
         */
        public static final long CHECK_DELAY_MS = 50L;

        public ConcurrentHashMap<String, AbsControlDevice> devices = new ConcurrentHashMap<>();
        public AtomicBoolean checking = new AtomicBoolean(false);

        /**
         * Called on each report that names the device as a sub-device. It refreshes the
         * last-online time and sets READY when attributes exist and properties are loaded, else
         * CONNECTED, which also revives an offline device. onAllPropertyFinished runs only on a
         * transition into READY. A device with an empty id gets the status update but is not
         * tracked.
         */
        public void addDevice(final AbsControlDevice device) {
            if (device == null) {
                return;
            }

            device.updateLastOnlineTime();
            DeviceStatus status = device.getStatus();

            if (device.getAttributes() != null && !device.getAttributes().isEmpty() && device.isPropertiesLoaded()) {
                device.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_READY, 0);
            } else {
                device.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_CONNECTED, 0);
            }

            if (device.getStatus() == DeviceStatus.STATUS_READY && status != DeviceStatus.STATUS_READY) {
                device.onAllPropertyFinished();
            }

            String devId = device.getDevId();
            if (!TextUtils.isEmpty(devId)) {
                devices.put(devId, device);

                startCheckTask();
            }
        }

        public final void removeDevice(final AbsControlDevice device) {
            String devId = device.getDevId();
            if (!TextUtils.isEmpty(devId)) {
                devices.remove(devId);
            }
        }

        /**
         * The synchronized modifier and the checking flag together allow one task at a time.
         * onPostExecute restarts the task when devices were added after checkLoop found the map
         * empty. Such an addDevice saw checking still true and did not start a task itself.
         */
        public final synchronized void startCheckTask() {
            if (checking.get()) {
                return;
            }
            checking.set(true);
            new uSDKAsyncTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... voids) {
                    uSDKLogger.d("checkOnLine start");
                    checkLoop();
                    uSDKLogger.d("checkOnLine end");

                    checking.set(false);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    int size = devices.size();
                    if (size > 0) {
                        startCheckTask();
                    }
                }
            }.execute();
        }

        /**
         * Snapshots the map on each pass and returns only when it is empty. A device whose
         * binding-in-progress flag is already set is skipped this pass; otherwise the flag is held
         * while checkOnlineTimeout runs. A device found offline or timed out stops being tracked
         * until a later addDevice adds it again.
         */
        public final void checkLoop() {
            while (true) {
                uSDKLogger.d("checkOnLine loop...");

                List<AbsControlDevice> deviceList = new ArrayList<>(devices.values());
                if (deviceList.isEmpty()) {
                    return;
                }

                for (AbsControlDevice device : deviceList) {
                    if (device == null) {
                        continue;
                    }

                    if (!device.isBindingInProgress()) {
                        device.setBindingInProgress(true);
                        if (checkOnlineTimeout(device)) {
                            device.setBindingInProgress(false);
                            try {
                                Thread.sleep(CHECK_DELAY_MS);
                            } catch (InterruptedException excp) {
                                uSDKLogger.d("checkOnLine InterruptedException");

                                // Restore interrupted state
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            device.setBindingInProgress(false);
                            removeDevice(device);
                        }
                    }
                }

                SystemClock.sleep(CHECK_INTERVAL_MS);
            }
        }

        /**
         * Returns false, meaning stop tracking, for a device already offline or silent for at
         * least OFFLINE_TIMEOUT_MS; a timed-out device is set offline here. A last-online time of
         * t checked at t + 600,000 ms is exactly the limit, so the device goes offline.
         */
        public final boolean checkOnlineTimeout(final AbsControlDevice device) {
            DeviceStatus status = device.getStatus();
            if (status == DeviceStatus.STATUS_OFFLINE) {
                return false;
            }

            long lastOnlineTime = device.getLastOnlineTime();
            long now = System.currentTimeMillis();

            uSDKLogger.i("checkOnline <%s> <%s>,now is %d, lastOnLineTime: %d.",
                    getClass().getName(), device.getDevId(), new Object[]{now, lastOnlineTime});
            if (now - lastOnlineTime >= OFFLINE_TIMEOUT_MS) {
                uSDKLogger.i("checkOnline OFFLINE <%s>", device.getDevId());
                device.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_OFFLINE, 0);
                return false;
            }
            return true;
        }
    }

    public final OnlineChecker onlineChecker;

    public final UHomeDeviceManager deviceManager = UHomeDeviceManager.getInstance();

    public abstract boolean isModuleStarted();

    /**
     * Registers the shared notifier and creates the online checker. Subclass constructors run
     * after this, with reports already able to arrive.
     */
    public BaseControlService() {
        ControlBaseNotifier.getInstance().addNotifier(notifier);

        onlineChecker = new OnlineChecker();
    }

    /**
     * Maps NetUtil type codes to the ntype string used in trace nodes: 0 and 4 give 2, 1 and 9
     * give 1, 7 gives 3, and anything else gives 0.
     */
    public String getNetworkType() {
        int n = NetUtil.getType(SDKRuntime.getInstance().getContext());
        switch (n) {
            case 0:
                return "2";
            case 1:
                return "1";
            case 4:
                return "2";
            case 7:
                return "3";
            case 9:
                return "1";
            default:
                break;
        }

        return "0";
    }

    /**
     * The notifier callbacks treat an empty or null result as no mapping and keep the reported id.
     */
    public String getDevIdByElementAddr(int elementAddr) {
        return deviceManager.getDevIdWithElementAddr(elementAddr);
    }

    /**
     * Requires a started module, a registered and connected device in ready or connected status,
     * and a non-null sender. The request always targets the local module. A response errNo of 0
     * fills the five quality fields; any other errNo fails with the mapped error.
     */
    public void getNetworkQuality(INativeSender nativeSender, String devId, int timeout,
                                  Trace trace, ICallback<NetworkQualityInfo> callback) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            uSDKLogger.e("getNetworkQuality device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (!device.isConnected()) {
            uSDKLogger.d("getNetworkQuality device not connected");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return;
        }

        if (device.getStatus() != DeviceStatus.STATUS_READY && device.getStatus() != DeviceStatus.STATUS_CONNECTED) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // Unlike read, write and operation requests, a missing trace id is only logged here and
        // the request still goes out.
        if (TraceService.getInstance().isDITraceEnable()) {
            if ((null == trace) || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.d("enable ditrace,but ditrace is null or traceId is null");
            }
        }

        if (nativeSender == null) {
            uSDKLogger.e("getNetworkQuality with null sender");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        NetworkQualityReq req = new NetworkQualityReq();
        req.setTimeout(timeout);
        req.setTraceId(trace == null ? "" : trace.getTraceId());
        req.setNativeSender(nativeSender);
        req.setDevId(devId);
        req.setModule("local");
        BusinessCenter.newInstance().sendRequest(req, timeout, resp -> {
            NetworkQualityResp response = (NetworkQualityResp) resp;

            if (response.getErrNo() != 0) {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
            } else {
                NetworkQualityInfo info = new NetworkQualityInfo();
                info.setStrength(response.getStrength());
                info.setLocalPacketLossRate(response.getLplr());
                info.setLocalRoundTripTime(response.getLrtt());
                info.setRemotePacketLossRate(response.getRplr());
                info.setRemoteRoundTripTime(response.getRrtt());
                CallbackCaller.success(callback, info);
            }
        });
    }

    /**
     * Sent without an explicit timeout. The callback always gets the response errNo mapped to an
     * ErrorConst, success included.
     */
    public void getDeviceState(INativeSender nativeSender, String devId, ISimpleCallback callback) {
        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        if (devices.get(devId) == null) {
            uSDKLogger.e("getDeviceState device not found in deviceMap ");
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        DeviceStateReq req = new DeviceStateReq();
        try {
            req.setNativeSender(nativeSender);
            req.setDevId(devId);
            req.setModule(getModuleName());
        } catch (Exception e) {
            uSDKLogger.e("getDeviceState Error = %s", e.getMessage());
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        BusinessCenter.newInstance()
                .sendRequest(req, resp -> {
                    uSDKLogger.d("getDeviceState ret %d", resp.getErrNo());
                    CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(resp.getErrNo()));
                });
    }

    /**
     * Both quality requests skip the started and registered checks and hand straight off to
     * DeviceNetQualityManager with the runtime context.
     */
    public void requestDeviceNetQuality(String accountId, String devId, DeviceCallback callback) {
        DeviceNetQualityManager.getInstance().requestDeviceNetQuality(SDKRuntime.getInstance().getContext(), accountId, devId, callback);
    }

    public void requestDeviceNetQualityV2(String accountId, String devId, ICallback<NetworkQualityInfoV2> callback) {
        DeviceNetQualityManager.getInstance().requestDeviceNetQualityV2(SDKRuntime.getInstance().getContext(), accountId, devId, callback);
    }

    /**
     * Module and app-config errors are posted to the UI thread. An empty device id or an
     * unregistered device returns without answering the callback. The account id is checked last,
     * after the connection status.
     */
    public void requestDeviceToken(String accountId, String devId, ErrorMessageCallback callback) {
        if (!isModuleStarted()) {
            postErrorToUi(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }

        if (!isAppConfigured()) {
            postErrorToUi(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, callback);
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            return;
        }

        AbsControlDevice device = devices.get(devId);
        if (device == null) {
            return;
        }

        if (device.getStatus() != DeviceStatus.STATUS_CONNECTED
                && device.getStatus() != DeviceStatus.STATUS_READY) {
            postErrorToUi(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED, callback);
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            postErrorToUi(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, callback);
            return;
        }

        DeviceNetQualityManager.getInstance().requestDeviceToken(SDKRuntime.getInstance().getContext(), accountId, devId, callback);
    }

    /**
     * Does not look up the device. deviceAddress is passed straight through once the module, app
     * config and account id checks pass.
     */
    public void invalidateDeviceToken(String accountId, String deviceAddress, ISimpleCallback callback) {
        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        if (!isAppConfigured()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_APPID_APPKEY_NULL);
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        DeviceNetQualityManager.getInstance().invalidateDeviceToken(SDKRuntime.getInstance().getContext(), accountId, deviceAddress, callback);
    }

    /**
     * Same gating as invalidateDeviceToken, with errors posted to the UI thread through
     * postErrorToGatewayCallback.
     */
    public void requestDeviceTokenList(String accountId, TokenInfoCallback callback) {
        if (!isModuleStarted()) {
            postErrorToGatewayCallback(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }

        if (!isAppConfigured()) {
            postErrorToGatewayCallback(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, callback);
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            postErrorToGatewayCallback(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, callback);
            return;
        }

        DeviceNetQualityManager.getInstance().requestDeviceTokenList(SDKRuntime.getInstance().getContext(), accountId, callback);
    }

    /**
     * Returns true if any attribute was added or changed. Null entries and nameless entries are
     * skipped, and with filter set, subDeviceList is skipped in any letter case. New names go into
     * both maps. Known names put the fresh copy in book while the cached object is updated field
     * by field and keeps its identity. Cache {a=1} with report [a=1, b=2] reports only b.
     */
    public final boolean compareAndMergeAttrs(AbsControlDevice device, Map<String, DeviceAttribute> cacheMap, List<DeviceAttribute> deviceAttributes, Map<String, DeviceAttribute> book, boolean filter) {
        if (deviceAttributes == null) {
            return false;
        }

        boolean changed = false;
        for (DeviceAttribute deviceAttribute : deviceAttributes) {
            String attrName;
            if ((deviceAttribute == null) || ((attrName = deviceAttribute.getName()) == null)) {
                uSDKLogger.w("compareAttrMap error nAttr = %s", deviceAttribute);
                continue;
            }
            if (filter && attrName.equalsIgnoreCase("subDeviceList")) {
                continue;
            }
            DeviceAttribute attr;
            DeviceAttribute cacheAttr;
            try {
                attr = new DeviceAttribute(deviceAttribute.getName(),
                                           deviceAttribute.getValue(),
                                           deviceAttribute.getUniqueId(),
                                           deviceAttribute.getTimeStamp(),
                                           deviceAttribute.getAttrSn());
                cacheAttr = cacheMap.get(attrName);
                // An attribute counts as unchanged only if it is cached with an equal value and
                // isAttrChanged is false.
                if (cacheAttr != null
                        && cacheAttr.getValue().equals(attr.getValue())
                        && !isAttrChanged(device, cacheAttr, attr)) {
                    continue;
                }
            } catch (Exception setItemException) {
                uSDKLogger.w("Attr set error", setItemException);
                continue;
            }
            try {
                if (cacheAttr == null) {
                    cacheMap.put(attrName, attr);
                    book.put(attrName, attr);
                } else {
                    book.put(attrName, attr);
                    cacheAttr.setValue(attr.getValue());
                    cacheAttr.setUniqueId(attr.getUniqueId());
                    cacheAttr.setTimeStamp(attr.getTimeStamp());
                    cacheAttr.setAttrSn(attr.getAttrSn());
                }

                changed = true;
            } catch (Exception setItemException) {
                uSDKLogger.w("Attr set error", setItemException);
                changed = true;
            }
        }//end of for

        return changed;
    }

    /**
     * Only channels with advertisement ability treat a differing unique id as a change when the
     * values are equal. Every other channel compares by value alone.
     */
    public final boolean isAttrChanged(AbsControlDevice device, DeviceAttribute cacheAttr, DeviceAttribute attr) {
        if (DeviceChannel.isHasAdvAbility(device.getChannel())
                && (cacheAttr.getUniqueId() != attr.getUniqueId())) {
            return true;
        }

        return false;
    }

    /**
     * Sends the bytes Base64-encoded with the given biz type, version 0 and needReport as the
     * broadcast flag, with a timeout of 5. It always goes through SDKBaseNativeService rather than
     * getNativeSender, and the consumer receives the cast response.
     */
    public void sendTtCommand(String devId, String traceId, int needReport, int bizType,
                                  byte[] data, Consumer<UcomGenTTResp> callback) {

        UcomGenTTReq req = new UcomGenTTReq();
        req.setDevId(devId);
        req.setModule(getModuleName());
        req.setTraceId(traceId);
        req.setBroadcast(needReport);
        req.setNativeSender(SDKBaseNativeService.getInstance());
        req.setFrom(1);
        req.setTt_version(0);
        req.setTt_bizType(bizType);
        req.setTt_data(StringUtil.encodeByBase64(data));
        MessageCommunication.newInstance().sendRequest(req, 5, resp -> {
                UcomGenTTResp response = (UcomGenTTResp) resp;
                callback.accept(response);
        });
    }

    /**
     * A response switch value of 1 maps to true and any other value to false. Failures carry the
     * proxy details filled in by fillFailureInfo.
     */
    public void getUmeshSwitch(String devId, int timeout, ICallback<Boolean> callback) {
        DeviceGetUmeshSwitchReq req = new DeviceGetUmeshSwitchReq();
        req.setDevId(devId);
        req.setModule(getModuleName());
        req.setTimeout(timeout);
        req.setNativeSender(getNativeSender());
        MessageCommunication.newInstance().sendRequest(req, timeout, resp -> {
            DeviceGetUmeshSwitchResp response = (DeviceGetUmeshSwitchResp) resp;
            uSDKError error = ErrorUtil.ret2Error(response.getErrNo());
            // Compared by identity with RET_USDK_OK, so success depends on ret2Error returning
            // that same constant.
            if (error == uSDKError.RET_USDK_OK) {
                int uswitch = response.getUmeshSwitch();
                callback.onSuccess(uswitch == 1);
            } else {
                fillFailureInfo(response, error);
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Same flow as getUmeshSwitch; success answers null, and a failure is passed to the callback
     * directly.
     */
    public void setUmeshSwitch(String devId, int uswitch, int timeout, ICallback<Void> callback) {
        DeviceSetUmeshSwitchReq req = new DeviceSetUmeshSwitchReq();
        req.setDevId(devId);
        req.setModule(getModuleName());
        req.setTimeout(timeout);
        req.setUmeshSwitch(uswitch);
        req.setNativeSender(getNativeSender());
        MessageCommunication.newInstance().sendRequest(req, timeout, resp -> {
            DeviceSetUmeshSwitchResp response = (DeviceSetUmeshSwitchResp) resp;
            uSDKError error = ErrorUtil.ret2Error(response.getErrNo());
            if (error == uSDKError.RET_USDK_OK) {
                callback.onSuccess(null);
            } else {
                fillFailureInfo(response, error);
                callback.onFailure(error);
            }
        });
    }

    /**
     * Puts the proxy code into the failure reason and the proxy info into the description. Then
     * each payload content entry with a non-null key and value is added to the error as a string.
     */
    public final void fillFailureInfo(DeviceUmeshSwitchResp response, uSDKError error) {
        error.setFailureReason(response.getCloProxyRetCode());
        error.setDescription(response.getCloProxyRetInfo());
        PayloadRsp payload = response.getPayload();
        if (payload == null) {
            return;
        }

        Map<String, Object> content = payload.content;
        if (content == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : content.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            error.put(key, value.toString());
        }
    }

    /**
     * The base always answers ERR_USDK_NOT_SUPPORT with null data on the UI thread; a null
     * callback is only logged.
     */
    public void getDeviceBindInfo(String accountId, String deviceId, int timeout,
                                  String uuid, String uplusId, ProtocolType protocolType,
                                  boolean qcBindSupport, TraceNode trace,
                                  String accessToken, ErrorStringCallback callback) {
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
            } else {
                uSDKLogger.w("getDeviceBindInfo callback is null,so give up callback");
            }
        });
    }

    /**
     * Hook reached from registerIfAbsent when an advertised device is not yet registered; empty
     * here.
     */
    public void onBindingChanged(String deviceId, String uplusId, String bleDevId) {
    }

    /**
     * Returns the lock for key, creating it on first use. The get-then-put is guarded by the
     * caller-supplied object's monitor. Callers must pass the same guard object for a key, or two
     * of them could each create a different lock.
     */
    public Object getLock(Object object, String key) {
        synchronized (object) {
            Object lockObject = lockMap.get(key);
            if (lockObject != null) {
                return lockObject;
            }
            lockObject = new Object();
            lockMap.put(key, lockObject);
            return lockObject;
        }
    }
}
