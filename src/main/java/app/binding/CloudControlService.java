/*
 * Cloud-side control service, normally reached through InstanceHolder, that drives a native cloud
 * client through its lifecycle and sends device requests through BusinessCenter or
 * MessageCommunication, with nativeBridge as the sender. The lifecycle runs createService, then
 * tryStart, tryStop and tryDelete, and is tracked in serviceState. The requests cover binding,
 * connect and disconnect, time zone, sleep, firmware upgrade, and mesh or PLC pairing. Native
 * return codes are mapped through ErrorConst or ErrorUtil and handed to caller callbacks, often
 * after a trace node is recorded. Resource subscriptions over p2pSender are kept in
 * resourceHandles, keyed by native connection handle, and rebuilt whenever the network becomes
 * available. Native cloud events arrive in eventListener, which updates cloudState and forwards
 * them to cloudListener or to per-device listeners.
 */
package app.binding;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.ConnectStatus;
import com.galdarix.library.common.net.IConnectStatusObserver;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.net.PingClient;
import com.galdarix.library.common.net.PingResult;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.entity.DevicePayload;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceBindResultReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceInfoReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceListReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.GetCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCachePropertyReq;
import com.galdarix.uhome.control.base.json.req.UpdateIvIndexReq;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.CloudGetDeviceBindResultResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.GetCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCachePropertyResp;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.CloudNotifyListener;
import com.galdarix.uhome.control.cloud.json.ControlCloudProtocol;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.CloudGetTimeZoneReq;
import com.galdarix.uhome.control.cloud.json.req.CloudSetTimeZoneReq;
import com.galdarix.uhome.control.cloud.json.req.DeviceEncryptDataReq;
import com.galdarix.uhome.control.cloud.json.req.DeviceStartFotaReq;
import com.galdarix.uhome.control.cloud.json.req.EnterUmeshPairReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.GatewayStartPairingReq;
import com.galdarix.uhome.control.cloud.json.req.InitMqttPingReq;
import com.galdarix.uhome.control.cloud.json.req.MqttBusinCommonReq;
import com.galdarix.uhome.control.cloud.json.req.NewMqttPingReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.req.RemoveUmeshPairReq;
import com.galdarix.uhome.control.cloud.json.req.SaveDeviceVersionReq;
import com.galdarix.uhome.control.cloud.json.req.UpDeviceVersionInfoReq;
import com.galdarix.uhome.control.cloud.json.req.UpDeviceVersionInfoV2Req;
import com.galdarix.uhome.control.cloud.json.req.UserConfirmFotaReq;
import com.galdarix.uhome.control.cloud.json.req.VideoTransferDownMsgReq;
import com.galdarix.uhome.control.cloud.json.resp.CloudGetTimeZoneResp;
import com.galdarix.uhome.control.cloud.json.resp.CloudSetTimeZoneResp;
import com.galdarix.uhome.control.cloud.json.resp.DeviceEncryptDataResp;
import com.galdarix.uhome.control.cloud.json.resp.EnterUmeshPairResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.json.resp.MqttBusinCommonResp;
import com.galdarix.uhome.control.cloud.json.resp.RemoveUmeshPairResp;
import com.galdarix.uhome.control.cloud.json.resp.VideoTransferDownMsgResp;
import com.galdarix.uhome.control.cloud.json.resp.bean.BaseMqttPayload;
import com.galdarix.uhome.control.cloud.json.resp.bean.PlcSlaveBindContent;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshEmptyContent;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.control.cloud.service.DeviceAttrCacheService;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.FunctionTrace;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.IResultCallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.SystemListener;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dns.SharedPreferencesUtils;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.req.BusiTransferReq;
import com.galdarix.uhome.usdk.base.json.req.DeviceSleepReq;
import com.galdarix.uhome.usdk.base.json.req.DeviceWakeUpV2Req;
import com.galdarix.uhome.usdk.base.json.resp.BaseSleepStateResp;
import com.galdarix.uhome.usdk.base.json.resp.DeviceSleepResp;
import com.galdarix.uhome.usdk.base.json.resp.DeviceWakeUpV2Resp;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ConfigInfo;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.EventBrake;
import com.galdarix.uhome.usdk.base.utils.RetryDo;

import app.alarm.AbsControlDevice;
import app.alarm.ErrorStringCallback;
import app.alarm.NetworkQualityInfo;
import app.cloud.CloudDevice;
import app.cloud.ConnectState;
import app.cloud.DataListener;
import app.cloud.DeviceEventListener;
import app.cloud.DeviceVersionInfo;
import app.cloud.ExtendedDeviceVersionInfo;
import app.cloud.PlcSlaveBindListener;
import app.cloud.SessionState;
import app.cloud.UmeshDevListener;
import app.control.BaseControlService;
import app.control.TraceQuerier;
import app.trace.CloudTraceRecord;
import melranex.CloudDeviceBindResult;
import ota.FotaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends BaseControlService with nativeBridge as the INativeSender, so base helpers such as
 * readDeviceAttribute and getDeviceState send through the cloud client. As a SystemListener it is
 * registered in createService and removed in userStop, and it pings the cloud when the app comes
 * to the foreground.
 */
public class CloudControlService extends BaseControlService implements TraceQuerier, SystemListener {

    /**
     * Used together with RECONNECT_ERR_CODE in onDeviceFlag. A flag event with exactly this state
     * string and that code starts a ping retry task instead of updating cloudState.
     */
    public static final String LEGACY_PROTOCOL_ID = "256";

    /**
     * The value of nativeBridge.getCloudState() that queryAllProperties and queryAllAlarms accept.
     * Any other value is recorded through traceCloudOffline and the query is dropped.
     */
    public static final int CLOUD_MODE_VALUE = 2;

    /**
     * Holder for the shared instance. The JVM builds the instance when this nested class is first
     * initialised, for example on the first getInstance call, and class initialisation runs only
     * once.
     */
    public static class InstanceHolder {
        public static final CloudControlService instance = new CloudControlService();

        public static CloudControlService getInstance() {
            return instance;
        }
    }

    public static final int RECONNECT_ERR_CODE = -130;
    /**
     * Handed to the base class through getDefaultErrorCode.
     */
    public static final int DEFAULT_ERR_CODE = -25001;
    /**
     * Receiver for account-level cloud events forwarded by eventListener. Each forwarding method
     * checks it for null, so such events are dropped until setCloudListener is called.
     */
    public DeviceEventListener cloudListener;
    //当前云状态
    public ConnectState cloudState;
    /**
     * Null until createService succeeds, then CREATED. tryStart moves it to STARTED, tryStop back
     * to CREATED and tryDelete to NONE. isModuleStarted counts only CREATED and STARTED, so null
     * behaves like NONE there.
     */
    public ServiceState serviceState;

    /**
     * Lower-cased server address from createService. pingCloud strips an http or https prefix from
     * it and does nothing while it is empty.
     */
    public String serverUrl;
    /**
     * Native cloud client. It is the INativeSender on every request built here, and it handles the
     * lifecycle, login, logout and token calls.
     */
    public CloudControlClient nativeBridge = CloudControlClient.getInstance();

    /**
     * Connector for resource sessions. connect2 returns a JSON string with errNo and handle, and
     * that handle is then passed to subscribeResource2, unsubscribeResource2 and disconnect3.
     */
    public ResourceConnector p2pSender = ResourceConnector.getInstance();
    /**
     * Open resource sessions keyed by native connection handle, which is also stored as each
     * session's timestamp. SessionState fields are reused: userId holds the channel id, token the
     * address, status the port, url the password, and appId the value passed as traceId (the
     * device id when called from subscribeResource). It is a concurrent map because background
     * tasks, the message handler and eventListener all read or change it.
     */
    public ConcurrentHashMap<Long, SessionState> resourceHandles = new ConcurrentHashMap<>();

    public AtomicBoolean busyFlag;
    /**
     * A single ConfigInfo instance. loadConfigInfo overwrites its fields in place instead of
     * replacing it, so newPingTask always reads the current values.
     */
    public ConfigInfo configInfo;
    /**
     * Guard for connectStatusObserver. It stays false until the observer's first notification,
     * which only sets it to true; every later network change triggers an MQTT ping.
     */
    public boolean initialPingPending = false;

    /**
     * Registered in createService and removed in tryDelete. The first status it receives is
     * ignored, because createService has just set up keep-alive through initMqttPing. Later
     * statuses all trigger a ping, whatever the status is.
     */
    public final IConnectStatusObserver connectStatusObserver = status -> {
        if (!initialPingPending) {
            initialPingPending = true;
            uSDKLogger.d("Init no need trigger new mqtt ping!");
            return;
        }
        triggerMqttPing();
    };
    /**
     * Reads configInfo when it runs, not when it is built, so values copied in by loadConfigInfo
     * are used. triggerMqttPing queues it on executor2.
     */
    public Runnable newPingTask = () ->
            newMqttPing(configInfo.newTimeInterval, configInfo.newRecvTimeout, configInfo.newRetryCount);

    /**
     * Executor created in the constructor. triggerMqttPing hands newPingTask to it instead of
     * sending the request on the calling thread.
     */
    public SerialExecutor executor2;

    public static CloudControlService getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getDefaultErrorCode() {
        return DEFAULT_ERR_CODE;
    }

    /**
     * Field initialisers, including eventListener declared further down and the base notifier, run
     * before this body, so the listeners registered here are non-null. The protocol is registered
     * before the dispatcher listener is added.
     */
    public CloudControlService() {
        // cloudState starts as UNCONNECTED. After this, within this class only onDeviceFlag sets
        // it.
        setCloudState(ConnectState.UNCONNECTED);
        busyFlag = new AtomicBoolean(false);
        configInfo = new ConfigInfo();
        ControlCloudProtocol.register();
        CloudEventDispatcher.getInstance().addListener(eventListener);
        // Adds a second network observer, separate from connectStatusObserver, that re-subscribes
        // resource sessions. It is added here at construction, before createService has run.
        observeNetwork();
        executor2 = SerialExecutor.getNewInstance(true);
        // Cached HTTP device attributes are reported through the same notifier the base class
        // uses, which queryAllProperties relies on when tryNotifyFromCache succeeds.
        DeviceAttrCacheService.getInstance().setListener(notifier);
    }

    /**
     * Copies keep-alive settings field by field from the stored config. With no stored config,
     * fixed defaults are used. For initMqttPing these are normal interval 10, quick interval 5,
     * receive timeout 2 and trigger count 3. For newMqttPing they are interval 1, receive timeout
     * 2 and retry count 1. Values are taken as given, with no range checks.
     */
    public final void loadConfigInfo() {
        ConfigInfo loadConfigInfo = ConfigInfo.loadConfigInfo();
        if (loadConfigInfo == null) {
            //默认值
            configInfo.initNormalTimeInterval = 10;
            configInfo.initQuickTimeInterval = 5;
            configInfo.initRecvTimeout = 2;
            configInfo.initTriggerCount = 3;
            configInfo.newTimeInterval = 1;
            configInfo.newRecvTimeout = 2;
            configInfo.newRetryCount = 1;
        } else {
            uSDKLogger.d("configInfo set :" + configInfo);
            configInfo.initNormalTimeInterval = loadConfigInfo.initNormalTimeInterval;
            configInfo.initQuickTimeInterval = loadConfigInfo.initQuickTimeInterval;
            configInfo.initRecvTimeout = loadConfigInfo.initRecvTimeout;
            configInfo.initTriggerCount = loadConfigInfo.initTriggerCount;
            configInfo.newTimeInterval = loadConfigInfo.newTimeInterval;
            configInfo.newRecvTimeout = loadConfigInfo.newRecvTimeout;
            configInfo.newRetryCount = loadConfigInfo.newRetryCount;
        }
    }

    /**
     * Posts tryStart to the MessageCommunication handler and reports its ErrorConst. With a null
     * callback the start still happens, but nobody is told the result. tryStart itself refuses the
     * main looper.
     */
    public void userStart(final ISimpleCallback callback) {

        MessageCommunication.newInstance().getHandler().post(() -> {
            ErrorConst retCode = tryStart();

            //如果对象为空，则不执行回调
            if (callback == null) {
                uSDKLogger.i("CTL", "CLOUD", "userStart callback is null,so give up this callback.");
                return;
            }

            CallbackCaller.simpleCallback(callback, retCode);
        });
    }

    /**
     * Removes this service as a system listener at once, before the stop runs on the handler.
     * Foreground pings therefore stop even if tryStop then fails, for example with
     * ERR_MODULE_STOPPED when the state is only CREATED.
     */
    public void userStop(final ISimpleCallback callback) {
        SDKManager.getInstance().rmSystemListener(this);
        MessageCommunication.newInstance().getHandler().post(() -> {
            ErrorConst retCode = tryStop();

            //如果对象为空，则不执行回调
            if (callback == null) {
                uSDKLogger.i("CTL", "CLOUD", "userStop callback is null,so give up this callback.");
                return;
            }

            CallbackCaller.simpleCallback(callback, retCode);
        });
    }

    /**
     * tryDelete succeeds only from CREATED, so a started service must go through userStop first;
     * otherwise the callback gets ERR_MODULE_STOPPED. The network observer is removed either way,
     * because tryDelete removes it before checking state.
     */
    public void userDelete(final ISimpleCallback callback) {
        MessageCommunication.newInstance().getHandler().post(() -> {
            ErrorConst retCode = tryDelete();

            //如果对象为空，则不执行回调
            if (callback == null) {
                uSDKLogger.i("CTL", "CLOUD", "userDelete callback is null,so give up this callback.");
                return;
            }

            CallbackCaller.simpleCallback(callback, retCode);
        });
    }

    /**
     * Stops the native user only if it is STARTED, then starts it again. If the stop fails, the
     * state stays STARTED, so tryStart then returns ERR_MODULE_UNSTARTED and only logs it. Both
     * steps share one SimpleCallbackWrapper with a null target, used only for function traces, so
     * no caller learns the outcome.
     */
    public final void restartService() {
        MessageCommunication.newInstance().getHandler().post(() -> {
            SimpleCallbackWrapper callback = new SimpleCallbackWrapper(null);
            if (serviceState == ServiceState.STARTED) {
                FunctionTrace.sendFunctionTrace("disconnectToCloud", callback);
                ErrorConst retCode = tryStop();

                if (retCode != ErrorConst.RET_USDK_OK) {
                    uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStop error = " + retCode);
                }
            }

            FunctionTrace.sendFunctionTrace("connectToCloud", callback);
            ErrorConst retCode = tryStart();

            if (retCode != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStart error = " + retCode);
            }
        });
    }

    /**
     * Reconnects every tracked session, and is called when the network becomes available. It
     * returns at once when no session is open. Otherwise the connect and subscribe calls run in a
     * background uSDKAsyncTask instead of on the notifying thread.
     */
    public final void reSubscribeResources() {
        if (resourceHandles == null) {
            return;
        }

        if (resourceHandles.size() == 0) {
            return;
        }

        new uSDKAsyncTask<Void, Void, Void>(-2) {
            @Override
            public Void doInBackground(Void... voids) {
                // Takes a snapshot and then clears the map, so the map is rebuilt only from
                // sessions that reconnect. A session whose connect2 fails is dropped, and its
                // resources are no longer tracked or delivered.
                Map<Long, SessionState> tempResourceHandleMap = new HashMap<>(resourceHandles);
                resourceHandles.clear();
                for (SessionState session : tempResourceHandleMap.values()) {
                    if (session == null) {
                        continue;
                    }

                    //先断开旧连接，再重新连接并重新订阅
                    long timestamp = session.getTimestamp();
                    // The old handle is closed first. The new connection returns a new handle,
                    // which replaces the session's timestamp and becomes its new map key.
                    // eventListener looks sessions up by that key.
                    p2pSender.disconnect3(timestamp);
                    String result = p2pSender.connect2(SDKRuntime.getInstance().getClientId(),
                            session.getToken(), session.getStatus(), session.getUserId(),
                            session.getUrl());
                    // connect2 answers with JSON such as errNo 0 and handle 42. Only errNo 0 keeps
                    // the session, which is then stored under 42.
                    JSONObject jObj = JSON.parseObject(result);
                    int errNo = jObj.getIntValue("errNo");
                    long handle = jObj.getLongValue("handle");
                    if (errNo == 0) {
                        session.setTimestamp(handle);
                        // Each tracked resource is subscribed again with the session's stored
                        // count. Results are only logged, so a failed resubscribe still leaves the
                        // session in the map.
                        for (String res : session.getTrackedKeys()) {
                            int retCode = p2pSender.subscribeResource2(
                                    session.getTimestamp(), res, session.getCount());
                            uSDKLogger.d("CTL", "P2P", "reSubscribe handle:%d, res:%s, return:%d",
                                    session.getTimestamp(), res, retCode);
                        }

                        resourceHandles.put(handle, session);
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Requests the device list with request timeout 15 and query number 1. The response handler is
     * empty, so nothing is reported to a caller from here.
     */
    public void queryDeviceList() {
        CloudGetDeviceListReq req = new CloudGetDeviceListReq();
        req.setTimeout(15);
        req.setQueryNum(1);
        req.setNativeSender(nativeBridge);
        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
        });
    }

    /**
     * Shared result path for connectDevice, disconnectDevice and their early returns. A null
     * callback is logged and skipped, so the connect or disconnect still goes ahead without a
     * listener.
     */
    public final void dispatchConnectResult(ISimpleCallback callback, ErrorConst error) {
        if (callback == null) {
            uSDKLogger.i("CTL", "CLOUD", "connectDevice callback is null,so give up this callback.");
            return;
        }
        CallbackCaller.simpleCallback(callback, error);
    }

    /**
     * Pushes the user token to the native client while the module is CREATED or STARTED; any other
     * state, including null, gives ERR_MODULE_STOPPED. A null token is sent as an empty string.
     * Logs show only *** or an empty string. A nonzero native code is mapped through ErrorConst.
     */
    public uSDKError setToken(String token) {
        if (serviceState != ServiceState.CREATED && serviceState != ServiceState.STARTED) {
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService create already create");
            return ErrorConst.ERR_MODULE_STOPPED.toError();
        }
        if (token == null) {
            token = "";
        }

        // Only logged. The native call receives the token alone.
        boolean isVirtualGroup = SDKRuntime.getInstance().isGetAppVirtualGroupDevice();
        // 日志中不输出token明文
        String maskedToken = token.isEmpty() ? "" : "***";
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService setTokenV2(%s, %d, %d)", maskedToken,
                (isVirtualGroup ? 1 : 0), 1);
        int retCode = nativeBridge.setUserToken(token);
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService setTokenV2(%s, %d, %d) ret = %d", maskedToken,
                (isVirtualGroup ? 1 : 0), 1, retCode);
        if (retCode != 0) {
            return ErrorConst.getErrorConstById(retCode).toError();
        }
        return uSDKError.RET_USDK_OK;
    }

    /**
     * Delegates to the base helper with the cloud client as the sender.
     */
    @Override
    public void queryNetworkQuality(String devId, int timeOut, final Trace trace, final ICallback<NetworkQualityInfo> callback) {
        getNetworkQuality(nativeBridge, devId, timeOut, trace, callback);
    }

    /**
     * Loads properties for a connected device in this order. The native cloud state must equal
     * CLOUD_MODE_VALUE and the device must be STATUS_CONNECTED. Then the HTTP attribute cache is
     * tried, then the cloud-side property cache. Only if the cloud cache request fails does the
     * base class query the device directly.
     */
    @Override
    public void queryAllProperties(final AbsControlDevice controlDevice) {
        Trace ditrace = Trace.createDITrace();

        // Read from the native client rather than the local cloudState, so the check reflects the
        // native side at this moment.
        int cloudState = nativeBridge.getCloudState();
        if (cloudState != CLOUD_MODE_VALUE) {
            traceCloudOffline(ditrace, controlDevice, cloudState);
            return;
        }

        final DeviceStatus status = controlDevice.getStatus();
        uSDKLogger.d("Device %s status is %s when getAllCloudCacheProperty", controlDevice.getDevId(), status.name());

        if (status != DeviceStatus.STATUS_CONNECTED) { //断连
            uSDKLogger.d("Device %s status changed!", controlDevice.getDevId());
            return;
        }

        //优先使用http缓存的设备属性
        try {
            // The HTTP cache is tried only for a device that is not ready. A device that is not a
            // CloudDevice throws ClassCastException, which the catch logs before falling through
            // to the cloud cache request.
            if (!((CloudDevice) controlDevice).isReady() && DeviceAttrCacheService
                    .getInstance().tryNotifyFromCache(controlDevice.getDevId())) {
                uSDKLogger.d("use http device attr cache Device %s", controlDevice.getDevId());
                return;
            }
        } catch (Exception ex) {
            uSDKLogger.d("Device %s try use http device attr cache exception: %s", controlDevice.getDevId(), ex.getMessage());
        }

        // A new trace is created here. ditrace above is used only for the offline trace.
        getCacheProperty(controlDevice.getDevId(), Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheProperty success");
            }

            @Override
            public void onFailure(uSDKError error) {

                // Status is read again because the device may have changed state while the request
                // was in flight. The direct query at the end still requires STATUS_CONNECTED.
                DeviceStatus status = controlDevice.getStatus();
                uSDKLogger.d("Device %s status is %s when getAllProperty", controlDevice.getDevId(), status.name());
                //虚拟组不查询
                if (controlDevice.isVirtualGroup()) {
                    uSDKLogger.w("Device %s is virtual group no need obtain property!", controlDevice.getDevId());
                    return;
                }

                //Mesh群组不查询
                if (DeviceChannel.isBleMesh(controlDevice.getChannel())
                        && controlDevice.isGroup()) {
                    uSDKLogger.w("Device %s mesh group no need obtain property!", controlDevice.getDevId());
                    return;
                }

                //plc群组不查询
                if (DeviceChannel.isPlcSlave(controlDevice.getChannel())
                        && controlDevice.isGroup()) {
                    uSDKLogger.w("Device %s plc group no need obtain property!", controlDevice.getDevId());
                    return;
                }

                //Mesh的子设备不查询
                if (DeviceChannel.isBleMeshNoWifi(controlDevice.getChannel())) {
                    uSDKLogger.w("Device %s mesh no need obtain property!", controlDevice.getDevId());
                    return;
                }
                if (controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTED) {
                    CloudControlService.super.queryAllProperties(controlDevice);//查询属性
                }
            }
        });
    }

    @Override
    public void queryDeviceState(String devId, final ISimpleCallback callback) {
        getDeviceState(nativeBridge, devId, callback);
    }

    /**
     * Same native-state gating as queryAllProperties, with three differences. Mesh and PLC groups
     * are skipped before any request is sent, STATUS_READY is accepted as well as
     * STATUS_CONNECTED, and no HTTP cache is consulted. If the cloud cache alarm request fails,
     * the base class queries alarms directly.
     */
    @Override
    public void queryAllAlarms(AbsControlDevice controlDevice) {
        Trace ditrace = Trace.createDITrace();

        int cloudState = nativeBridge.getCloudState();
        if (cloudState != CLOUD_MODE_VALUE) {
            traceCloudOffline(ditrace, controlDevice, cloudState);
            return;
        }

        //Mesh群组不查询
        if (DeviceChannel.isBleMesh(controlDevice.getChannel())
                && controlDevice.isGroup()) {
            uSDKLogger.d("Device %s mesh group no need obtain alarm!", controlDevice.getDevId());
            return;
        }

        //plc群组不查询
        if (DeviceChannel.isPlcSlave(controlDevice.getChannel())
                && controlDevice.isGroup()) {
            uSDKLogger.w("Device %s plc group no need obtain alarm!", controlDevice.getDevId());
            return;
        }

        final DeviceStatus status = controlDevice.getStatus();
        uSDKLogger.d("Device %s status is %s when getAllCloudCacheAlarm", controlDevice.getDevId(), status.name());
        if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
            //获取报警信息
            fetchCacheAlarm(controlDevice.getDevId(), ditrace, new ICallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheAlarm success");
                }

                // On failure of the cloud cache request, the channel checks below decide which
                // devices are left out of the direct base-class alarm query.
                @Override
                public void onFailure(uSDKError error) {
                    //Mesh群组不查询
                    if (DeviceChannel.isBleMesh(controlDevice.getChannel())
                            && controlDevice.isGroup()) {
                        uSDKLogger.w("Device %s mesh group no need obtain alarm!", controlDevice.getDevId());
                        return;
                    }

                    //plc群组不查询
                    if (DeviceChannel.isPlcSlave(controlDevice.getChannel())
                            && controlDevice.isGroup()) {
                        uSDKLogger.w("Device %s plc group no need obtain alarm!", controlDevice.getDevId());
                        return;
                    }

                    //Mesh的子设备不查询
                    if (DeviceChannel.isBleMeshNoWifi(controlDevice.getChannel())) {
                        uSDKLogger.w("Device %s mesh no need obtain alarm!", controlDevice.getDevId());
                        return;
                    }
                    CloudControlService.super.queryAllAlarms(controlDevice);
                }
            });
        } else {
            uSDKLogger.d("Device %s status changed!", controlDevice.getDevId());
        }
    }

    /**
     * Devices whose channel satisfies DeviceChannel.containBleAdv are never handled by this
     * module. All others follow the base rules.
     */
    @Override
    public boolean isDeviceSupported(AbsControlDevice controlDevice) {
        if (DeviceChannel.containBleAdv(controlDevice.getChannel())) {
            return false;
        }
        return super.isDeviceSupported(controlDevice);
    }

    @Override
    public void readAttribute(String devId, String endPoint, List<Integer> attrList, String extInfo, final int timeOut, final Trace trace,
                              final ICallback<String> callback) {
        readDeviceAttribute(nativeBridge, devId, endPoint, attrList, extInfo, timeOut, trace, callback);
    }

    /**
     * If tryHandleWriteChangeToTlv takes the write, it has already been given the callback, so
     * this returns without sending the plain attribute write.
     */
    @Override
    public void writeAttribute(String devId, String endPoint, List<Integer> attrList, String extInfo, String data, final int timeOut, final Trace trace,
                               final ICallback<Void> callback) {
        if (tryHandleWriteChangeToTlv(devId, endPoint, attrList, extInfo, data,
                timeOut, trace, callback)) {
            uSDKLogger.d("<%s> writeDeviceAttribute but change to tlv", devId);
            return;
        }
        writeDeviceAttribute(nativeBridge, devId, endPoint, attrList, extInfo, data, timeOut, trace, callback);
    }

    @Override
    public void executeOperation(String devId, String endPoint, List<Integer> attrList, String extInfo, List<? extends DeviceArgument> inputArgs, final int timeOut, final Trace trace,
                                 final String params, final ICallback<Void> callback) {
        doExecuteOperation(nativeBridge, devId, endPoint, attrList, extInfo, inputArgs, timeOut, trace, params, callback);
    }

    @Override
    public void executeOperationForResult(String devId, String endPoint, List<Integer> attrList, String extInfo, List<? extends DeviceArgument> inputArgs, final int timeOut, final Trace trace,
                                          final String params, final ICallback<String> callback) {
        doExecuteOperationForResult(nativeBridge, devId, endPoint, attrList, extInfo, inputArgs, timeOut, trace, params, callback);
    }

    /**
     * Opens or reuses a resource session for a device in two stages. First, a getResInfo operation
     * asks the cloud for connection details for the resource. Then asyncSendDeviceOp connects
     * through p2pSender and subscribes. On success the callback gets the SessionState. A stopped
     * module, an unknown device, a nonzero operation errNo, or a connect or subscribe failure are
     * posted as errors.
     */
    public void subscribeResource(String devId, final String resource, final int sessionCount, final IResultCallback<SessionState> callback) {
        if (!isModuleStarted()) {
            postErrorToResultCallback(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }
        final AbsControlDevice controlDevice = devices.get(devId);
        if (controlDevice == null) {
            uSDKLogger.e("CTL", "P2P", "subscribeResource device not found in deviceMap ");
            postErrorToResultCallback(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, callback);
            return;
        }

        Trace ditrace = Trace.createDITrace();
        CloudTraceRecord traceHelper = new CloudTraceRecord(ditrace, "getResInfo",
                controlDevice);

        DeviceOperReq req = newOperReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setOp("getResInfo");
        List<OperArgs> operArgsList = new ArrayList<OperArgs>(1);
        //获取资源信息
        operArgsList.add(new OperArgs(resource, resource));
        req.setArgs(operArgsList);
        req.setTimeout(15);
        req.setTraceId(ditrace == null ? null : ditrace.getTraceId());
        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            DeviceOperResp operResp = (DeviceOperResp) response;
            // The ack is traced before the result is checked, so failures are recorded too.
            traceHelper.recordAck(new uSDKError(operResp.getErrNo()), System.currentTimeMillis());
            if (operResp.getErrNo() != 0) {
                postErrorToResultCallback(ErrorConst.getErrorConstById(operResp.getErrNo()), callback);
                return;
            }
            // devId is passed in the traceId slot, and sendDeviceOp stores it as the session's
            // appId. unsubscribeResource and onSeqDevStatus find the session or device through
            // that value.
            asyncSendDeviceOp(devId, operResp, resource, sessionCount, callback);
        });
    }

    /**
     * Runs on the message handler. It picks the first session whose appId equals devId; if there
     * is none, the result is ERR_INTERNAL. An untracked resource is a no-op that still reports OK.
     * The native unsubscribe is sent only when decrementRef returns true. The whole connection is
     * closed and removed from the map once the session has no references left.
     */
    public void unsubscribeResource(String devId, final String resource, final ISimpleCallback callback) {
        MessageCommunication.newInstance().getHandler().post(() -> {
            SessionState tempSession = null;
            for (SessionState session : resourceHandles.values()) {
                if (session.getAppId().equals(devId)) {
                    tempSession = session;
                    break;
                }
            }

            if (tempSession == null) {
                CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
                return;
            }

            if (!tempSession.isTracked(resource)) {
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            if (tempSession.decrementRef(resource)) {
                p2pSender.unsubscribeResource2(tempSession.getTimestamp(), resource);
            }

            if (tempSession.hasNoRefs()) {
                p2pSender.disconnect3(tempSession.getTimestamp());
                resourceHandles.remove(tempSession.getTimestamp());
            }

            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
        });
    }

    /**
     * Sends the IV index and net id with request timeout and local wait both 15. The raw response
     * goes unchanged to the caller's IRequestResp.
     */
    public void updateIvIndex(final long ivIndex, final long netId, IRequestResp callback) {
        UpdateIvIndexReq req = new UpdateIvIndexReq();
        req.setTimeout(15);
        req.setIvIndex(ivIndex);
        req.setNetId(netId);
        req.setNativeSender(nativeBridge);
        BusinessCenter.newInstance().sendRequest(req, 15, callback);
    }

    @Override
    public INativeSender getNativeSender() {
        return nativeBridge;
    }

    @Override
    public String getAckListKey() {
        return "ACKRST";
    }

    @Override
    public String getOpListKey() {
        return "OPRST";
    }

    /**
     * Also set as the module field on the cache alarm, cache property, save-version and bind-code
     * requests built here.
     */
    @Override
    public String getModuleName() {
        return "cloud";
    }

    /**
     * Also reported as the pipe field in onDeviceTimed trace nodes.
     */
    @Override
    public int getProtocolMode() {
        return 1;
    }

    /**
     * CREATED counts as started, so calls guarded by this are allowed before tryStart has run.
     * connectDevice instead requires STARTED.
     */
    @Override
    public boolean isModuleStarted() {
        if (ServiceState.CREATED == serviceState || ServiceState.STARTED == serviceState) {
            return true;
        }

        return false;
    }

    /**
     * Adds no cloud-specific checks. A base error passes through unchanged, and success comes back
     * as a fresh RET_USDK_OK error.
     */
    @Override
    public uSDKError checkDeviceReady(AbsControlDevice controlDevice) {
        uSDKError error = super.checkDeviceReady(controlDevice);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }
        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * Configures keep-alive on the native client. createService calls it once per creation with
     * the configInfo init values: normal and quick intervals, receive timeout and trigger count.
     * The response is only logged, so a rejected setup is not reported to anyone.
     */
    public void initMqttPing(int normalInterval, int quickInterval, int timeOut, int continueCount) {
        InitMqttPingReq req = new InitMqttPingReq();
        req.setModule("cloud");
        req.setNativeSender(nativeBridge);
        req.setNormalTimeInterval(normalInterval);
        req.setQuickTimeInterval(quickInterval);
        req.setRecvTimeout(timeOut);
        req.setTriggerCount(continueCount);
        uSDKLogger.d("initMqttPing req :" + req);
        BusinessCenter.newInstance().sendRequest(req, response -> uSDKLogger.d("initMqttPing resp :" + response.getErrNo()));
    }

    /**
     * Sends a NewMqttPingReq with the given interval, receive timeout and retry count. Through
     * newPingTask with default settings these are 1, 2 and 1. Only the response errNo is logged.
     */
    public final void newMqttPing(int interval, int recvTimeout, int retryCount) {
        NewMqttPingReq req = new NewMqttPingReq();
        req.setModule("cloud");
        req.setNativeSender(nativeBridge);
        req.setTimeInterval(interval);
        req.setRecvTimeout(recvTimeout);
        req.setRetryCount(retryCount);
        uSDKLogger.d("newMqttPing req :" + req);
        BusinessCenter.newInstance().sendRequest(req, response -> uSDKLogger.d("newMqttPing resp :" + response.getErrNo()));
    }

    /**
     * Binds a device through the cloud with a bind code, the runtime token and an empty device
     * name. The local wait is timeout + 2, for example 17 for a request timeout of 15, so the
     * request's own timeout can be reported first. On success, cached device info is refreshed
     * from the response and the callback gets the parsed protocol name. On failure the error
     * carries extended info with prot and, for a duplicate bind with a payload, DEVICE_ID from
     * that payload.
     */
    public void bindDevice(String devId, String uplusId,
                           final long bindCode, final int bindCodeFrom, int timeout,
                           final String traceId, final String meshDevKey, final ICallback<String> callback) {
        CloudBindDeviceReq req = new CloudBindDeviceReq();
        req.setDevId(devId);
        req.setUplusId(uplusId);
        req.setBindCode(bindCode);
        req.setBindCodeFrom(bindCodeFrom);
        req.setDeviceName("");
        req.setToken(SDKRuntime.getInstance().getToken());
        req.setTimeout(timeout);
        req.setTraceId(traceId);
        req.setMeshDevKey(meshDevKey);
        req.setNativeSender(nativeBridge);
        BusinessCenter.newInstance().sendRequest(req, timeout + 2, response -> {
            CloudBindDeviceResp cloudResp = (CloudBindDeviceResp) response;
            uSDKError error = ErrorUtil.resp2ErrorNew(cloudResp);
            String protocol = ControlCloudProtocol.parserMethodProtocol(cloudResp.getProtocol());

            // The bind is traced with the raw errNo whatever the outcome, before the callback
            // runs.
            traceBindDevice(traceId, Integer.toString(cloudResp.getErrNo()),
                    devId, protocol, bindCode);

            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                refreshSleepState(cloudResp);
                CallbackCaller.success(callback, protocol);
            } else {
                HashMap<String, String> extendedInfo = new HashMap<>(1);
                extendedInfo.put("prot", protocol);
                DevicePayload payload = cloudResp.getPayload();
                // isDuplicateBind is checked against the response's own errNo, and the payload
                // must be present to supply the device id.
                if (cloudResp.isDuplicateBind(cloudResp.getErrNo()) && payload != null) {
                    extendedInfo.put("DEVICE_ID", payload.getDeviceId());
                }
                error.setExtendedInfo(extendedInfo);
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * trace绑定操作
     */
    public final void traceBindDevice(final String customTraceId,
                                      final String retCode, final String devId, final String prot,
                                      final long bindCode) {
        // When createDITrace gives null, nothing is recorded and the caller is not affected.
        final Trace ditrace = Trace.createDITrace();
        if (ditrace == null) {
            return;
        }

        final DITraceNode traceNode =
                new DITraceNode("bind",
                        "bindDevice", devId, retCode,
                        VersionManager.getInstance().getSDKVersion());

        // The bind code goes into a small JSON object, which is added as the ipm string of the
        // trace node.
        final JSONObject ipm = new JSONObject();
        ipm.put("bindcode", bindCode);//上报bindcode

        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("prot", prot);
        traceNode.add("ipm", ipm.toJSONString());//上报bindcode
        ditrace.addDITraceNode(customTraceId, traceNode);

    }

    /**
     * Asks the cloud for the outcome of a bind, sending the previous bts, its offset and the
     * protocol type. startTime is taken before the request so that the traced span covers the
     * whole round trip. On errNo 0 the result object is built from the response, including the
     * response's devId rather than the requested one. On failure the error gets prot and, for a
     * duplicate bind, DEVICE_ID, as in bindDevice.
     */
    public void getDeviceBindResult(final String devId, final long bindCode,
                                    final int bindCodeFrom, final int timeout, final String traceId,
                                    final long lastBts, final long btsOffset, final int protocolType,
                                    final ICallback<CloudDeviceBindResult> callback) {
        final long startTime = System.currentTimeMillis();//开始时间
        CloudGetDeviceBindResultReq req = new CloudGetDeviceBindResultReq();
        req.setModule("cloud");
        req.setDevId(devId);
        req.setTimeout(timeout);
        req.setBindCode(bindCode);
        req.setBindCodeFrom(bindCodeFrom);
        req.setTraceId(traceId);
        req.setToken(SDKRuntime.getInstance().getToken());
        req.setNativeSender(nativeBridge);
        req.setLastBts(lastBts);
        req.setBtsOffset(btsOffset);
        req.setProtocol(protocolType);

        BusinessCenter.newInstance().sendRequest(req, timeout + 2,
                response -> {
                    CloudGetDeviceBindResultResp bindResultResp = (CloudGetDeviceBindResultResp)
                            response;

                    String protocol = ControlCloudProtocol.
                            parserMethodProtocol(bindResultResp.getProtocol());

                    if (bindResultResp.getErrNo() == 0) {
                        // Sleep state and cached device info are refreshed only when the bind
                        // result succeeded.
                        refreshSleepState(bindResultResp);
                        traceBindResult(traceId, Integer.toString(bindResultResp.getErrNo()),
                                bindResultResp.getDevId(), protocol, bindCode, startTime);

                        CloudDeviceBindResult bindResult = new CloudDeviceBindResult();
                        bindResult.setProtocol(protocol);
                        bindResult.setResult(bindResultResp.getResult());
                        bindResult.setDevId(bindResultResp.getDevId());
                        bindResult.setUplusId(bindResultResp.getUplusId());
                        bindResult.setDeviceTmpId(bindResultResp.getDeviceTmpId());
                        bindResult.setStateCode(bindResultResp.getStateCode());

                        CallbackCaller.onSuccess(callback, bindResult);
                    } else {
                        traceBindResult(traceId, Integer.toString(bindResultResp.getErrNo()),
                                devId, protocol, bindCode, startTime);

                        uSDKError error = ErrorUtil.resp2ErrorNew(bindResultResp);
                        HashMap<String, String> extendedInfo = new HashMap<>(2);
                        extendedInfo.put("prot", protocol);
                        if (bindResultResp.isDuplicateBind(bindResultResp.getErrNo())
                                && bindResultResp.getPayload() != null) {
                            extendedInfo.put("DEVICE_ID", bindResultResp.getPayload().getDeviceId());
                        }
                        error.setExtendedInfo(extendedInfo);
                        CallbackCaller.onFailure(callback, error);
                    }
                });
    }

    /**
     * trace绑定结果处理
     */
    public final void traceBindResult(final String customTraceId,
                                      final String retCode, final String devId, final String prot,
                                      final long bindCode, final long startTime) {
        // Unlike traceBindDevice, an empty trace id skips tracing altogether.
        if (TextUtils.isEmpty(customTraceId)) {
            uSDKLogger.w("diRespCloudDeviceBindResult:customTraceId is empty,so return");
            return;
        }

        final Trace ditrace = Trace.createDITrace();
        if (ditrace == null) {
            uSDKLogger.w("diRespCloudDeviceBindResult:diTrace is empty,so return");
            return;
        }

        // endTime is fixed before lazyTrace, so span measures from request start to response
        // handling even if the node is built later. For example, a start of 1000 and a response
        // handled at 1850 give a span of 850.
        final long endTime = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> {
            final DITraceNode traceNode =
                    new DITraceNode("bind",
                            "getBindResult", devId, retCode,
                            VersionManager.getInstance().getSDKVersion());

            final JSONObject ipm = new JSONObject();
            ipm.put("bindcode", bindCode);//上报bindcode

            traceNode.add("sys", TraceNodeSystem.USDK.name());
            traceNode.add("prot", prot);
            traceNode.add("dId", devId);
            traceNode.add("span", "" + (endTime - startTime));
            traceNode.add("ipm", ipm.toJSONString());//上报bindcode
            traceNode.add("tk", TextUtils.isEmpty(SDKRuntime.getInstance().getToken()) ? "" : "***");//上报token是否存在，不上报明文
            traceNode.add("ts", String.valueOf(endTime));
            ditrace.addDITraceNode(customTraceId, traceNode);
        });
    }

    /**
     * Requests device info with timeout 5, an empty trace id and query number 1. The callback gets
     * only the mapped error; the response body is not read here.
     */
    public void getDeviceInfo(String devId, ISimpleCallback callback) {

        final CloudGetDeviceInfoReq req = new CloudGetDeviceInfoReq();
        req.setTimeout(5);
        req.setQueryNum(1);
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTraceId("");

        BusinessCenter.newInstance().sendRequest(req, 5, resp -> {
            if (callback != null) {
                callback.onCallback(ErrorConst.getErrorConstById(resp.getErrNo()));
            }
        });
    }

    /**
     * Logs a device into the cloud through devLogin. Concurrent calls for one device are merged by
     * the device's connect EventBrake. The first caller hands the work to the executor under the
     * device id; later callers only add their callback while the brake is on; all collected
     * callbacks get the same result. STARTED is required. An unknown device gives
     * ERR_USDK_DEVICE_NOT_FOUND, and an already connected device gets OK at once.
     */
    public void connectDevice(final String devId, final String uplusId, final String token, final boolean propertiesLoaded, final int curProtocolMode,
                              String extraInfo, final ISimpleCallback callback) {
        if (serviceState != ServiceState.STARTED) {
            dispatchConnectResult(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        final AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to connect a not find device<id=%s>!!",
                    devId);
            dispatchConnectResult(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (device.isConnected()) {
            uSDKLogger.d("CTL", "CLOUD", "try connect connected device id : %s, return ok",
                    devId);

            dispatchConnectResult(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // This check is not under the brake's lock, so two callers can both pass it. The
        // synchronized check inside the task catches the second caller.
        final EventBrake brake = device.getConnectCallbacks();
        if (brake.isBraking()) {
            brake.add(callback);
            uSDKLogger.d("CloudDevice %s is connecting, update callback!", device.getDevId());
            return;
        }
        brake.add(callback);
        // The login runs on the base executor under the device id, not on the calling thread.
        executor.dispatchToThread(device.getDevId(), () -> {

            // Re-checked under the brake's lock. If another task has already opened the brake,
            // this callback joins its targets and this task ends.
            synchronized (brake) {
                if (brake.isBraking()) {
                    brake.add(callback);
                    uSDKLogger.d("CloudDevice %s is connecting concurrent, update callback!", device.getDevId());
                    return;
                }
                brake.open();
            }
            //同步本地设备的propertiesLoad
            device.setPropertiesLoaded(propertiesLoaded);

            int retCode;
            // The service device lock keeps login and logout for one device from interleaving. The
            // connected flag is re-read inside the lock in case another path connected the device
            // in the meantime; in that case every waiting callback gets OK and the brake is reset.
            synchronized (device.getServiceDevice()) {
                if (device.isConnected()) {
                    uSDKLogger.d("CTL", "CLOUD", "try connect concurrent connected device id : %s, return ok",
                            devId);
                    for (ISimpleCallback targets : (List<ISimpleCallback>) brake.getTargets()) {
                        dispatchConnectResult(targets, ErrorConst.RET_USDK_OK);
                    }
                    brake.close();
                    brake.reset();
                    return;
                }
                long start = System.currentTimeMillis();
                // 日志中不输出token明文
                String maskedToken = TextUtils.isEmpty(token) ? "" : "***";
                uSDKLogger.d("CTL", "CLOUD",
                        "CloudControlService tryConnectDevice(%s,%s,%s).",
                        devId, uplusId, maskedToken);
                if (token == null) {//token为null时赋值空字符串
                    retCode = nativeBridge.devLogin(devId, uplusId, "", curProtocolMode, extraInfo);
                } else {
                    retCode = nativeBridge.devLogin(devId, uplusId, token, curProtocolMode, extraInfo);
                }
                uSDKLogger.d("CTL", "CLOUD",
                        "CloudControlService tryConnectDevice(%s,%s,%s) ret %d cost %d",
                        devId, uplusId, maskedToken, retCode,
                        System.currentTimeMillis() - start);
                // Only the first collected callback is passed to device.connect. Every target,
                // including that one, is told the result in the loop below.
                ISimpleCallback memo = (ISimpleCallback) brake.getFirst();
                if (memo != null) {
                    device.connect(memo);
                }

                // Only a native success marks the device connected. Any other code is mapped
                // through ErrorConst and sent to every waiting callback.
                if (retCode == ErrorConst.RET_USDK_OK.getErrorId()) {
                    device.setConnected(true);
                }
            }

            ErrorConst error = ErrorConst.getErrorConstById(retCode);
            for (ISimpleCallback targets : (List<ISimpleCallback>) brake.getTargets()) {
                dispatchConnectResult(targets, error);
            }

            // Closing and resetting under the lock clears the targets, so the next connectDevice
            // call starts a fresh login.
            synchronized (brake) {
                brake.close();
                brake.reset();
            }

        });

    }

    /**
     * Mirror of connectDevice, using the device's disconnect EventBrake and devLogout. It does not
     * require STARTED. An unknown device gets ERR_USDK_DEVICE_NOT_FOUND, and a device that is not
     * connected gets OK without any native call.
     */
    public void disconnectDevice(final String devId, final ISimpleCallback callback) {
        final AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to connect a not find device<id=%s>!!",
                    devId);
            dispatchConnectResult(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (!device.isConnected()) {
            uSDKLogger.d("CTL", "CLOUD", "try disconnect un connect device id : %s, return ok",
                    devId);
            dispatchConnectResult(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // With serviceState NONE the native user has been deleted by tryDelete, so the device is
        // only marked disconnected locally and OK is reported.
        if (serviceState == ServiceState.NONE) {
            device.setConnected(false);
            dispatchConnectResult(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        final EventBrake brake = device.getDisconnectCallbacks();
        if (brake.isBraking()) {
            brake.add(callback);
            uSDKLogger.d("CloudDevice %s is disconnecting, update callback!", device.getDevId());
            return;
        }
        brake.add(callback);
        executor.dispatchToThread(device.getDevId(), () -> {

            synchronized (brake) {
                if (brake.isBraking()) {
                    brake.add(callback);
                    uSDKLogger.d("CloudDevice %s is disconnecting concurrent, update callback!", device.getDevId());
                    return;
                }
                brake.open();
            }

            int retCode;
            synchronized (device.getServiceDevice()) {
                long start = System.currentTimeMillis();
                retCode = nativeBridge.devLogout(devId);
                uSDKLogger.d("CloudControlService tryDisConnectDevice(%s) ret %d cost %d", devId, retCode,
                        System.currentTimeMillis() - start);
                ISimpleCallback memo = (ISimpleCallback) brake.getFirst();
                if (memo != null) {
                    device.disconnect(memo);
                }

                if (retCode == ErrorConst.RET_USDK_OK.getErrorId()) {
                    device.setConnected(false);
                }
                // Runs whatever devLogout returned, so per-connection state is cleared even when
                // logout failed and the device remains marked connected.
                device.clearOnDisconnect();
            }

            ErrorConst error = ErrorConst.getErrorConstById(retCode);
            for (ISimpleCallback targets : (List<ISimpleCallback>) brake.getTargets()) {
                dispatchConnectResult(targets, error);
            }

            synchronized (brake) {
                brake.close();
                brake.reset();
            }

        });

    }

    /**
     * Records why a property or alarm query was skipped. The native cloud state number, the local
     * cloudState description, the device status value and a 1 or 0 foreground flag are packed as
     * JSON into ipm. The node also carries result code 00000, the protocol name and the network
     * type.
     */
    public final void traceCloudOffline(Trace trace, AbsControlDevice device, int state) {
        if (trace == null) {
            return;
        }

        final DITraceNode traceNode =
                new DITraceNode("common", "CloudOffline", device.getDevId(), "00000",
                        VersionManager.getInstance().getSDKVersion());

        final Map<String, Object> traceMap = new HashMap<>(4);
        traceMap.put("CAECLDST", state);//从云发过来的状态
        traceMap.put("ClientCLDST", getCloudState().getDescription());//本地记录
        traceMap.put("RST", device.getStatus().getValue());
        traceMap.put("IsFGD", AppMonitor.getSingleInstance().isForeground() ? 1 : 0);

        traceNode.add("ipm", JSON.toJSONString(traceMap));
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("prot", getProtocolName(device));
        traceNode.add("ntype", getNetworkType());

        trace.addDITraceNode(traceNode);

    }

    /**
     * Starts gateway pairing for a sub-device. The module must be started and the local cloudState
     * must be CONNECTED. A null product id, client token or extend info becomes an empty string;
     * bindSn is passed as given. The value 5 is used both as the request timeout and as the local
     * wait.
     */
    public void startPairing(String subDevId, String proId, final String clientToken, String extendInfo, String bindSn, final ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        // Checks the local cloudState set by onDeviceFlag, not the native state that
        // queryAllProperties reads.
        if (getCloudState() != ConnectState.CONNECTED) {
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
            return;
        }

        String productId = proId == null ? "" : proId;
        String clientTokenCopy = clientToken == null ? "" : clientToken;
        String extendInfoCopy = extendInfo == null ? "" : extendInfo;

        GatewayStartPairingReq pairingReq = new GatewayStartPairingReq();
        pairingReq.setNativeSender(nativeBridge);
        pairingReq.setDevId(subDevId);
        pairingReq.setUpid(productId);
        pairingReq.setUpCodeT(clientTokenCopy);
        pairingReq.setExtendInfo(extendInfoCopy);
        pairingReq.setBindSn(bindSn);
        pairingReq.setTimeout(5);
        BusinessCenter.newInstance().sendRequest(pairingReq, 5, response -> {
            uSDKError cloudError = ErrorUtil.resp2Error(response);
            uSDKLogger.d("CTL", "CLOUD", "startPairing devId<%s> error : %s", subDevId, cloudError);
            if (cloudError.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, cloudError);
            }
        });
    }


    /**
     * Sets a device's time zone through MessageCommunication. devId must be non-empty and
     * cloudState CONNECTED; otherwise the callback fails at once with ERR_USDK_INVALID_PARAM or
     * ERR_USDK_CLOUD_OFFLINE. The local wait is timeOut + 2, for example 12 for a request timeout
     * of 10.
     */
    public void setDeviceTimeZone(String devId, int timeOut, int targetTimeZone, final ICallback<Void> callback) {
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.w("setDeviceTimeZone : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        ConnectState cloudState = getCloudState();
        if (cloudState != ConnectState.CONNECTED) {
            uSDKLogger.w("setDeviceTimeZone : Cloud don't connected. DevId[%s], CloudState[%s]", devId, getCloudState());
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }


        uSDKLogger.d("start setDeviceTimeZone, DevID[%s], Timeout[%d]， timeZone[%d]!",
                devId, timeOut, targetTimeZone);

        CloudSetTimeZoneReq req = new CloudSetTimeZoneReq();
        req.setNativeSender(nativeBridge);
        req.setTimeZone(targetTimeZone);
        req.setDevId(devId);
        req.setTimeout(timeOut);
        req.setModule("cloud");

        MessageCommunication.newInstance().sendRequest(req, timeOut + 2,
                response -> {
                    CloudSetTimeZoneResp resp = (CloudSetTimeZoneResp) response;
                    if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                        uSDKLogger.d("setDeviceTimeZone success, devId[%s]!", devId);
                        CallbackCaller.success(callback, null);
                    } else {
                        uSDKLogger.d("setDeviceTimeZone failure! DevId[%s], Resp=%s", devId, resp);
                        CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                    }
                });
    }


    /**
     * Same checks and wait as setDeviceTimeZone. On success the callback gets the time zone
     * integer from the response, unchanged.
     */
    public void getDeviceTimeZone(String devId, int timeOut, final ICallback<Integer> callback) {

        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.w("getDeviceTimeZone : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        ConnectState cloudState = getCloudState();
        if (cloudState != ConnectState.CONNECTED) {
            uSDKLogger.w("getDeviceTimeZone : Cloud don't connected. DevId[%s], CloudState[%s]", devId, getCloudState());
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }


        uSDKLogger.d("start getDeviceTimeZone, DevID[%s], Timeout[%d]!", devId, timeOut);

        CloudGetTimeZoneReq req = new CloudGetTimeZoneReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTimeout(timeOut);
        req.setModule("cloud");

        MessageCommunication.newInstance().sendRequest(req, timeOut + 2,
                response -> {
                    CloudGetTimeZoneResp resp = (CloudGetTimeZoneResp) response;
                    if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                        uSDKLogger.d("getDeviceTimeZone success, devId[%s], resp=%s!", devId, resp);
                        CallbackCaller.success(callback, resp.getTimeZone());
                    } else {
                        uSDKLogger.d("getDeviceTimeZone failure! DevId[%s], Resp=%s", devId, resp);
                        CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                    }
                });
    }

    /**
     * Wakes a device with the same devId and cloud checks and the same timeOut + 2 wait as the
     * time zone calls. Only the response errNo decides the result; no data is passed on.
     */
    public void wakeUpV2(String devId, int timeOut, final ICallback<Void> callback) {
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.w("wakeUpV2 : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (getCloudState() != ConnectState.CONNECTED) {
            uSDKLogger.w("wakeUpV2 : Cloud don't connected. DevId[%s], CloudState[%s]", devId, getCloudState());
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        uSDKLogger.d("start wakeUpV2, DevID[%s], Timeout[%d]!", devId, timeOut);

        DeviceWakeUpV2Req req = new DeviceWakeUpV2Req();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTimeout(timeOut);
        req.setModule("cloud");

        MessageCommunication.newInstance().sendRequest(req, timeOut + 2,
                response -> {
                    DeviceWakeUpV2Resp resp = (DeviceWakeUpV2Resp) response;
                    if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                        uSDKLogger.d("wakeUpV2 success, devId[%s]!", devId);
                        CallbackCaller.success(callback, null);
                    } else {
                        uSDKLogger.d("wakeUpV2 failure! DevId[%s], Resp=%s", devId, resp);
                        CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                    }
                });
    }

    /**
     * Counterpart of wakeUpV2 using a DeviceSleepReq, with the same checks, wait and result
     * handling.
     */
    public void enterSleep(String devId, int timeOut, final ICallback<Void> callback) {
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.w("enterSleep : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (getCloudState() != ConnectState.CONNECTED) {
            uSDKLogger.w("enterSleep : Cloud don't connected. DevId[%s], CloudState[%s]", devId, getCloudState());
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        uSDKLogger.d("start enter sleep, DevID[%s], Timeout[%d]!", devId, timeOut);

        DeviceSleepReq req = new DeviceSleepReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTimeout(timeOut);
        req.setModule("cloud");

        MessageCommunication.newInstance().sendRequest(req, timeOut + 2,
                response -> {
                    DeviceSleepResp resp = (DeviceSleepResp) response;
                    if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                        uSDKLogger.d("enter sleep mode success, devId[%s]!", devId);
                        CallbackCaller.success(callback, null);
                    } else {
                        uSDKLogger.d("enter sleep mode failure, devId[%s], resp=%s!", devId, response);
                        CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                    }
                });
    }


    /**
     * Copies state from a bind or bind-result response into the cached device info held by
     * UHomeDeviceManager. Sleep state, pid and data format are always overwritten. The name is
     * overwritten only when it is non-blank, so a blank name keeps the old one. A device that is
     * not in the cache is skipped without error.
     */
    public final void refreshSleepState(BaseSleepStateResp sleepStateResp) {
        String devId = sleepStateResp.getDevId();
        int sleepState = sleepStateResp.getSleepState();

        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance()
                .getInfoByDeviceId(devId);
        if (uHomeDeviceInfo == null) {
            uSDKLogger.d("sleepStateIn refresh sleepState with [DeviceInfo] is null!");
            return;
        }

        uHomeDeviceInfo.getDeviceInfo().setSleepState(sleepState);

        if (StringUtil.isNotBlank(sleepStateResp.getDeviceName())) {
            uHomeDeviceInfo.getDeviceInfo().setName(sleepStateResp.getDeviceName());
        }
        uHomeDeviceInfo.getDeviceInfo().setPid(sleepStateResp.getPid());

        uHomeDeviceInfo.getDeviceInfo().getCloudInfo().setDataFormat(sleepStateResp.getDf());
    }


    /**
     * Has the native side encrypt inputData for a device, and returns the response's Base64
     * string. The device must be known because its uplusId goes into the request. The device check
     * runs before the null-callback check, so an unknown device with a null callback still goes
     * through CallbackCaller.failure. The request timeout is 15 and the local wait 17.
     */
    public void encryptDataWithLocalKey(String devId, String inputData, ICallback<String> callback) {
        BaseDeviceInfo controlDevice = getDevice(devId);
        if (controlDevice == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (callback == null) {
            uSDKLogger.e("CTL", "CLOUD", "encryptDataWithLocalKey callback is null ");
            return;
        }

        DeviceEncryptDataReq req = new DeviceEncryptDataReq();
        req.setDevId(devId);
        req.setPlainString(inputData);
        req.setUplusId(controlDevice.getUplusId());
        req.setTimeout(15);
        req.setNativeSender(nativeBridge);
        BusinessCenter.newInstance().sendRequest(req, 17, response -> {
            DeviceEncryptDataResp resp = (DeviceEncryptDataResp) response;
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, resp.getEncryptedBase64String());
            } else {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Signs the given client id and tokens with the app id and key from SDKRuntime, a fixed
     * platform label and the SDK version. The native client does the signing, and its string is
     * returned as is.
     */
    public String buildAuthToken(String clientId, String accessToken, String refreshToken) {
        String appId = SDKRuntime.getInstance().getAppId();
        String appKey = SDKRuntime.getInstance().getAppKey();
        String appVersion = VersionManager.getInstance().getSDKVersion();

        return nativeBridge.signBySdkKey(appId, appKey, "uSDK_Android", appVersion,
                clientId, accessToken, refreshToken);
    }

    public void getFotaInfo(String devId, final ICallback<FOTAInfo> callback) {
        FotaManager.checkFotaVersion(devId, 65, callback);
    }

    /**
     * When the request itself succeeded, the error is the upgrade's own error number. For example,
     * errNo 0 with upgradeErrNo 5 gives a status whose error is 5. A failed request gives the
     * response error instead. Null input gives null.
     */
    public final FOTAStatusInfo toFotaStatusInfo(FetchFotaStatusResp fotaStatusResp) {
        if (fotaStatusResp == null) {
            return null;
        }

        uSDKError error;
        if (fotaStatusResp.getErrNo() == 0) {
            error = new uSDKError(fotaStatusResp.getUpgradeErrNo());
        } else {
            error = ErrorUtil.resp2ErrorNew(fotaStatusResp);
        }

        return new FOTAStatusInfo(fotaStatusResp.getStatus(),
                error, fotaStatusResp.getTraceId(), fotaStatusResp.getDownloadProgress());
    }

    /**
     * Queries upgrade status with the runtime token and a new trace id; the local wait is timeout
     * + 1. A response error fails the callback. Otherwise the response is converted by
     * toFotaStatusInfo, with ERR_INTERNAL if that gives null.
     */
    public void fetchFotaStatus(String devId, final int timeout, final ICallback<FOTAStatusInfo> callback) {
        if (TextUtils.isEmpty(devId)) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        FetchFotaStatusReq req = new FetchFotaStatusReq();
        req.setTimeout(timeout);
        req.setDevId(devId);
        req.setToken(SDKRuntime.getInstance().getToken());
        req.setNativeSender(nativeBridge);
        req.setTraceId(TraceUtils.newTraceId());
        BusinessCenter.newInstance().sendRequest(req, timeout + 1, response -> {
            uSDKError error = ErrorUtil.resp2Error(response);
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.failure(callback, error);
            } else {
                FOTAStatusInfo info = toFotaStatusInfo((FetchFotaStatusResp) response);
                if (info == null) {
                    CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
                } else {
                    CallbackCaller.success(callback, info);
                }
            }
        });
    }

    /**
     * Saves version data for a device. Any exception while building or sending the request becomes
     * ERR_USDK_INVALID_PARAM. The local wait equals the timeout with no margin, and the callback
     * may be null.
     */
    public void saveDeviceVersion(String devId, String uplusId, String proId, int protocolType, String companyId, int timeout, String machineId, final ISimpleCallback callback) {
        SaveDeviceVersionReq req = new SaveDeviceVersionReq();
        try {
            req.setModule(getModuleName());
            req.setDevId(devId);
            req.setUplusId(uplusId);
            req.setLongProductCode(proId);
            req.setChannel(protocolType);
            req.setCompanyId(companyId);
            req.setTimeout(timeout);
            req.setMachineID(machineId);
            req.setNativeSender(nativeBridge);
            BusinessCenter.newInstance().sendRequest(req, timeout, response -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.getErrorConstById(response.getErrNo()));
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM);
            }
        }
    }

    /**
     * Starts a board upgrade from a FOTAInfo. Checks run in order: null info, then empty devId,
     * then isNeedFOTA false, each with its own error. The package URL, digest and its algorithm,
     * key and its algorithm, and size are copied from info. Request and upgrade timeouts are fixed
     * at 15, and a new trace id is made.
     */
    public void startFota(String devId, FOTAInfo info, final ICallback<Void> callback) {

        if (info == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL.toError());
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (!info.isNeedFOTA()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DONT_NEED_FOTA.toError());
            return;
        }

        BoardFOTAReq req = new BoardFOTAReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTimeout(15);
        req.setFotaTimeout(15);
        //info 信息
        req.setDigestAlg(info.getDigestAlg());
        req.setDigest(info.getDigest());
        req.setUrl(info.getUpgradePackageURL());
        req.setKeyAlg(info.getKeyAlg());
        req.setKey(info.getKey());
        req.setSize(info.getSize());
        req.setTraceId(TraceUtils.newTraceId());

        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            uSDKError error = ErrorUtil.resp2Error(response);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Unlike startFota, this takes the trace id from the caller's DeviceFOTAInfo. Missing info,
     * firmware id or trace id gives ERR_USDK_INVALID_PARAM; devId is not checked here.
     */
    public void startDeviceFota(String devId, DeviceFOTAInfo info, final ICallback<Void> callback) {
        if (info == null || TextUtils.isEmpty(info.getFirmwareID()) || TextUtils.isEmpty(info.getTraceID())) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        DeviceStartFotaReq req = new DeviceStartFotaReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setTimeout(15);
        req.setFirmwareID(info.getFirmwareID());
        req.setTraceId(info.getTraceID());

        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            uSDKError error = ErrorUtil.resp2Error(response);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Reports the user's decision for an upgrade task as taskStatus, with a new event number from
     * RequestHandler as sn. The callback is invoked directly rather than through CallbackCaller,
     * so it must not be null.
     */
    public void confirmFota(String devId, String traceId, String firmwareId, boolean taskStatus, final ICallback<Void> callback) {
        UserConfirmFotaReq req = new UserConfirmFotaReq();
        req.setNativeSender(nativeBridge);
        req.setSn(RequestHandler.getInstance().getEventNumber());
        req.setTimeout(15);
        req.setDevId(devId);
        req.setFirmwareID(firmwareId);
        req.setTraceId(traceId);
        req.setTaskStatus(taskStatus);

        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            uSDKError error = ErrorUtil.resp2Error(response);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Sends a video payload down to a device and returns the reply payload. timeOut must lie in
     * 2..100 inclusive, so 1 and 101 are rejected and 100 passes. devId and payload must be
     * non-empty and the cloud CONNECTED. The local wait equals timeOut.
     */
    public void videoTransferDown(String devId, String payload, int timeOut, final ICallback<String> callback) {
        if (TextUtils.isEmpty(devId)) {
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (TextUtils.isEmpty(payload)) {
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (timeOut < 2 || timeOut > 100) {
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        ConnectState cloudState = getCloudState();
        if (cloudState != ConnectState.CONNECTED) {
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        VideoTransferDownMsgReq req = new VideoTransferDownMsgReq();
        req.setTimeout(timeOut);
        req.setDevId(devId);
        req.setModule("cloud");
        req.setPayload(payload);
        req.setTraceId("");
        req.setNativeSender(nativeBridge);

        BusinessCenter.newInstance().sendRequest(req, timeOut, response -> {
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (error.getCode() == 0) {
                callback.onSuccess(((VideoTransferDownMsgResp) response).getPayload());
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts ERR_USDK_DEVICE_NOT_LOCAL to the callback on the UI poster instead of calling it
     * inline.
     */
    public void notifyDeviceNotLocal(ISimpleCallback callback) {

        UIPoster.getInstance().post(() -> CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL));
    }

    /**
     * Asks the cloud to deliver its cached alarms for a device. Success only means the request
     * succeeded, since the callback carries no data. Module, device and checkDeviceReady are
     * checked first, and a readiness failure is traced as the ack.
     */
    public void fetchCacheAlarm(String devId, Trace trace, final ICallback<Void> callback) {
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice controlDevice = getDevice(devId);
        if (controlDevice == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        // Only a log line. A missing trace does not stop the request, which then carries an empty
        // trace id.
        if (TraceService.getInstance().isDITraceEnable()) {
            if (trace == null || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
            }
        }

        CloudTraceRecord traceHelper = new CloudTraceRecord(trace, "getCacheAlarm",
                controlDevice);
        uSDKError error = checkDeviceReady(controlDevice);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            traceHelper.recordAck(error, System.currentTimeMillis());
            CallbackCaller.failure(callback, error);
            return;
        }

        GetCacheAlarmReq req = new GetCacheAlarmReq();
        req.setTimeout(15);
        req.setTraceId(trace == null ? "" : trace.getTraceId());
        req.setNativeSender(nativeBridge);
        req.setModule(getModuleName());
        req.setDevId(devId);
        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            // The ack is traced with the raw errNo before the result is reported.
            traceHelper.recordAck(new uSDKError(response.getErrNo()), System.currentTimeMillis());

            GetCacheAlarmResp resp = (GetCacheAlarmResp) response;
            if (response.getErrNo() != 0) {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            } else {
                CallbackCaller.success(callback, null);
            }
        });
    }

    //获取云端缓存的设备属性
    public void getCacheProperty(String devId, Trace trace, final ICallback<Void> callback) {
        // Same flow as fetchCacheAlarm, but for cached properties and with a shortcut for devices
        // already at STATUS_READY.
        if (!isModuleStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice controlDevice = getDevice(devId);
        if (controlDevice == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (TraceService.getInstance().isDITraceEnable()) {
            if (trace == null || TextUtils.isEmpty(trace.getTraceId())) {
                uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
            }
        }

        //props已经准备好，就不在从通道获取了
        if (controlDevice.getStatus() == DeviceStatus.STATUS_READY) {
            CallbackCaller.failure(callback, ErrorConst.RET_USDK_OK.toError());
            return;
        }

        CloudTraceRecord traceHelper = new CloudTraceRecord(trace, "getCacheProperty",
                controlDevice);
        uSDKError error = checkDeviceReady(controlDevice);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            traceHelper.recordAck(error, System.currentTimeMillis());
            CallbackCaller.failure(callback, error);
            return;
        }

        GetCachePropertyReq req = new GetCachePropertyReq();
        req.setTimeout(15);
        req.setTraceId(trace == null ? "" : trace.getTraceId());
        req.setNativeSender(nativeBridge);
        req.setModule(getModuleName());
        req.setDevId(devId);
        BusinessCenter.newInstance().sendRequest(req, 15, response -> {
            traceHelper.recordAck(new uSDKError(response.getErrNo()), System.currentTimeMillis());

            GetCachePropertyResp resp = (GetCachePropertyResp) response;
            if (response.getErrNo() != 0) {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            } else {
                CallbackCaller.success(callback, null);
            }
        });
    }

    /**
     * Not offered by the cloud module. It always answers ERR_USDK_NOT_SUPPORT with a null value,
     * posted on the UI poster.
     */
    @Override
    public void getDeviceBindInfo(String devId, String upid,
                                  int channel, String token, String meshDevKey,
                                  ProtocolType protocolType, boolean isOnceBind,
                                  TraceNode traceNode,
                                  String traceId,
                                  ErrorStringCallback callback) {
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
            } else {
                uSDKLogger.w("CTL", "CLOUD", "getDeviceBindInfo callback is null,so give up callback");
            }
        });
    }

    /**
     * Sends a generic M2M business request with code 151 carrying devId, with request timeout 5
     * and local wait 7. The reply payload is parsed as UmeshPairStateAndListContent. A null parsed
     * payload fails with the response error. Success returns the parsed content.
     */
    public void getUmeshPairStateAndList(String devId, ICallback<UmeshPairStateAndListContent> callback) {
        if (StringUtil.isNullOrBlank(devId)) {
            uSDKLogger.w("getDeviceUMeshPairStateAndList: devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "151")
                .setNativeSender(nativeBridge)
                .setTimeout(5)
                .add2Payload("devId", devId)
                .build();


        MessageCommunication.newInstance().sendRequest(req, 7, resp -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) resp;

            BaseMqttPayload<UmeshPairStateAndListContent> payload =
                    commonResp.parsePayload(UmeshPairStateAndListContent.class);


            if (payload == null) {
                uSDKLogger.d("getDeviceUMeshPairStateAndList payload is null! devId=%s, resp=%s",
                        devId, resp);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                return;
            }

            // Objects.equals against the string 0, so a null content error number counts as
            // failure rather than throwing.
            if (Objects.equals(payload.getContent().getContentErrNo(), "0")) {
                uSDKLogger.d("getDeviceUMeshPairStateAndList success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, payload.getContent());
            } else {

                uSDKLogger.d("getDeviceUMeshPairStateAndList failure! devId=%s, resp=%s",
                        devId, resp);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            }
        });

    }

    /**
     * Same M2M request shape with code 154, with timeout, pair device id and MAC placed in
     * devArgs. subDevId and MAC must be non-blank; umeshDevId is not checked. Success requires a
     * content error number of 0 and returns no data.
     */
    public void startDevUmeshPair(String subDevId, int timeout, String umeshDevId,
                                  String umeshDevMac, ICallback<Void> callback) {

        if (StringUtil.isNullOrBlank(subDevId) || StringUtil.isNullOrBlank(umeshDevMac)) {
            uSDKLogger.w("startDevUmeshPair: devId or pairDevMac is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "154")
                .setNativeSender(nativeBridge)
                .setTimeout(5)
                .add2Payload("devId", subDevId)
                .add2DevArgs("timeout", timeout)
                .add2DevArgs("pairDevId", umeshDevId)
                .add2DevArgs("pairDevMac", umeshDevMac)
                .build();

        MessageCommunication.newInstance().sendRequest(req, 7, response -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) response;
            BaseMqttPayload<UmeshEmptyContent> payload =
                    commonResp.parsePayload(UmeshEmptyContent.class);

            if (payload == null) {
                uSDKLogger.d("startDevUmeshPair payload is null! devId=%s, resp=%s",
                        subDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
                return;
            }

            if (Objects.equals(payload.getContent().getContentErrNo(), "0")) {
                uSDKLogger.d("startDevUmeshPair success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, null);
            } else {

                uSDKLogger.d("startDevUmeshPair failure! devId=%s, resp=%s",
                        subDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
            }
        });
    }

    /**
     * Code 156 counterpart of startDevUmeshPair, without the timeout argument. The same checks and
     * the same result rule apply.
     */
    public void removeDevUmeshPair(String subDevId, String umeshDevId, String umeshDevMac,
                                   ICallback<Void> callback) {
        if (StringUtil.isNullOrBlank(subDevId) || StringUtil.isNullOrBlank(umeshDevMac)) {
            uSDKLogger.w("removeDevUmeshPair: devId or pairDevMac is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "156")
                .setNativeSender(nativeBridge)
                .setTimeout(5)
                .add2Payload("devId", subDevId)
                .add2DevArgs("pairDevId", umeshDevId)
                .add2DevArgs("pairDevMac", umeshDevMac)
                .build();

        MessageCommunication.newInstance().sendRequest(req, 7, response -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) response;
            BaseMqttPayload<UmeshEmptyContent> payload =
                    commonResp.parsePayload(UmeshEmptyContent.class);

            if (payload == null) {
                uSDKLogger.d("removeDevUmeshPair payload is null! devId=%s, resp=%s",
                        subDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
                return;
            }

            if (Objects.equals(payload.getContent().getContentErrNo(), "0")) {
                uSDKLogger.d("removeDevUmeshPair success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, null);
            } else {

                uSDKLogger.d("removeDevUmeshPair failure! devId=%s, resp=%s",
                        subDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
            }
        });
    }

    /**
     * Asks the cloud to open a bind window, using the caller's trace id or a new one when trace is
     * null. cloudState must be CONNECTED. Request timeout and wait are both 15.
     */
    public void openBindTimeWindow(Trace trace, final ICallback<Void> callback) {

        String traceId = trace == null ? TraceUtils.newTraceId() : trace.getTraceId();

        if (getCloudState() != ConnectState.CONNECTED) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        OpenBindTimeWindowReq request = new OpenBindTimeWindowReq();
        request.setTimeout(15);
        request.setTraceId(traceId);
        request.setNativeSender(nativeBridge);
        BusinessCenter.newInstance().sendRequest(request, 15, response -> {
            uSDKError error = ErrorUtil.resp2Error(response);
            uSDKLogger.d("CTL", "CLOUD", "bind camera open user window error : %s", error);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Reports version info for a device. The type is blemeshmodule when the MAC is blank and the
     * module type name otherwise; the MAC is sent either way. Offline gives
     * ERR_USDK_CLOUD_OFFLINE, the wait equals timeOut, and a null callback is allowed.
     */
    public void upDeviceVersion(int timeOut, String devId, DeviceVersionInfo versionInfo, final SimpleCallback callback) {
        if (getCloudState() != ConnectState.CONNECTED) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        UpDeviceVersionInfoReq req = new UpDeviceVersionInfoReq();
        req.setTimeout(timeOut);
        req.setDevId(devId);
        req.setSoft(versionInfo.getSoftType());
        req.setSoftVer(versionInfo.getSoftVer());
        req.setHard(versionInfo.getHardType());
        req.setHardVer(versionInfo.getHardVer());
        req.setDevVers(versionInfo.getDevVersion());

        req.setNativeSender(nativeBridge);
        // The MAC being blank is the only thing that selects blemeshmodule; getModuleType is
        // ignored in that case.
        req.setType(StringUtil.isBlank(versionInfo.getMac()) ? "blemeshmodule" : DeviceVersionInfo.moduleTypeToName(versionInfo.getModuleType()));
        req.setMac(versionInfo.getMac());

        BusinessCenter.newInstance().sendRequest(req, timeOut, response -> {
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (callback != null) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * Maps ExtendedDeviceVersionInfo onto request fields with different names: productId to
     * fwType, serialNumber to upVers, protocolVersion as text to upgrade, firmwareVersion to
     * moduleId, flags as text to supportUpgrade, and lastSeenTime to timestamp. The offline check
     * and callback rule are the same as in upDeviceVersion.
     */
    public void upDeviceVersionV2(int timeOut, String devId, ExtendedDeviceVersionInfo versionInfo, final SimpleCallback callback) {
        if (getCloudState() != ConnectState.CONNECTED) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
            return;
        }

        UpDeviceVersionInfoV2Req req = new UpDeviceVersionInfoV2Req();
        req.setTimeout(timeOut);
        req.setDevId(devId);
        req.setFwType(versionInfo.getProductId());
        req.setUpVers(versionInfo.getSerialNumber());
        req.setUpgrade(String.valueOf(versionInfo.getProtocolVersion()));
        req.setModuleType(DeviceVersionInfo.moduleTypeToName(versionInfo.getModuleType()));
        req.setModuleId(versionInfo.getFirmwareVersion());
        req.setSoftwareType(versionInfo.getSoftType());
        req.setSoftwareVers(versionInfo.getSoftVer());
        req.setHardwareType(versionInfo.getHardType());
        req.setHardwareVers(versionInfo.getHardVer());
        req.setNativeSender(nativeBridge);
        req.setSupportUpgrade(String.valueOf(versionInfo.getFlags()));
        req.setTimestamp(versionInfo.getLastSeenTime());

        BusinessCenter.newInstance().sendRequest(req, timeOut, response -> {
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (callback != null) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * Dedicated request carrying device type, rssi and mode, with timeout 5 and wait 7. Only devId
     * is checked. On success the callback gets the response's getCloProxyRetCode string.
     */
    public void enterUmeshPair(String devId, int devType, int rssi, int mode, final ICallback<String> callback) {

        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.w("getDeviceTimeZone : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        EnterUmeshPairReq req = new EnterUmeshPairReq();
        req.setNativeSender(nativeBridge);
        req.setTimeout(5);
        req.setDevId(devId);
        req.setDevType(devType);
        req.setRssi(rssi);
        req.setMode(mode);

        MessageCommunication.newInstance().sendRequest(req, 7, response -> {
            EnterUmeshPairResp resp = (EnterUmeshPairResp) response;

            if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                CallbackCaller.success(callback, resp.getCloProxyRetCode());
            } else {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            }
        });

    }

    /**
     * Both ids must be non-empty, and umeshDevId is sent as slaveDevId. Success returns
     * getCloProxyRetCode, as in enterUmeshPair.
     */
    public void removeUmeshPair(String devId, String umeshDevId, final ICallback<String> callback) {

        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(umeshDevId)) {
            uSDKLogger.w("getDeviceTimeZone : devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        RemoveUmeshPairReq req = new RemoveUmeshPairReq();
        req.setNativeSender(nativeBridge);
        req.setTimeout(5);
        req.setDevId(devId);
        req.setSlaveDevId(umeshDevId);

        MessageCommunication.newInstance().sendRequest(req, 7, response -> {
            RemoveUmeshPairResp resp = (RemoveUmeshPairResp) response;

            if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                CallbackCaller.success(callback, resp.getCloProxyRetCode());
            } else {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            }
        });

    }


    /**
     * Starts PLC sub-device binding with M2M code 173. plcMasterDevId and bindSn must be
     * non-blank, and timeout must not be negative, so 0 is allowed. Request timeout is 15 and wait
     * 17. Success requires the content's integer PLC error number to equal the id of RET_USDK_OK.
     */
    public void startBindPlcSlaveDevice(String plcMasterDevId,
                                        String bindSn,
                                        int timeout,
                                        ICallback<Void> callback) {
        if (StringUtil.isNullOrBlank(plcMasterDevId)) {
            uSDKLogger.w("startBindPLCSlaveDevice devId is null or Empty!");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (StringUtil.isNullOrBlank(bindSn)) {
            uSDKLogger.w("startBindPLCSlaveDevice bindSn is null or Empty!");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (timeout < 0) {
            uSDKLogger.w("startBindPLCSlaveDevice timeout < 0!");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "173")
                .setNativeSender(nativeBridge)
                .setTimeout(15)
                .add2Payload("devId", plcMasterDevId)
                .add2DevArgs("bindSn", bindSn)
                .add2DevArgs("timeout", timeout)
                .build();

        MessageCommunication.newInstance().sendRequest(req, 17, response -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) response;
            BaseMqttPayload<PlcSlaveBindContent> payload =
                    commonResp.parsePayload(PlcSlaveBindContent.class);

            if (payload == null) {
                uSDKLogger.d("startBindPLCSlaveDevice payload is null! devId=%s, resp=%s",
                        plcMasterDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
                return;
            }

            // An integer comparison, unlike the string check used for umesh replies.
            if (payload.getContent().getPlcErrorNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                uSDKLogger.d("startBindPLCSlaveDevice success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, null);
            } else {

                uSDKLogger.d("startBindPLCSlaveDevice failure! devId=%s, resp=%s",
                        plcMasterDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
            }
        });

    }

    /**
     * Code 174 counterpart of startBindPlcSlaveDevice, sending an empty reserved argument. It uses
     * the same payload type and result rule.
     */
    public void stopBindPlcSlaveDevice(String plcMasterDevId,
                                       ICallback<Void> callback) {
        if (StringUtil.isNullOrBlank(plcMasterDevId)) {
            uSDKLogger.w("startBindPLCSlaveDevice devId is null or Empty!");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "174")
                .setNativeSender(nativeBridge)
                .setTimeout(15)
                .add2Payload("devId", plcMasterDevId)
                .add2DevArgs("reserved", "")
                .build();

        MessageCommunication.newInstance().sendRequest(req, 17, response -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) response;
            BaseMqttPayload<PlcSlaveBindContent> payload =
                    commonResp.parsePayload(PlcSlaveBindContent.class);

            if (payload == null) {
                uSDKLogger.d("stopBindPLCSlaveDevice payload is null! devId=%s, resp=%s",
                        plcMasterDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
                return;
            }

            if (payload.getContent().getPlcErrorNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                uSDKLogger.d("stopBindPLCSlaveDevice success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, null);
            } else {

                uSDKLogger.d("stopBindPLCSlaveDevice failure! devId=%s, resp=%s",
                        plcMasterDevId, response);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(response));
            }
        });

    }

    /**
     * M2M code 152 with the quit flag and search timeout in devArgs, both passed as given. Timeout
     * 5, wait 7, and the same result rule as getUmeshPairStateAndList.
     */
    public void startUMeshPairDeviceSearch(String subDevId, int isQuit, int timeout,
                                           ICallback<Void> callback) {

        if (StringUtil.isNullOrBlank(subDevId)) {
            uSDKLogger.w("startUMeshPairDeviceSearch: devId is null or empty");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        MqttBusinCommonReq req = new MqttBusinCommonReq.Builder("M2M", "152")
                .setNativeSender(nativeBridge)
                .setTimeout(5)
                .add2Payload("devId", subDevId)
                .add2DevArgs("quit", isQuit)
                .add2DevArgs("searchTimeout", timeout)
                .build();

        MessageCommunication.newInstance().sendRequest(req, 7, resp -> {
            MqttBusinCommonResp commonResp = (MqttBusinCommonResp) resp;

            BaseMqttPayload<UmeshEmptyContent> payload =
                    commonResp.parsePayload(UmeshEmptyContent.class);


            if (payload == null) {
                uSDKLogger.d("startUMeshPairDeviceSearch payload is null! devId=%s, resp=%s",
                        subDevId, resp);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                return;
            }

            if (Objects.equals(payload.getContent().getContentErrNo(), "0")) {
                uSDKLogger.d("startUMeshPairDeviceSearch success! content=%s",
                        payload.getContent().toString());
                CallbackCaller.success(callback, null);
            } else {

                uSDKLogger.d("startUMeshPairDeviceSearch failure! devId=%s, resp=%s",
                        subDevId, resp);
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
            }
        });
    }


    /**
     * Sends a generic transfer request of business type 126 whose payload is shaped like an HTTP
     * call. It has headers with apiVersion v1 and a JSON content type, and a body with type 0 and
     * devId as deviceTmpId. The response payload is cast to BindCodeInfoResponse for the callback.
     */
    public void getBindCodeInfo(String devId, final int timeOut, final String traceId, final ICallback<BindCodeInfoResponse> callback) {

        BusiTransferReq request = new BusiTransferReq();
        request.setTraceId(traceId);
        request.setTimeout(timeOut);
        request.setNativeSender(nativeBridge);
        request.setBusinType("126");
        request.setModule(getModuleName());
        request.setParameterizedType(BindCodeInfoResponse.class);


        Map<String, Object> payLoad = new HashMap<>();

        Map<String, Object> headers = new HashMap<>();
        Map<String, Object> body = new HashMap<>();

        headers.put("apiVersion", "v1");
        headers.put("Content-Type", "application/json");

        body.put("type", 0);
        body.put("deviceTmpId", devId);


        payLoad.put("deviceId", "123");
        payLoad.put("headers", headers);
        payLoad.put("body", body);

        request.setPayload(payLoad);

        MessageCommunication.newInstance().sendRequest(request, response -> {
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (error == uSDKError.RET_USDK_OK) {
                CallbackCaller.onSuccess(callback, (BindCodeInfoResponse) response.getPayload());
            } else {
                CallbackCaller.onFailure(callback, error);
            }
        });
    }


    /**
     * Runs inside asyncSendDeviceOp's background task. If a connection for the response's channel
     * id is already open it is reused. Otherwise connect2 opens one, and a new session records
     * address, port, channel id, password, handle, traceId and count. A connect errNo other than 0
     * is returned without creating a session. The subscribe's code is mapped and returned.
     */
    public final ErrorConst sendDeviceOp(final String traceId, final DeviceOperResp resp,
                                         final String op, final int count) {

        ErrorConst retCode;
        long handle = getHandleByDevId(resp.getChannelId());
        SessionState tempSession;
        if (handle == 0) {
            String result = p2pSender.connect2(SDKRuntime.getInstance().getClientId(),
                    resp.getAddr(), resp.getPort(),
                    resp.getChannelId(), resp.getPassword());
            JSONObject jObj = JSON.parseObject(result);
            int errNo = jObj.getIntValue("errNo");
            handle = jObj.getLongValue("handle");

            if (errNo != 0) {
                return ErrorConst.getErrorConstById(errNo);
            }

            // A session may already exist under the returned handle. In that case it is kept as
            // is, and its count is not updated.
            tempSession = resourceHandles.get(handle);
            if (tempSession == null) {
                tempSession = new SessionState();
                tempSession.setUserId(resp.getChannelId());
                tempSession.setToken(resp.getAddr());
                tempSession.setStatus(resp.getPort());
                tempSession.setUrl(resp.getPassword());
                tempSession.setTimestamp(handle);
                tempSession.setAppId(traceId);
                tempSession.setCount(count);
                resourceHandles.put(handle, tempSession);
            }
        } else {
            tempSession = resourceHandles.get(handle);
        }

        if (tempSession == null) {
            return ErrorConst.ERR_INTERNAL;
        }

        // The reference is counted even if subscribeResource2 then fails.
        tempSession.incrementRef(op);
        retCode = ErrorConst.getErrorConstById(
                p2pSender.subscribeResource2(handle, op, count));

        return retCode;
    }

    /**
     * Linear scan for the first session whose userId, which holds a channel id, equals the
     * argument. A result of 0 means no session, and it makes sendDeviceOp open a new connection.
     */
    public final long getHandleByDevId(String devId) {
        for (SessionState session : resourceHandles.values()) {
            if (session == null) {
                continue;
            }

            if (session.getUserId().equals(devId)) {
                return session.getTimestamp();
            }
        }

        return 0;
    }

    /**
     * Runs sendDeviceOp in a background uSDKAsyncTask and reports the result in onPostExecute. On
     * success the session is looked up again by channel id, so ERR_INTERNAL is reported if it was
     * removed in between.
     */
    public final void asyncSendDeviceOp(final String traceId, final DeviceOperResp resp,
                                        final String op, final int count,
                                        final IResultCallback<SessionState> callback) {
        new uSDKAsyncTask<Void, Void, ErrorConst>(-2) {
            @Override
            public ErrorConst doInBackground(Void... voids) {
                return sendDeviceOp(traceId, resp, op, count);
            }

            @Override
            public void onPostExecute(ErrorConst code) {
                // With no callback the subscription still stays in place; only the report is
                // skipped.
                if (callback == null) {
                    return;
                }

                if (code != ErrorConst.RET_USDK_OK) {
                    postErrorToResultCallback(code, callback);
                } else {
                    SessionState tempSession = resourceHandles.get(getHandleByDevId(resp.getChannelId()));
                    if (tempSession == null) {
                        postErrorToResultCallback(ErrorConst.ERR_INTERNAL, callback);
                        return;
                    }

                    callback.onSuccess(tempSession);
                }
            }
        }.execute();

    }

    /**
     * Static access to a given service's busy flag and cloud state.
     */
    public static AtomicBoolean getBusyFlag(CloudControlService service) {
        return service.busyFlag;
    }

    public static ConnectState getCloudStateOf(CloudControlService service) {
        return service.getCloudState();
    }

    /**
     * Pings the cloud once on the given service; the callback hears the result.
     */
    public static void dispatchCallback(CloudControlService service, ICallback<Void> callback) {
        service.pingCloud(callback);
    }

    public final void setCloudState(ConnectState cloudState) {
        this.cloudState = cloudState;
    }

    /**
     * Replaces the single receiver. Passing null silences all account-level events that
     * eventListener forwards.
     */
    public void setCloudListener(DeviceEventListener listener) {
        this.cloudListener = listener;
    }

    public ConnectState getCloudState() {
        return cloudState;
    }

    public long getCloudSessionId() {
        return nativeBridge.getNativeHandle();
    }

    /**
     * Starts the native user. It requires CREATED and a thread other than the main looper, checked
     * in that order. Only a native OK moves the state to STARTED.
     */
    public final ErrorConst tryStart() {
        final long timeIn = System.currentTimeMillis();
        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }

        // The error name marks the native start as a time-consuming operation, so the main looper
        // is refused and callers use userStart, which posts to the handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryStart error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart.");
        int retCode = nativeBridge.startUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart ret %d.", retCode);

        ErrorConst errCode = ErrorConst.getErrorConstById(retCode);
        if (errCode == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.STARTED;
        }
        // Recorded once both checks pass, for success and failure alike, with the return code and
        // elapsed milliseconds.
        DITraceFactory.getSingleInstance().diConnectCloud("" + retCode, System.currentTimeMillis() - timeIn);
        return errCode;
    }

    /**
     * Inverse of tryStart. It requires STARTED and a non-main thread, and only a native OK returns
     * the state to CREATED.
     */
    public ErrorConst tryStop() {
        if (serviceState != ServiceState.STARTED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryStop error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop");
        int retCode = nativeBridge.stopUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop ret %d.", retCode);

        ErrorConst errCode = ErrorConst.getErrorConstById(retCode);
        if (errCode == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.CREATED;
        }

        return errCode;
    }

    /**
     * Removes the network observer before any check, so it is gone even when the delete is
     * refused. Deletion requires CREATED, so a STARTED service must be stopped first. deleteUser
     * returns nothing, so once it is called the state always becomes NONE.
     */
    public ErrorConst tryDelete() {
        //移除监听
        NetworkMonitor.getSingleInstance().rmNetworkObserve(SDKRuntime.getInstance().getContext(),
                connectStatusObserver);

        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("CTL", "CLOUD", "tryDelete error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete");
        nativeBridge.deleteUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete ret <void>.");
        serviceState = ServiceState.NONE;

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * Creates the native user and starts it. When the state is already CREATED or STARTED, it
     * returns OK without doing anything. On success it sets CREATED, posts tryStart through
     * userStart, and registers the network observer and the system listener.
     */
    public ErrorConst createService(int appId, String appKey, String serverIp, int serverPort) {
        if (isModuleStarted()) {
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService create already create");
            return ErrorConst.RET_USDK_OK;
        }

        if (!TextUtils.isEmpty(serverIp)) {
            this.serverUrl = serverIp.toLowerCase();
        }

        String deviceExtra = AndroidDeviceUtil.getNewClientId(SDKRuntime.getInstance().getContext());
        String sdkAppId = SDKRuntime.getInstance().getAppId();
        String appVersion = SDKRuntime.getInstance().getAppVersion();
        String userId = SharedPreferencesUtils.get("USER_ID");
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService createV2(%s,%d,%s,%s,%d,%s,%s,%s)", deviceExtra, appId, appKey, serverIp, serverPort, sdkAppId, appVersion, userId);

        // The client id comes from AndroidDeviceUtil and the user id from shared preferences under
        // USER_ID; both go to the native client unchanged.
        int retCode = nativeBridge.createUserV2(deviceExtra, appId, appKey, serverIp, serverPort
                , sdkAppId, appVersion, userId);
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService createV2(%s,%d,%s,%s,%d,%s,%s,%s) ret %d.", deviceExtra, appId, appKey, serverIp, serverPort, sdkAppId, appVersion, userId, retCode);

        //加载mqtt保活配置,设置保活参数
        loadConfigInfo();
        // Runs before retCode is checked, so keep-alive is configured even when creation failed.
        initMqttPing(configInfo.initNormalTimeInterval, configInfo.initQuickTimeInterval, configInfo.initRecvTimeout, configInfo.initTriggerCount);

        if (retCode != 0) {
            return ErrorConst.getErrorConstById(retCode);
        }

        // Must be set before userStart, because its posted tryStart accepts only CREATED.
        serviceState = ServiceState.CREATED;

        // The start runs asynchronously. createService returns OK before tryStart has run, and the
        // start result is only logged.
        userStart(new ISimpleCallback() {
            @Override
            public void onCallback(ErrorConst retCode) {
                uSDKLogger.d("CloudControlService start ret:" + retCode);
            }
        });

        //监听网络变化
        NetworkMonitor.getSingleInstance().addNetworkObserve(SDKRuntime.getInstance().getContext(),
                connectStatusObserver);

        // Registers for app state changes, so coming to the foreground triggers a ping. userStop
        // removes it.
        SDKManager.getInstance().addSystemListener(this);

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * Called on every network change after the first one and whenever the app comes to the
     * foreground. The ping itself runs on executor2.
     */
    public final void triggerMqttPing() {
        uSDKLogger.d("tryNewMqttPing");
        executor2.dispatchToThread(newPingTask);
    }

    /**
     * Pings the server host from serverUrl using PingClient with a 5000 ms timeout. When serverUrl
     * is empty it returns without calling back at all.
     */
    public final void pingCloud(final ICallback<Void> callback) {

        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }

        String serverUrlIp = serverUrl.replaceFirst("http(s)?://", "");
        List<String> urls = new ArrayList<>(1);
        urls.add(serverUrlIp);

        PingClient client = new PingClient.Builder().urls(urls)
                .outTime(5000L).pingPkg(1, 64)
                .enableProgress(false).build();

        client.pingWithURLs(new PingClient.IPingCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(List<PingResult> results) {

                // Success requires the first result to report exactly one received reply. Any
                // other count, or onFail, gives error -1.
                if (results.get(0).getReceiveCount() == 1) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new uSDKError(-1));
                }
            }

            @Override
            public void onFail(String ip) {
                callback.onFailure(new uSDKError(-1));
            }
        });
    }

    /**
     * Coming to the foreground triggers a ping; going to the background does nothing.
     */
    @Override
    public void onAppStateChanged(boolean inForeground) {
        if (inForeground) {
            triggerMqttPing();
        }
    }

    @Override
    public void onScreenStateChanged(boolean inForeground) {

    }

    public enum ServiceState {
        NONE,
        CREATED,
        STARTED;
    }

    /**
     * Each network-available notification re-subscribes all open resource sessions; unavailable
     * states are ignored.
     */
    public final void observeNetwork() {
        NetworkMonitor.getSingleInstance().addNetworkObserve(SDKRuntime.getInstance().getContext(), new IConnectStatusObserver() {
            @Override
            public void onNetworkStateChange(ConnectStatus status) {
                if (status.isAvailable()) {
                    reSubscribeResources();
                }
            }
        });
    }

    /**
     * Receives native cloud events from CloudEventDispatcher. Account-level events go to
     * cloudListener when it is set. Device-specific events look the device up in devices, cast it
     * to CloudDevice, and are logged and dropped when the device or its listener is missing.
     */
    public CloudNotifyListener eventListener = new CloudNotifyListener() {
        // The receive time is captured before lazyTrace, so the ts field is when the event
        // arrived. errCode is recorded as is, with prot mqtt and the pipe value from
        // getProtocolMode.
        @Override
        public void onDeviceTimed(String traceId, String bid, String action, String sys, long timestamp, int errCode) {
            final long rcvTime = System.currentTimeMillis();
            TraceUtils.lazyTrace(() -> {
                final Trace ditrace = Trace.createDITrace();
                if (ditrace != null) {
                    //这里的errCode直接上报
                    DITraceNode traceNode = new DITraceNode(bid, action, "",
                            "" + errCode, VersionManager.getInstance().getSDKVersion());
                    traceNode.add("pipe", String.valueOf(getProtocolMode()));
                    traceNode.add("sys", sys);
                    traceNode.add("prot", "mqtt");
                    traceNode.add("ts", "" + rcvTime);
                    ditrace.addDITraceNode(traceId, traceNode);
                } else {
                    uSDKLogger.d("CTL", "CLOUD", "createDITrace failed, ignore traceId = %s, bid = %s", traceId, bid);
                }
            });
        }

        // Resource data for an open session: the handle leads to the session, its appId to the
        // device, and the device to its mesh DataListener. A qos of 2 delivers the payload as a
        // string. Any other qos is Base64-decoded to bytes first, and a decode error drops the
        // message.
        @Override
        public void onSeqDevStatus(long timestamp, String topic, String payload, int qos) {
            SessionState tempSession = resourceHandles.get(timestamp);
            if (tempSession == null) {
                uSDKLogger.e("CTL", "P2P", "get handle<%d> from mResMap fail!!",
                        timestamp);
                return;
            }

            // The session's appId is the device id that subscribeResource stored through
            // sendDeviceOp.
            AbsControlDevice controlDevice = devices.get(tempSession.getAppId());
            if (controlDevice == null) {
                uSDKLogger.e("CTL", "P2P", "No this device<%s>!!!", tempSession.getAppId());
                return;
            }

            CloudDevice device = (CloudDevice) controlDevice;
            if (qos == 2) {
                DataListener receiver = device.getMeshListener();
                if (receiver == null) {
                    uSDKLogger.e("CTL", "P2P", "receiver is null");
                    return;
                }

                receiver.onStringData(topic, payload);
            } else {
                byte[] data;
                try {
                    data = Base64.decode(payload, Base64.DEFAULT);
                } catch (IllegalArgumentException pe) {
                    uSDKLogger.e("CTL", "P2P",
                            "Base64 decode fail when notifyResourceData!!! -> %s", pe);
                    return;
                }

                DataListener receiver = device.getMeshListener();
                if (receiver == null) {
                    uSDKLogger.e("CTL", "P2P", "receiver is null");
                    return;
                }

                receiver.onBinaryData(topic, data);
            }
        }

        // Passes the connected value for a device to its UmeshDevListener unchanged.
        @Override
        public void onDeviceState(String devId, int connected) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("Device<%s> notifyUMeshPairState with a null remote device!",
                        devId);
                return;
            }

            UmeshDevListener listener = device.getDeviceListener();
            if (listener == null) {
                uSDKLogger.e("Device<%s> notifyUMeshPairState with a null listener",
                        devId);
                return;
            }


            listener.onUmeshDevState(devId, connected);
        }

        @Override
        public void onUmeshContent(String devId, UmeshDevContentNotify notify) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("Device<%s> notifyUmeshUnPairDevs with a null remote device!",
                        devId);
                return;
            }

            UmeshDevListener listener = device.getDeviceListener();
            if (listener == null) {
                uSDKLogger.e("Device<%s> notifyUmeshUnPairDevs with a null listener",
                        devId);
                return;
            }

            listener.onUmeshDevContent(devId, notify);
        }

        @Override
        public void onUmeshUpdate(String devId, UmeshDevContentNotify notify) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("Device<%s> notifyUmeshPairedDevs with a null remote device!",
                        devId);
                return;
            }

            UmeshDevListener listener = device.getDeviceListener();
            if (listener == null) {
                uSDKLogger.e("Device<%s> notifyUmeshPairedDevs with a null listener",
                        devId);
                return;
            }

            listener.onUmeshDevContentUpdate(devId, notify);
        }

        // Forwarded to the PlcSlaveBindListener that the device returns from getEventListener.
        @Override
        public void onPlcSlaveBind(String devId, PlcSlaveDevBindNotify notify) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("Device<%s> notifyPLCSlaveDevice with a null remote device!",
                        devId);
                return;
            }

            PlcSlaveBindListener listener = device.getEventListener();
            if (listener == null) {
                uSDKLogger.e("Device<%s> notifyPLCSlaveDevice with a null listener",
                        devId);
                return;
            }

            listener.onPlcSlaveBind(devId, notify);
        }

        // Token results are forwarded to cloudListener as onDeviceProperty.
        @Override
        public void onDeviceTokenResult(String devId, String modAct) {
            if (cloudListener != null) {
                cloudListener.onDeviceProperty(devId, modAct);
            }
        }

        @Override
        public void onDeviceInfo(String devId, int flag, String category, int type, String productId, int active) {
            if (cloudListener != null) {
                cloudListener.onDeviceInfoChanged(devId, flag, category, type, productId, active);
            }
        }

        @Override
        public void onDeviceProfile(String uplusId, String devId, String traceId, int device, int position, String proId) {

        }

        // Converted into a FOTA status for the device. attr becomes the status, errorCode the
        // error, errorInfo the trace id slot and length the download progress, following the
        // argument order used in toFotaStatusInfo.
        @Override
        public void onDeviceAttrDetail(String devId, int errorCode, int attr, String errorInfo, int length) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("CTL", "FOTA",
                        "notifyFOTAStatus with a null remote device");
                return;
            }

            device.notifyFotaStatus(new FOTAStatusInfo(attr, new uSDKError(errorCode),
                    errorInfo, length));
        }

        @Override
        public void onDeviceOnline(String uplusId, int state, boolean online, String traceId) {
            if (cloudListener != null) {
                cloudListener.onDevicePresence(uplusId, state, online, traceId);
            }
        }

        @Override
        public void notifyDevicesLoadComplete(List<String> snList) {
            if (cloudListener != null) {
                cloudListener.notifyDevicesLoadComplete(snList);
            }
        }

        // Cloud connection state change. The pair LEGACY_PROTOCOL_ID and RECONNECT_ERR_CODE is
        // handled separately: cloudState is left unchanged and, unless VersionManager.isInt()
        // holds, a ping retry task starts. Any other state string is parsed into ConnectState,
        // stored, and forwarded with its code.
        @Override
        public void onDeviceFlag(String state, int code) {
            if (LEGACY_PROTOCOL_ID.equals(state) && code == RECONNECT_ERR_CODE) {
                if (VersionManager.getInstance().isInt()) {
                    return;
                }

                startRetryTask();
                return;
            }

            ConnectState eventState = ConnectState.parse(state);
            setCloudState(eventState);
            if (cloudListener != null) {
                cloudListener.onDeviceStateChanged(eventState, code);
            }
        }

        // Resource events are only logged.
        @Override
        public void onSeqResult(long timestamp, int errCode) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceEvent handle %d, event %d", timestamp,
                    errCode);
        }

        @Override
        public void onSeqDevResult(long timestamp, String topic, int errCode) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceConnectState handle %d, transId %s, status %d",
                    timestamp, topic, errCode);
        }

        @Override
        public void onDeviceDeleted(String devId) {
            if (cloudListener != null) {
                cloudListener.onDeviceDeleted(devId);
            }
        }

        @Override
        public void onDeviceBound(String resId, String devId, String traceId, String bindCode,
                                  String bindCodeFrom, String proId) {
            if (cloudListener != null) {
                cloudListener.onDeviceBound(resId, devId, traceId, bindCode, bindCodeFrom, proId);
            }
        }

        // Sets the device's online value from isOnline.
        @Override
        public void onDeviceError(String devId, int isOnline) {
            CloudDevice device = (CloudDevice) devices.get(devId);
            if (device == null) {
                uSDKLogger.e("Device<%s> notifyCloudDeviceOnlineState with a null remote device!",
                        devId);
                return;
            }

            device.setOnline(isOnline);
        }

        @Override
        public void onDeviceRemoved(String devId) {
            if (cloudListener != null) {
                cloudListener.onDeviceRemoved(devId);
            }
        }

        @Override
        public void onDeviceAttr(String devId, int attr, int length) {
            if (cloudListener != null) {
                cloudListener.onDeviceAttribute(devId, attr, length);
            }
        }
    };

    /**
     * Builds and starts a PingRetry over this service with RetryDo.forever() and 5000L. Each
     * qualifying onDeviceFlag event starts a new one.
     */
    public final void startRetryTask() {
        PingRetry retryTask = new PingRetry(CloudControlService.this, RetryDo.forever(), 5000L);
        retryTask.start();
    }
}
