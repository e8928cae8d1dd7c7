/*
 * Keeps the shared state of one controllable device: status, connection, auth and alarm flags,
 * cached attributes and alarms, child device ids, and the channels that watch it. Every status
 * change goes through setDeviceStatus, which updates the status and error number once. It then
 * fans the change out to the listeners in channelsById, to each open ChannelHealth record, and to
 * a lazily built trace node. Token checks and authorization ask the BaseControlService first and
 * then read or write device attributes, with most results posted through UIPoster. Subclasses
 * supply the service, the module and the protocol operations.
 */
package app.alarm;

import android.text.TextUtils;

import melranex.DeviceIdUtils;
import app.control.BaseControlService;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.IConnectStatusObserver;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.thread.DeduplicationTask;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.EventBrake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base for devices served by the BaseControlService that a subclass returns from
 * getControlService; some helpers here check that service for null and others, such as
 * getConnectType, use it directly.
 */
public abstract class AbsControlDevice extends BaseDeviceInfo {

    /**
     * 伪离线状态错误码
     */
    public static final int PHONE_OFFLINE_CODE = -25014;
    /**
     * 属性超时时间,Ms
     */
    public static final long PROPERTY_TIMEOUT_MS = 15000;
    /**
     * Timeout argument passed to readAttribute and writeAttribute in the token flows; its unit is
     * whatever those subclass methods take.
     */
    private static final int PROPERTY_TIMEOUT_SENT_MS = 15;
    /**
     * Keys into channelsById: the primary slot is read by the channel checks, and the secondary
     * slot is removed instead of set when given null.
     */
    public static final Integer PRIMARY_CHANNEL_KEY = 1;
    public static final Integer SECONDARY_CHANNEL_KEY = 2;

    /**
     * errorNo 是针对daviceStatus的,表示离线时候errorNo
     */
    public volatile int errorNo;

    /**
     * Held and returned as set; nothing in this class reads it for its own logic.
     */
    public String deviceToken;
    public AppProtocolType protocolType;
    public long timestamp;
    /**
     * Stays null until the first addChildDeviceId call creates it, so callers of getChildDeviceIds
     * must allow for null.
     */
    public List<String> childDeviceIds;
    public Map<String, DeviceAttribute> attributes;
    public List<DeviceAlarm> operations;
    /**
     * Created in initState; setDeviceStatus compares and sets it while holding its monitor, so two
     * equal updates cannot both notify.
     */
    public AtomicReference<DeviceStatus> status;
    public AtomicBoolean authed;
    public AtomicBoolean propertiesLoaded;
    /**
     * Also the monitor registerToService holds while it queries properties and sets this flag.
     */
    public final AtomicBoolean registered = new AtomicBoolean();
    public AtomicBoolean alarmEnabled;
    public AtomicBoolean connected;
    /**
     * Wall-clock milliseconds, set in initState and refreshed by updateLastOnlineTime.
     */
    public long lastOnlineTime;
    /**
     * Copy-on-write, so notifyChannelStatus can iterate while channels are added or released on
     * other threads.
     */
    public List<ChannelHealth> channels;
    public AtomicBoolean bindingInProgress;
    /**
     * Exposed through getConnectCallbacks and getDisconnectCallbacks; nothing in this class adds
     * to or fires them.
     */
    public final EventBrake<ISimpleCallback> connectCallbacks = new EventBrake<>();
    public final EventBrake<ISimpleCallback> disconnectCallbacks = new EventBrake<>();

    /**
     * Only exposed through getOperationBusy; no method here sets or reads it.
     */
    public final AtomicBoolean operationBusy = new AtomicBoolean(false);
    public UHomeDeviceManager deviceManager = UHomeDeviceManager.getInstance();

    // 获取全部属性的去重任务
    public final DeduplicationTask getPropertyTask = new DeduplicationTask(new Runnable() {
        // getTimeoutMs is evaluated while fields are initialized, before the constructor body runs
        // initState; it reads only static state, so that order is safe.
        @Override
        public void run() {

            // Leaves early when the device cannot be reached or is already READY; otherwise it
            // marks the device registered through the service's property query and then executes
            // this same task again.
            if (checkUnreachable()) return;
            if (checkAlreadyReady()) return;


            registerDevice(AbsControlDevice.this);
            fetchProperties();
        }

        // Same test as isUnreachable: not connected, or status UNCONNECT, OFFLINE or CONNECTING.
        private boolean checkUnreachable() {
            if (isUnreachable()) {
                return true;
            }
            return false;
        }

        // READY means all properties have already arrived, so another fetch is skipped.
        private boolean checkAlreadyReady() {
            if (getStatus() == DeviceStatus.STATUS_READY) {
                uSDKLogger.d("DeviceOperResp getAllProperty exit,device already STATUS_READY");
                return true;
            }
            return false;
        }

        private void fetchProperties() {
            //获取全部属性
            getPropertyTask.execute();
        }
    }, getTimeoutMs());

    /**
     * ConcurrentHashMap rejects null values, so setPrimaryChannel needs a non-null listener;
     * setSecondaryChannel removes its key instead of storing null.
     */
    public Map<Integer, DeviceEventListener> channelsById = new ConcurrentHashMap<>();

    /**
     * 构造设备对象
     *
     * @param deviceId   设备Id
     * @param deviceType 设备类型
     * @param uplusid    虚拟Id
     * @param deviceName 设备名称
     * @param mac        设备Mac
     */
    public AbsControlDevice(String deviceId, String deviceType, String uplusid, String deviceName, String mac) {
        // setUplusId starts the protocol-type lookup before initState creates the state fields;
        // the lookup callbacks only touch protocolType, so this order holds.
        super(deviceId, deviceName, deviceType, mac);
        setUplusId(uplusid);
        initState();
    }

    /**
     * Used by the setUplusId callbacks to store the looked-up type on the device.
     */
    public static AppProtocolType assignProtocolType(AbsControlDevice device, AppProtocolType type) {
        device.protocolType = type;
        return type;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public List<String> getChildDeviceIds() {
        return childDeviceIds;
    }

    public AtomicBoolean getOperationBusy() {
        return operationBusy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void removeFromService() {
        getControlService().handleDeviceConnected(getDevId());
    }

    /**
     * channels is created before status and the first setDeviceStatus call, because that call
     * notifies every ChannelHealth. The fresh AtomicReference holds null, so the UNCONNECT update
     * is never skipped as a duplicate. A later call resets all flags and containers but leaves
     * channelsById and childDeviceIds as they are.
     */
    public final void initState() {
        channels = new CopyOnWriteArrayList();
        status = new AtomicReference();
        setDeviceStatus(getConnectType(), DeviceStatus.STATUS_UNCONNECT, 0);
        operations = new ArrayList();
        attributes = new ConcurrentHashMap();
        authed = new AtomicBoolean(false);
        propertiesLoaded = new AtomicBoolean(false);
        alarmEnabled = new AtomicBoolean(false);
        connected = new AtomicBoolean(false);
        lastOnlineTime = System.currentTimeMillis();
        bindingInProgress = new AtomicBoolean(false);
    }

    /**
     * Only devices whose uplus id is a known type take part. The device first adds itself to its
     * parent, if the service holds one. Then, unless its own id is a sub-device id, it adopts
     * every service device that counts as its sub-device. No check for duplicates is made, so a
     * second call adds each id again.
     */
    public void attachToParentDevices() {

        if (!DeviceIdUtils.isKnownType(getUplusId())) {
            return;
        }

        String parentDevId = getParentDevId();
        String devId = getDevId();
        if (!TextUtils.isEmpty(parentDevId)) {
            AbsControlDevice parent = getControlService().getDevice(parentDevId);
            if (parent != null) {
                parent.addChildDeviceId(devId);
            }
        }

        if (DeviceIdUtils.isSubIdFormat(devId)) {
            return;
        }

        for (String id : getControlService().getAllDeviceIds()) {
            if (DeviceIdUtils.isSubDevice(devId, id)) {
                addChildDeviceId(id);
            }
        }
    }

    /**
     * The list is created lazily without a lock; ids are appended as given, duplicates included.
     */
    public final void addChildDeviceId(String childDeviceId) {
        if (childDeviceIds == null) {
            childDeviceIds = new CopyOnWriteArrayList<>();
        }
        childDeviceIds.add(childDeviceId);
    }

    /**
     * Runs the same deduplicated task as getPropertyTask.execute(), with the flag that
     * DeduplicationTask defines.
     */
    public void executeGetPropertyTask() {
        getPropertyTask.execute(true);
    }

    public void stopGetPropertyTask() {
        getPropertyTask.stop();
    }

    public boolean isAuthed() {
        return authed.get();
    }

    // 未连接、离线或连接中时不获取属性
    public boolean isUnreachable() {
        // The connected flag is checked first, so a device with status READY still counts as
        // unreachable while connected is false.
        return !isConnected() || getStatus() == DeviceStatus.STATUS_UNCONNECT || getStatus() == DeviceStatus.STATUS_OFFLINE
                || getStatus() == DeviceStatus.STATUS_CONNECTING;
    }

    public boolean isPrimaryChannelActive() {
        DeviceEventListener listener = getPrimaryChannel();
        return listener != null && listener.isRunning();
    }

    public boolean isPrimaryChannelSubscribed() {
        DeviceEventListener listener = getPrimaryChannel();
        return listener != null && listener.isSubscribed();
    }

    /**
     * True when needsPropertySync is false or the primary channel is not running. With the
     * defaults here needsPropertySync is false, so it is always true unless a subclass overrides
     * it. onAllPropertyFinished uses it to decide whether to query alarms.
     */
    public boolean needsReauthorize() {
        return !needsPropertySync() || !isPrimaryChannelActive();
    }

    /**
     * Defaults for subclasses to override; each answers false here.
     */
    public boolean isLocalOnly() {
        return false;
    }

    public boolean isSubDevice() {
        return false;
    }

    public boolean needsPropertySync() {
        return false;
    }

    /**
     * True once at least one attribute is cached; setDeviceStatus to OFFLINE and clearOnDisconnect
     * empty the map again.
     */
    public boolean hasTlvAttributes() {
        return attributes != null && !attributes.isEmpty();
    }

    /** A control device is destroyed once its service no longer holds it. */
    public boolean isDestroyed() {
        BaseControlService service = getControlService();
        // Compared by identity, so a newer instance that the service holds under the same id makes
        // this one count as destroyed.
        return service == null || service.getDevice(getDevId()) != this;
    }

    /**
     * Single slots set through the setters, separate from the EventBrake collections above.
     */
    public ISimpleCallback connectCallback;
    public ISimpleCallback disconnectCallback;

    public void setConnectCallback(ISimpleCallback callback) {
        connectCallback = callback;
    }

    public void setDisconnectCallback(ISimpleCallback callback) {
        disconnectCallback = callback;
    }

    public long getTimeoutMs() {
        // 15000 ms normally, doubled to 30000 ms on a low platform.
        return AndroidDeviceUtil.isLowPlatform() ?
            PROPERTY_TIMEOUT_MS * 2 : PROPERTY_TIMEOUT_MS;
    }

    public abstract void release();

    public abstract void disconnectDevice(ISimpleCallback callback);

    public abstract void disconnectLocal(ISimpleCallback callback);

    public abstract void connectDevice(boolean needProperty, ISimpleCallback callback);

    /**
     * Subclasses implement the transport; the token flows below depend on readAttribute and
     * writeAttribute.
     */
    public abstract void executeOperationForResult(String operation, List<? extends DeviceArgument> args, Trace trace, ICallback<String> callback);

    public abstract void executeOperation(String operation, List<? extends DeviceArgument> args, int timeout, Trace trace, String tag, ICallback<Void> callback);

    public abstract void readAttribute(String attrName, int timeout, Trace trace, ICallback<String> callback);

    public abstract void writeAttribute(String attrName, String value, int timeout, Trace trace, ICallback<Void> callback);

    public abstract String getDeviceType2();

    /**
     * 检测设备Token是否有效
     *
     * @param token token
     */
    public void checkTokenValidity(String token, BooleanCallback callback) {
        // The result is reached in stages. A failed token-list request reports its own error and
        // false. Otherwise the list entries whose device id equals this id are counted. Zero
        // matches give false. Matches while the status is neither CONNECTED nor READY give true
        // without asking the device. Matches while CONNECTED or READY read the authDeviceState
        // attribute. Example: three entries, one for this device, status OFFLINE, gives a count of
        // 1 and an immediate true.
        BaseControlService controlService = getControlService();
        if (controlService  != null) {
            controlService.requestDeviceTokenList(token, (result, deviceTokenJsonList) -> {
                if (!result.equals(ErrorConst.RET_USDK_OK)) {
                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onResult(result, false);
                        }
                    });
                } else {
                    String devId = getDevId();

                    int size = 0;
                    if (null != deviceTokenJsonList) {
                        for (DeviceTokenInfo item : deviceTokenJsonList) {
                            if (item.getDeviceId().equals(devId)) {
                                size++;
                            }
                        }
                    }
                    uSDKLogger.i("isvalid~~~~~~" + size);

                    if (size == 0) {
                        UIPoster.getInstance().post(() -> {
                            if (callback != null) {
                                callback.onResult(result, false);
                            }
                        });
                    } else if (size > 0 && getStatus() != DeviceStatus.STATUS_CONNECTED && getStatus() != DeviceStatus.STATUS_READY) {
                        UIPoster.getInstance().post(() -> {
                            if (callback != null) {
                                callback.onResult(result, true);
                            }
                        });
                    } else if (size > 0 && (getStatus() == DeviceStatus.STATUS_CONNECTED || getStatus() == DeviceStatus.STATUS_READY)) {
                        // A connected device is asked directly; only the exact string "True"
                        // counts as authorized, and null or any other text gives false.
                        readAttribute("authDeviceState", PROPERTY_TIMEOUT_SENT_MS, Trace.createDITrace(), new ICallback<String>() {
                            public void onSuccess(String jsonObject) {
                                if (null != jsonObject && jsonObject.equals("True")) {
                                    UIPoster.getInstance().post(() -> {
                                        if (callback != null) {
                                            callback.onResult(ErrorConst.RET_USDK_OK, true);
                                        }
                                    });
                                } else {
                                    UIPoster.getInstance().post(() -> {
                                        if (callback != null) {
                                            callback.onResult(ErrorConst.RET_USDK_OK, false);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(uSDKError uSDKError) {
                                if (callback != null) {
                                    callback.onResult(ErrorConst.RET_USDK_OK, true);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // With no service the answer is DEVICE_NOT_FOUND and false, still posted on the UI
            // poster.
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onResult(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, false);
                }
            });
        }
    }

    /**
     * 发送Token
     *
     * @param token    token
     * @param listener listener
     */
    public void authDeviceToken(final String token, final ISimpleCallback listener) {
        // Asks the service to invalidate the token for this device id; only when that returns OK
        // is the authDeviceToken attribute written with an empty string.
        BaseControlService service = getControlService();
        if (service == null) {
            uSDKLogger.d("invalidDeviceToken to device %s but controlService is null", getDevId());
            UIPoster.getInstance().post(() -> {
                if (null != listener) {
                    listener.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
                }
            });
            return;
        }

        // The return at the end of the OK branch exits only this lambda, which keeps the service's
        // result from also being posted after the write.
        service.invalidateDeviceToken(token, getDevId(), retVal -> {
            if (retVal.equals(ErrorConst.RET_USDK_OK)) {
                writeAttribute("authDeviceToken", "", PROPERTY_TIMEOUT_SENT_MS, Trace.createDITrace(), new ICallback<Void>() {
                    public void onSuccess(Void jsonObject) {
                        if (listener != null) {
                            listener.onCallback(ErrorConst.RET_USDK_OK);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        if (listener != null) {
                            listener.onCallback(ErrorConst.RET_USDK_OK);
                        }
                    }
                });
                return;
            }
            UIPoster.getInstance().post(() -> {
                if (null != listener) {
                    listener.onCallback(retVal);
                }
            });

        });


    }

    /**
     * 更新最后上线时间
     */
    public void updateLastOnlineTime() {
        // Overwrites with the current wall-clock time; no comparison with the previous value is
        // made.
        uSDKLogger.i("checkOnline updateLastOnLineTime <%s>", getDevId());
        lastOnlineTime = System.currentTimeMillis();
    }

    /**
     * 发送Token
     *
     * @param token    token
     * @param listener listener
     */
    public void authDeviceTokenWithFallback(final String token, final ISimpleCallback listener) {
        // Requests a device token from the service and writes it to authDeviceToken; a successful
        // write reports OK. If the write fails, authDeviceToken is run to invalidate the token.
        // Once that finishes, the listener gets DEVICE_AUTHORIZE_ERROR whatever the fallback
        // returned. A non-OK service result or a missing service is passed straight on.
        BaseControlService service = getControlService();
        if (service != null) {
            service.requestDeviceToken(token, getDevId(), (retVal, deviceToken) -> {
                if (retVal.equals(ErrorConst.RET_USDK_OK)) {
                    writeAttribute("authDeviceToken", deviceToken, PROPERTY_TIMEOUT_SENT_MS, Trace.createDITrace(), new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void jsonObject) {
                            if (listener != null) {
                                listener.onCallback(ErrorConst.RET_USDK_OK);
                            }
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            // The fallback's own result is ignored; only its completion triggers
                            // the posted DEVICE_AUTHORIZE_ERROR.
                            authDeviceToken(token, ret1 -> UIPoster.getInstance().post(() -> {
                                if (listener != null) {
                                    listener.onCallback(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR);
                                }
                            }));
                        }
                    });
                } else {
                    UIPoster.getInstance().post(() -> {
                        if (null != listener) {
                            listener.onCallback(retVal);
                        }
                    });

                }
            });
        } else {
            UIPoster.getInstance().post(() -> {
                if (null != listener) {
                    listener.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
                }
            });
        }
    }

    public void setAuthed(boolean authed) {
        this.authed.set(authed);
    }

    public void setPropertiesLoaded(boolean propertyUpdated) {
        propertiesLoaded.set(propertyUpdated);
    }

    /**
     * Returns null unless the sub-number parsed from the device id is positive, in which case it
     * returns a one-element list holding that number, for example [2] when getSubNo returns 2.
     */
    public List<Integer> getNumericIds() {
        List<Integer> ids = null;
        int subId = DeviceIdUtils.getSubNo(getDevId());
        if (subId > 0) {
            ids = new ArrayList<>(1);
            ids.add(subId);
        }
        return ids;
    }

    /**
     * registe service
     */
    public final void registerToService() {
        // The query is issued before the flag is set, both while holding the registered monitor,
        // so a thread that syncs on it and sees true knows the query went out. The query is sent
        // on every call, even when the flag is already true.
        synchronized (registered) {
            getControlService().queryAllProperties(this);
            registered.set(true);
        }
    }

    /**
     * 全部属性返回后调用
     */
    public void onAllPropertyFinished() {
        // The alarm query runs only when needsReauthorize is true; otherwise the skip is just
        // logged.
        if (needsReauthorize()) {
            getControlService().queryAllAlarms(this);
        } else {
            uSDKLogger.d("getAllPropertyFinish<%s> module<%s>  needObtainAlarm return false", getDevId(), getConnectType());
        }
    }

    public AppProtocolType getProtocolType2() {
        return protocolType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAlarmEnabled(boolean value) {
        alarmEnabled.set(value);
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled.get();
    }

    public EventBrake<ISimpleCallback> getConnectCallbacks() {
        return connectCallbacks;
    }

    public boolean isBindingInProgress() {
        return bindingInProgress.get();
    }

    public Object getServiceDevice() {
        // Asks the service for the lock object of this device id, passing the connected flag
        // object, or the device itself while that flag is not yet created.
        return getControlService().getLock((connected == null) ? this : connected, getDevId());
    }

    public void setBindingInProgress(boolean value) {
        bindingInProgress.set(value);
    }

    public boolean isConnected() {
        return connected.get();
    }

    /**
     * The connected flag is separate from status; isUnreachable reads both.
     */
    public void setConnected(boolean connected) {
        uSDKLogger.d("device<%s-%s> setConnectedStatus to %s", getDevId(), getConnectType(), connected);
        this.connected.set(connected);
    }

    public String getDefaultModuleId() {

        return "0";
    }

    public List<DeviceAlarm> getOperations() {
        return operations;
    }

    /**
     * setDeviceStatus and clearOnDisconnect call clear() on whatever list or map these setters
     * install, so neither may be null.
     */
    public void setOperations(List<DeviceAlarm> operations) {
        this.operations = operations;
    }

    public Map<String, DeviceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, DeviceAttribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public void setUplusId(String uplusId) {
        SDKBaseService.getInstance().getProtocolType(uplusId, new ICallback<AppProtocolType>() {
            @Override
            public void onSuccess(AppProtocolType type) {
                assignProtocolType(AbsControlDevice.this, type);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.e("getProtocolType uplusId <%s> failed!!", uplusId);
                assignProtocolType(AbsControlDevice.this, AppProtocolType.APP_PROT_SIXID);
            }
        });
        super.setUplusId(uplusId);
    }

    public DeviceEventListener getPrimaryChannel() {
        return channelsById.get(PRIMARY_CHANNEL_KEY);
    }

    public void setPrimaryChannel(DeviceEventListener channel) {
        channelsById.put(PRIMARY_CHANNEL_KEY, channel);
    }


    public void setSecondaryChannel(DeviceEventListener channel) {
        if (channel != null) {
            channelsById.put(SECONDARY_CHANNEL_KEY, channel);
        } else {
            channelsById.remove(SECONDARY_CHANNEL_KEY);
        }
    }

    /**
     * Several methods here handle a null result, reporting DEVICE_NOT_FOUND or counting the device
     * as destroyed.
     */
    public abstract BaseControlService getControlService();

    @Override
    public String toString() {
        return "AbsControlDevice{" + getDevId() + "}";
    }

    /**
     * get device status
     */
    public DeviceStatus getStatus() {
        return status.get();
    }

    /**
     * Without a service the callback is invoked at once on the calling thread with
     * DEVICE_NOT_FOUND, null and 0, so deviceCallback must not be null.
     */
    public void requestDeviceNetQuality(String token, DeviceCallback deviceCallback) {
        BaseControlService controlService = getControlService();
        if (controlService != null) {
            controlService.requestDeviceNetQuality(token, getDevId(), deviceCallback);
        } else {
            deviceCallback.onResult(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, null, 0);
        }
    }

    /**
     * Same fallback as above, reported as a failure carrying DEVICE_NOT_FOUND.
     */
    public void requestDeviceNetQualityV2(String token, ICallback<NetworkQualityInfoV2> callback) {
        BaseControlService controlService = getControlService();
        if (controlService != null) {
            controlService.requestDeviceNetQualityV2(token, getDevId(), callback);
        } else {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
        }
    }


    public final String getTraceChannelCode() {
        // Maps the module name to a trace channel code, for example "cloud" gives "rst"; any other
        // module gives an empty string, which leaves all three ipm entries empty in
        // traceOnlineStatus.
        String module = getConnectType();
        if ("local".equals(module)) {
            return "lst";
        }
        if ("cloud".equals(module)) {
            return "rst";
        }
        if ("ble".equals(module)) {
            return "blest";
        }
        return "";
    }

    public EventBrake<ISimpleCallback> getDisconnectCallbacks() {
        return disconnectCallbacks;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    /**
     * 获取设备所在的模块
     *
     * @return 模块Id
     */
    public String getConnectType() {
        // Requires a non-null service; every status update and trace calls this.
        return getControlService().getModuleName();
    }

    public boolean isPropertiesLoaded() {
        return propertiesLoaded.get();
    }

    /**
     * Static forwarders used by the property task and by ChannelHealth to reach instance methods.
     */
    public static void registerDevice(AbsControlDevice device) {
        device.registerToService();
    }

    public void setErrorNo(int errNo) {
        errorNo = errNo;
    }

    public static DeduplicationTask getPropertyTaskOf(AbsControlDevice absControlDevice) {
        return absControlDevice.getPropertyTask;
    }


    public static void removeChannelOf(AbsControlDevice absControlDevice, AbsControlDevice.ChannelHealth channelHealth) {
        absControlDevice.removeChannel(channelHealth);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The online flag is raised on CONNECTED or READY even when the update is then ignored.
     * CONNECTED never replaces READY. An equal status returns without notifying anyone. OFFLINE
     * stores errNo and drops the cached attributes, and any other status resets errorNo to 0.
     * Example: READY to OFFLINE with -25014 sets errorNo to -25014, empties attributes, gives each
     * ChannelHealth PHONE_IS_OFFLINE and traces code -25014.
     */
    public void setDeviceStatus(String module, DeviceStatus deviceStatus, int errNo) {
        uSDKLogger.d("AbsControlDevice setDeviceStatus devId = %s, hashCode = %d,module = %s,deviceStatus = %s,errNo = %d", getDevId(), hashCode(), module, deviceStatus.getValue(), errNo);
        if (isOnline() == 0 && (deviceStatus == DeviceStatus.STATUS_CONNECTED || deviceStatus == DeviceStatus.STATUS_READY)) {
            setOnline(1);
        }

        // Read outside the lock, so the READY guard and the later compare-and-set are two separate
        // checks.
        if (deviceStatus == DeviceStatus.STATUS_CONNECTED && status.get() == DeviceStatus.STATUS_READY) {
            uSDKLogger.d("Ignore changed device %s status, origin status is %s, current status is %s", getDevId(), status.get().getValue(), deviceStatus.getValue());
        } else {
            synchronized (status) {
                if (deviceStatus == status.get()) {
                    return;
                }

                status.set(deviceStatus);
            }

            if (deviceStatus == DeviceStatus.STATUS_OFFLINE) {
                errorNo = errNo;
                attributes.clear();
            } else {
                errorNo = 0;
            }

            // Listeners are called after the lock is released, with the module name and the same
            // errNo that was passed in.
            for (DeviceEventListener listener : channelsById.values()) {
                listener.onDeviceStatus(getConnectType(), getDevId(), deviceStatus, errNo);
            }

            notifyChannelStatus(deviceStatus, errNo);
            traceOnlineStatus(deviceStatus, getDevId(), getTraceId(), errNo, errorNo);
        }

    }


    public final void traceOnlineStatus(DeviceStatus deviceStatus, String devId, String traceId, int errNo, int errorNo) {
        // The timestamp is taken now, before the lazy trace body runs, so ts records when the
        // status changed.
        final long now = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> {
            String type = getTraceChannelCode();
            Trace trace;
            // A BLE device with a trace id continues that trace; every other case opens a new DI
            // trace, and a null trace skips the node entirely.
            if (!TextUtils.isEmpty(traceId) && type.equals("blest")) {
                trace = Trace.createTrace(traceId, "onlinestatuschange");
            } else {
                trace = Trace.createDITrace();
            }
            if (trace == null) {
                return;
            }
            DITraceNode node = new DITraceNode("onlinestatuschange", type, getDevId(), String.valueOf(errNo), VersionManager.getInstance().getSDKVersion());
            node.add("sys", TraceNodeSystem.USDK.name());
            if (DeviceStatus.STATUS_OFFLINE == deviceStatus) {
                node.add("code", String.valueOf(errorNo));
            }
            Map<String, String> map = new HashMap<>(3);
            // Only the key that matches the channel code gets a value. For example, code "rst"
            // with OFFLINE and errorNo -25014 gives RST "offline--25014", and LST and BLEST are
            // empty strings.
            map.put("LST", "LST".equalsIgnoreCase(type) ? statusDescription(deviceStatus, errorNo) : "");
            map.put("RST", "RST".equalsIgnoreCase(type) ? statusDescription(deviceStatus, errorNo) : "");
            map.put("BLEST", "BLEST".equalsIgnoreCase(type) ? statusDescription(deviceStatus, errorNo) : "");
            node.add("ipm", JSON.toJSONString(map));
            node.add("sys", TraceNodeSystem.USDK.name());
            node.add("aId", SDKRuntime.getInstance().getAppId());
            node.add("uId", SDKRuntime.getInstance().getUserId());
            node.add("ts", String.valueOf(now));
            node.add("dId", devId);
            Map<String, Object> args = new HashMap<>(2);
            args.put("status", deviceStatus.ordinal());
            args.put("ver", VersionManager.getInstance().getSDKVersion());
            args.put("mac", devId);
            node.add("args", JSON.toJSONString(args));
            trace.addDITraceNode(node);
        });

    }

    /**
     * READY and any status not listed keep the default "ready"; OFFLINE appends the error number
     * after a dash.
     */
    public final String statusDescription(DeviceStatus deviceStatus, int errNo) {
        String deviceStatusValue = "ready";
        switch (deviceStatus) {
            case STATUS_UNCONNECT:
                deviceStatusValue = "unconnect";
                break;
            case STATUS_OFFLINE:
                deviceStatusValue = "offline-" + errNo;
                break;
            case STATUS_CONNECTING:
                deviceStatusValue = "connecting";
                break;
            case STATUS_CONNECTED:
                deviceStatusValue = "connected";
                break;
            default:
                break;
        }
        return deviceStatusValue;
    }

    /**
     * Each new record starts watching the network (except on the talnerix module) and joins
     * channels so it receives status updates; the caller ends it with releaseChannel.
     */
    public ChannelHealth addChannel(int errNo) {
        ChannelHealth channelHealth = new ChannelHealth(errNo);
        channels.add(channelHealth);
        return channelHealth;
    }

    public final void removeChannel(ChannelHealth channelHealth) {
        channels.remove(channelHealth);
    }

    public final void notifyChannelStatus(DeviceStatus status, int errNo) {
        for (ChannelHealth channel : channels) {
            ChannelHealth.dispatchStatus(channel, status, errNo);
        }
    }

    /**
     * Goes through setDeviceStatus, so listeners, ChannelHealth records and the trace see
     * UNCONNECT unless the status already was UNCONNECT; cached alarms and attributes are then
     * emptied.
     */
    public void clearOnDisconnect() {
        uSDKLogger.d("device <%s> disconnect...,so clear all", getDevId());
        setDeviceStatus(getConnectType(), DeviceStatus.STATUS_UNCONNECT, 0);
        operations.clear();
        attributes.clear();
    }

    public void queryBindInfo(String token, boolean needConfirm, TraceNode node, ErrorStringCallback callback) {
        // Default for subclasses without the feature: NOT_SUPPORT and null are posted, or a
        // warning is logged when no callback is given.
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
            } else {
                uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
            }
        });
    }

    public void setDeviceGatewayAndPort(String gateway, int port, String token, ISimpleCallback callback) {
        // Default answer DEVICE_NOT_LOCAL; subclasses that talk to the device locally override it.
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            } else {
                uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
            }
        });
    }

    public void queryNetworkQuality(int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {
        // Default answer is a failure carrying DEVICE_NOT_LOCAL, posted on the UI poster.
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL.toError());
            } else {
                uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
            }
        });
    }

    public void connect(ISimpleCallback callback) {
        // Only sends a function trace, named "connectNeedProperties" once properties are loaded
        // and "connect" otherwise; connectDevice is not called here.
        traceFunction(isPropertiesLoaded() ? "connectNeedProperties" : "connect", callback);
    }

    public void disconnect(ISimpleCallback callback) {
        traceFunction("disconnect", callback);
    }

    public final void traceFunction(String function, ISimpleCallback callback) {
        FunctionTrace.sendFunctionTrace(function, getDevId(), callback);
    }

    /**
     * Gathers, for one device, the most severe error seen between addChannel and releaseChannel,
     * from device status changes and network loss, ranked by errorPriority.
     */
    public class ChannelHealth {

        public IConnectStatusObserver statusObserver;
        public uSDKError error;
        public String networkId;

        /**
         * Starts at OK. Outside the talnerix module it also watches the network and records
         * NETWORK_IS_NONE at once when no network is available.
         */
        public ChannelHealth(int errNo) {
            this.setError(ErrorConst.RET_USDK_OK);
            if (!"talnerix".equals(AbsControlDevice.this.getConnectType())) {
                this.registerNetworkObserver();
                if (!NetworkMonitor.getSingleInstance().isNetworkAvailable(SDKRuntime.getInstance().getContext())) {
                    this.setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
                }
            }

        }

        public static void dispatchStatus(ChannelHealth channelHealth, DeviceStatus status, int errNo) {
            channelHealth.onStatusChanged(status, errNo);
        }

        /**
         * The network id is kept only for the log line; the observer raises NETWORK_IS_NONE
         * whenever a status reports the network unavailable.
         */
        public final void registerNetworkObserver() {
            this.networkId = NetUtil.getNetworkID(SDKRuntime.getInstance().getContext());
            this.statusObserver = (status) -> {
                uSDKLogger.d("mLastNetworkId = %s, device %s connectStatus = %s", this.networkId, AbsControlDevice.this.getDevId(), status.toString());
                if (!status.isAvailable()) {
                    this.setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
                }

            };
            NetworkMonitor.getSingleInstance().addNetworkObserve(SDKRuntime.getInstance().getContext(), this.statusObserver);
        }

        public final void unregisterNetworkObserver() {
            NetworkMonitor.getSingleInstance().rmNetworkObserve(SDKRuntime.getInstance().getContext(), this.statusObserver);
        }

        public final void onStatusChanged(DeviceStatus status, int errNo) {
            // CONNECTED and READY leave the error as it is. Other statuses map PHONE_OFFLINE_CODE
            // to PHONE_IS_OFFLINE and every other number to DEVICE_IS_OFFLINE, which cannot
            // replace a phone-offline error because its priority is lower.
            if (status != DeviceStatus.STATUS_CONNECTED && status != DeviceStatus.STATUS_READY) {
                if (errNo == PHONE_OFFLINE_CODE) {
                    this.setError(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE);
                } else {
                    this.setError(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE);
                }
            }

        }

        /**
         * On the talnerix module, which never registered an observer, nothing is unregistered and
         * the record stays in channels. The returned error is the live object that setError
         * changes in place.
         */
        public uSDKError releaseChannel() {
            if (!"talnerix".equals(AbsControlDevice.this.getConnectType())) {
                this.unregisterNetworkObserver();
                AbsControlDevice.removeChannelOf(AbsControlDevice.this, this);
            }

            uSDKLogger.d("ChannelHealth<%s> free with %s", AbsControlDevice.this.getDevId(), this.error.toString());
            return this.error;
        }

        /**
         * The first call creates the error object; after that the code and description change in
         * place only when the new priority is at least the current one. Example: with
         * DEVICE_IS_OFFLINE (2) held, OK (1) is ignored and NETWORK_IS_NONE (4) replaces it.
         */
        public final void setError(ErrorConst error) {
            if (this.error == null) {
                this.error = error.toError();
            }

            if (this.errorPriority(this.error) <= this.errorPriority(error.toError())) {
                this.error.setCode(error.getErrorId());
                this.error.setDescription(error.getErrorInfo());
            }
        }

        /**
         * Ranks null and unlisted errors 0, OK 1, DEVICE_IS_OFFLINE 2, PHONE_IS_OFFLINE 3 and
         * NETWORK_IS_NONE 4; a held error ranked 0 is replaced by any listed one.
         */
        public final int errorPriority(uSDKError error) {
            if (error == null) {
                return 0;
            } else if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                return 1;
            } else if (error.sameAs(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE)) {
                return 2;
            } else if (error.sameAs(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE)) {
                return 3;
            } else {
                return error.sameAs(ErrorConst.ERR_USDK_NETWORK_IS_NONE) ? 4 : 0;
            }
        }
    }
}
