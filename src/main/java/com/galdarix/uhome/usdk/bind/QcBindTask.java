/*
 * Binds a configurable device over a QC connection as a chain of asynchronous steps guarded by a
 * state field. start validates the request, looks up the controllable device, arms an overall
 * timeout and QC-connects. A base-info event for the matching device records whether QC bind is
 * supported and starts authorization polling. Once authorized, it runs either a BLE bind or a bind
 * without Wi-Fi; the latter then polls until the device reports bound and pushes router
 * credentials. Results go through a once-only UI callback whose first result triggers cleanup: it
 * restores the device connection and drops the listeners and the topic subscription.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.entity.DeviceBaseInfoEntity;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.usdk.api.QCConnectInfo;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScannerV2;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListenerV2;
import com.galdarix.uhome.usdk.scanner.Permission;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.DeviceAlarm;
import app.bind.BaseDeviceBinder;
import app.config.pair.BindStatus2;
import app.listener.DeviceEventListener;
import ble.config.ConfigStateDTO;

/**
 * Registered as a scanner listener and a device-event listener in startQcConnect; of those
 * callbacks only onDeviceBaseInfo does any work.
 */
public class QcBindTask extends BaseDeviceBinder
        implements IDeviceScannerListenerV2, DeviceEventListener {

    /**
     * Delay between re-checks in both the authorization poll and the bound poll.
     */
    public static final long POLL_INTERVAL_MS = 200;
    /**
     * Pause between seeing CONTROLLABLE_AND_AUTHORIZED and starting the bind.
     */
    public static final long BIND_DELAY_MS = 1500;
    public String logPrefix = "QC bind:";
    /**
     * Same object the constructor hands to the superclass, kept with its BLEBindInfo type for the
     * QC-specific getters and setters.
     */
    public final BLEBindInfo bindInfo3;
    public final ConfigurableDevice configurableDevice;
    /**
     * Wraps the caller's callback with cleanup as its cancelAction, so the first success or
     * failure also tears the task down.
     */
    public final OnceUiCallback<uSDKDevice> callback;
    public final OnTopicListener topicListener;

    /**
     * Filled from the device base info in checkSupportQcBind; it chooses the bind route and is
     * reported in progress events.
     */
    public boolean qcBindSupported = false;
    /**
     * Each step checks and advances this; events arriving in an unexpected state are ignored.
     */
    public QcBindState state = QcBindState.NONE;
    /**
     * Wall-clock milliseconds at which the whole task expires, set in start from the bind timeout;
     * polling stops once it has passed.
     */
    public long deadline;

    public uSDKDevice device;
    /**
     * Taken just before QC connect and compared in restoreDeviceConnect with a snapshot taken at
     * cleanup.
     */
    public uSDKDevice.CareSnapshot careSnapshot;

    public final void startBindDevice() {
        uSDKLogger.d(logPrefix + "startBindDevice");
        state = QcBindState.BIND;

        // Seconds left before the overall deadline, truncated; with 42.7 s left this gives 42.
        int timeout = (int) ((deadline - System.currentTimeMillis()) / 1000);
        // The bind gets at least 30 s even when less remains, so with 12 s left it is given 30
        // while the task's own timeout still fires about a second after the deadline.
        bindInfo3.setTimeout(Math.max(30, timeout));
        if (qcBindSupported) {
            uSDKLogger.d(logPrefix + "bindDevice with bindDeviceByBLE");
            callback.notifyProgress(BindProgress.SEND_CONFIG_INFO, configurableDevice.getDevId(), configurableDevice.getUplusId(), configurableDevice.getName(), qcBindSupported);
            // Marks the BLE bind as a QC bind; on this route the bind's success is the final
            // result, with no bound poll and no router update.
            bindInfo3.setIsQcBind(1);
            Binding.getSingleInstance().bindDeviceByBLE(configurableDevice, bindInfo3, new IBindResultCallback<uSDKDevice>() {
                @Override
                public void onSuccess(uSDKDevice result) {
                    uSDKLogger.d("%s bindDeviceByBLE success", logPrefix);
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.d("%s bindDeviceByBLE failure", logPrefix);
                    callback.onFailure(error);
                }

                // Inner progress is dropped; the task reports its own progress stages instead.
                @Override
                public void notifyProgress(BindProgress progress, String deviceId, String uplusId) {
                }
            });
        } else {
            uSDKLogger.d(logPrefix + "bindDevice with bindDeviceWithoutWifi");
            callback.notifyProgress(BindProgress.BIND_DEVICE, configurableDevice.getDevId(), configurableDevice.getUplusId(), configurableDevice.getName(), qcBindSupported);
            // The without-Wi-Fi bind reuses the same clamped timeout as the BLE route.
            WithoutWifiBindInfo info = ((WithoutWifiBindInfo.Builder) new WithoutWifiBindInfo.Builder()
                    .timeout(Math.max(30, timeout)))
                    .setConfigurableDevice(configurableDevice)
                    .build();
            Binding.getSingleInstance().bindDeviceWithoutWifi(info, new IBindResultCallback<uSDKDevice>() {
                @Override
                public void onSuccess(uSDKDevice result) {
                    uSDKLogger.d(logPrefix + "bindDevice with bindDeviceWithoutWifi success");
                    callback.notifyProgress(BindProgress.BIND_DEVICE_SUCCESS, result.getDeviceId(), result.getUplusId(), result.getDeviceName(), qcBindSupported);
                    // Success here only means the bind call finished; the task still waits for
                    // isBound and sends router info before reporting success.
                    checkBindIfBinding();
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.d(logPrefix + "bindDevice with bindDeviceWithoutWifi failure " + error);
                    callback.onFailure(error);
                }

                @Override
                public void notifyProgress(BindProgress progress, String deviceId, String uplusId) {
                }
            });
        }
    }

    public final void checkBindIfBinding() {
        // Only advances from BIND, so a repeated success callback cannot start a second bound
        // poll.
        if (state != QcBindState.BIND) {
            return;
        }
        state = QcBindState.CHECK_BIND;
        checkBound();
    }

    public final void checkBound() {
        uSDKLogger.d(logPrefix + "checkBind once");

        // Stops polling once the deadline passes or a result was delivered; the scheduled timeout
        // reports the failure.
        if (isTimedOutOrFinished()) {
            uSDKLogger.d(logPrefix + "checkBind but game over so return");
            return;
        }

        if (!device.isBound()) {
            // Re-schedules itself every 200 ms until bound, limited only by the deadline check
            // above.
            uSDKAsyncTask.execute(
                    this::checkBound,
                    POLL_INTERVAL_MS,
                    TimeUnit.MILLISECONDS
            );
        } else {
            updateRouterSsid();
        }
    }

    public void restoreDeviceConnect() {
        // Cleanup can run before the device lookup in start succeeded, so device may still be
        // null.
        if (device == null) {
            uSDKLogger.d("%s deviceConnectRestore but device is null", logPrefix);
            return;
        }
        // The QC connection is dropped first, before deciding whether a normal connection must be
        // restored.
        device.QCDisconnect(null);
        final uSDKDevice.CareSnapshot start = this.careSnapshot;
        // Null when cleanup runs before startQcConnect took the snapshot.
        if (start == null) {
            uSDKLogger.d("%s deviceConnectRestore but deviceCareSnapshotStart is null", logPrefix);
            return;
        }
        uSDKDevice.CareSnapshot end = this.device.getCareSnapshot();
        // Reconnects with properties only if the device needed care both before QC connect and
        // now, and needed properties at the start; otherwise it stays disconnected.
        if (start.needCare && end.needCare) {
            if (start.needProperty) {
                uSDKLogger.d("%s deviceConnectRestore connect device %s", logPrefix, this.device.getDeviceId());
                device.connectNeedProperties(null);
            }
        }
        uSDKLogger.d("%s deviceConnectRestore start %s end %s", logPrefix, start, end);
    }

    /**
     * Listens on the module config-state topic for this device id; only type-2 messages with the
     * BINDING code are used, and they become a BIND_DEVICE progress event only on the QC route.
     */
    public class ConfigStateListener implements OnTopicListener {

        @Override
        public void onTopic(String topic, Message message) {
            if (message == null) return;
            Object object = message.obj;
            if (!(object instanceof ConfigStateDTO)) return;
            ConfigStateDTO configStateDTO = (ConfigStateDTO) object;
            if (configStateDTO.getType() != 2) {
                return;
            }

            if (qcBindSupported && configStateDTO.getCode() == BindStatus2.BINDING.getCode()) {
                callback.notifyProgress(BindProgress.BIND_DEVICE,
                        configurableDevice.getDevId(), configurableDevice.getUplusId(), configurableDevice.getName(), qcBindSupported);
            }
        }
    }

    public final boolean isTimedOutOrFinished() {
        // Also true once the first result was delivered, which lets pending polls stop after a
        // timeout or failure has ended the task.
        return System.currentTimeMillis() > deadline || callback.isFinished();
    }

    /**
     * Runs as the callback's cancelAction, inside the posted result and before the caller is told;
     * it undoes the registrations made in startQcConnect.
     */
    public void cleanup() {
        restoreDeviceConnect();
        DeviceScannerV2.sharedScanner().removeListener(this);
        ControlBaseNotifier.getInstance().rmNotifier(this);
        EventBus.getInstance().unregister(this);
        // configurableDevice can be null when checkState rejected the task before any subscription
        // was made.
        if (configurableDevice != null) {
            UHomeMq.instance().unsubscribeTopic("module_config_state_notify", configurableDevice.getDevId(), topicListener);
        }
    }

    public final void startQcConnect() {
        uSDKLogger.d(logPrefix + "start qcConnect");
        callback.notifyProgress(BindProgress.CONNECT_DEVICE, configurableDevice.getDevId(), configurableDevice.getUplusId());
        this.state = QcBindState.CONNECT;
        // The snapshot must be taken before QCConnect changes the connection, since
        // restoreDeviceConnect compares against it.
        this.careSnapshot = device.getCareSnapshot();
        // Connects without fetching all properties.
        QCConnectInfo info = new QCConnectInfo.Builder()
                .setGetAllProperty(false)
                .setQCFlowType(1)
                .build();
        device.QCConnect(info, new ICallback<Object>() {
            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d(logPrefix + "qcConnect failure so call to app " + error);
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                uSDKLogger.d(logPrefix + "qcConnect success");
            }
        });
        DeviceScannerV2.sharedScanner().addListener(this);
        ControlBaseNotifier.getInstance().addNotifier(this);
        UHomeMq.instance().subscribeTopic("module_config_state_notify", configurableDevice.getDevId(), topicListener);
    }

    public void start() {
        uSDKError error = checkState();
        // On validation failure the callback still runs cleanup, before the device or the snapshot
        // exist.
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            uSDKLogger.d(logPrefix + "bindDeviceByQC checkParam fail so return");
            callback.onFailure(error);
            return;
        }
        // The controllable device is looked up by the configurable device's temporary id (the QC
        // device is registered under it and its MAC, not the device id). Without it the task fails
        // at once.
        device = uSDKDeviceManager.getSingleInstance().getDevice(configurableDevice.getDeviceTempID());
        if (device == null) {
            uSDKLogger.d(logPrefix + "get controlDevice return null so return");
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_INVALID.toError("no uSDKDevice"));
            return;
        }
        this.state = QcBindState.START;
        // The timeout is in seconds; with 60, the deadline is the start time plus 60000 ms.
        this.deadline = System.currentTimeMillis() + bindInfo3.getTimeout() * 1000L;
        // Overall failure fires one second after the deadline; it has no effect if a result
        // already came, because the once-only callback drops later results.
        uSDKAsyncTask.execute(
                () -> callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError()),
                bindInfo3.getTimeout() + 1,
                TimeUnit.SECONDS
        );
        startQcConnect();
    }

    /**
     * Sends the router credentials from bindInfo3 to the now bound device; only its success ends
     * the without-Wi-Fi route.
     */
    public final void updateRouterSsid() {
        uSDKLogger.d(logPrefix + "start updateRouterSSID");
        callback.notifyProgress(BindProgress.SEND_CONFIG_INFO,
                configurableDevice.getDevId(), configurableDevice.getUplusId(), configurableDevice.getName(), qcBindSupported);
        // The router update uses the full original timeout, not the time left before the deadline.
        uSDKRouterInfo uSDKRouterInfo = new uSDKRouterInfo.Builder()
                .setSSID(bindInfo3.getSsid())
                .setPassword(bindInfo3.getPassword())
                .setBSSID(bindInfo3.getBssid())
                .setTimeoutInterval(bindInfo3.getTimeout())
                .setuTraceNode(bindInfo3.getAppCsNode())
                .build();
        device.updateRouterSSID(uSDKRouterInfo, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void updateSSIDProgress(UpdateProgress progress) {
                uSDKLogger.d(logPrefix + "updateRouterSSID progress " + progress);
            }

            @Override
            public void onSuccess(Integer integer) {
                uSDKLogger.d(logPrefix + "updateRouterSSID success");
                // Reports the device found in start, not a value from this call.
                callback.onSuccess(QcBindTask.this.device);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d(logPrefix + "updateRouterSSID failure " + error);
                callback.onFailure(error);
            }
        });
    }

    /**
     * The argument is only checked for null; the QC info is read from device.
     */
    public final void checkAuth(ConfigurableDevice controlDevice) {
        if (controlDevice == null) {
            return;
        }
        // Only valid right after checkSupportQcBind moved the state to CHECK_QC.
        if (state != QcBindState.CHECK_QC) {
            uSDKLogger.d(logPrefix + "checkAuth call but status is wrong\uff1a" + state);
            return;
        }
        // Missing QC info ends this step silently, so the task then waits for the overall timeout.
        if (device == null ||
                device.getUHomeDeviceInfo() == null ||
                device.getUHomeDeviceInfo().getQCDeviceInfo() == null) {
            uSDKLogger.d("%s checkAuth controlDevice is null!", logPrefix);
            return;
        }
        QCDeviceInfo qcDeviceInfo = device.getUHomeDeviceInfo().getQCDeviceInfo();
        uSDKLogger.d("%s check auth start %s", logPrefix, device.getUHomeDeviceInfo());
        checkAuthResult(qcDeviceInfo);
    }

    public final void checkSupportQcBind(DeviceBaseInfoEntity data) {
        if (data == null) {
            return;
        }
        if (configurableDevice == null) {
            return;
        }
        // Base info is received for any device, so events for other devices are dropped before the
        // state check.
        if (!isDeviceMatched(data)) {
            uSDKLogger.d(logPrefix + "checkSupportQcBind not match\uff1a%s-%s-%s-%s",
                    data.getDevId(), data.getMac(), configurableDevice.getDevId(), configurableDevice.getWifiMac());
            return;
        }
        // Only the first matching event while connecting is taken; later ones find the state
        // already moved on.
        if (state != QcBindState.CONNECT) {
            uSDKLogger.d(logPrefix + "checkSupportQcBind call but status is wrong\uff1a" + state);
            return;
        }
        state = QcBindState.CHECK_QC;

        uSDKLogger.d(logPrefix + "checkSupportQcBind resp " + data.isQcBindSupport());
        qcBindSupported = data.isQcBindSupport();
        checkAuth(configurableDevice);
    }

    public final boolean isDeviceMatched(DeviceBaseInfoEntity data) {
        // Matches when the ids are equal, when the reported MAC equals the configurable device id,
        // or when the reported id equals its Wi-Fi MAC; the last two need the configurable value
        // to be non-empty.
        return StringUtil.equalsIgnoreCase(data.getDevId(), configurableDevice.getDevId()) ||
                !TextUtils.isEmpty(configurableDevice.getDevId()) && StringUtil.equalsIgnoreCase(data.getMac(), configurableDevice.getDevId()) ||
                !TextUtils.isEmpty(configurableDevice.getWifiMac()) && StringUtil.equalsIgnoreCase(data.getDevId(), configurableDevice.getWifiMac());
    }

    @Override
    public uSDKError checkState() {
        // The superclass result is returned only if every check below passes, so these checks take
        // precedence.
        uSDKError error = super.checkState();

        // Bluetooth must be enabled
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKError uSDKError = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError.setFailureReason("bluetooth not Enabled or not support ble");
            return uSDKError;
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("bindInfo=null");
            uSDKError.put("bindInfo=null");
            uSDKError.put("bindInfo", "");
            return uSDKError;
        }
        if (configurableDevice == null) {
            uSDKLogger.e("BLE bind: ConfigurableDevice is null!");
            uSDKError uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("ConfigurableDevice is null!");
            uSDKError.put("ConfigurableDevice is null!");
            uSDKError.put("ConfigurableDevice", "");
            return uSDKError;
        }
        // Rejects devices whose config type has neither the BLE nor the bind-without-Wi-Fi bit; a
        // type with only the BLE bit passes.
        if (((ConfigType.BLE.getMask() & configurableDevice.getConfigType()) == 0) &&
                (ConfigType.BIND_WITHOUT_WIFI.getMask() & configurableDevice.getConfigType()) == 0) {
            uSDKLogger.e("BLE bind: configurableDevice is not BLE device!");
            uSDKError uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("ConfigurableDevice is not BLE device!");
            uSDKError.put("ConfigurableDevice is not BLE device!");
            uSDKError.put("mConfigTypeCode", "" + configurableDevice.getConfigType());
            return uSDKError;
        }
        if (ConfigStatus.CONFIG_ABLE != configurableDevice.getConfigStatus()) {
            uSDKLogger.e("BLE bind: configStatus not CONFIG_ABLE: " + configurableDevice.getConfigStatus());
            uSDKError uSDKError = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            uSDKError.setFailureReason("device can not config~");
            return uSDKError;
        }
        // Both bounds, 30 and 180 seconds, are allowed.
        if ((bindInfo3.getTimeout() < 30) || (bindInfo3.getTimeout() > 180)) {
            uSDKLogger.e("BLE bind: illegal parameter timeout :" + bindInfo3.getTimeout());
            uSDKError uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("timeout=" + bindInfo3.getTimeout());
            uSDKError.put("timeout=" + bindInfo3.getTimeout());
            uSDKError.put("timeout", "" + bindInfo3.getTimeout());
            return uSDKError;
        }
        return error;
    }

    public final void checkAuthResult(QCDeviceInfo qcDeviceInfo) {
        uSDKLogger.d(logPrefix + "checkAuth resp " + qcDeviceInfo.getControlState());
        // Set again on every poll round, so the state stays CHECK_AUTH while waiting.
        state = QcBindState.CHECK_AUTH;

        if (isTimedOutOrFinished()) {
            uSDKLogger.d(logPrefix + "checkAuth resp but game over so return");
            return;
        }

        if (qcDeviceInfo.getControlState() != DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
            // Re-reads the control state of the same QCDeviceInfo object every 200 ms; no new
            // object is fetched.
            uSDKAsyncTask.execute(
                    () -> checkAuthResult(qcDeviceInfo),
                    POLL_INTERVAL_MS,
                    TimeUnit.MILLISECONDS
            );
        } else {
            // startBindDevice computes the remaining time when it runs, 1.5 s after authorization.
            uSDKAsyncTask.execute(
                    this::startBindDevice,
                    BIND_DELAY_MS,
                    TimeUnit.MILLISECONDS
            );
        }
    }

    @Override
    public void onDeviceBaseInfo(DeviceBaseInfoEntity data) {
        // Keeps the interface default behaviour before the QC check.
        DeviceEventListener.super.onDeviceBaseInfo(data);
        checkSupportQcBind(data);
    }

    /**
     * The listener object is created once, so the same instance can be unsubscribed in cleanup.
     */
    public QcBindTask(ConfigurableDevice dev, BLEBindInfo bindInfo, IQCBindResultCallback<uSDKDevice> callback) {
        super(bindInfo);
        bindInfo3 = bindInfo;
        this.configurableDevice = dev;
        this.callback = new OnceUiCallback<>(callback, this::cleanup);
        this.topicListener = new ConfigStateListener();
        // If dev is null, reading its ids throws and the exception is swallowed, keeping the plain
        // prefix and leaving the error to checkState.
        try {
            this.logPrefix += dev.getDevId() + ":" + dev.getDeviceTempID() + "-";
        } catch (Exception e) {
        }
    }

    /**
     * Empty; binding is driven by start instead.
     */
    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {

    }

    /**
     * Scanner callbacks do nothing here.
     */
    @Override
    public void didPermissionInvalid(DeviceScannerV2 scanner, Permission permission) {

    }

    @Override
    public void onDeviceAdd(DeviceScannerV2 scanner, ConfigurableDevice dev) {

    }

    @Override
    public void onDeviceRemove(DeviceScannerV2 scanner, ConfigurableDevice dev) {

    }

    @Override
    public void onDeviceUpdate(DeviceScannerV2 scanner, ConfigurableDevice dev) {

    }

    /**
     * Device status, capability, attribute and event callbacks are ignored; only onDeviceBaseInfo
     * drives the task.
     */
    @Override
    public void onDeviceStatusChanged(String deviceid, String uplusId, int oldType, DeviceStatus status, int newType) {

    }

    @Override
    public void onDeviceCapabilities(String deviceid, String uplusId, int type, List<Integer> sequences, List<DeviceAlarm> capabilities, int newType) {

    }

    @Override
    public void onDeviceAttributes(String deviceid, String uplusId, int type, List<Integer> sequences, List<DeviceAttribute> attributes, int newType, boolean moduleWorking, String errorCode) {

    }

    @Override
    public void onDeviceEvents(String deviceid, String uplusId, List<DeviceEvent> events) {

    }

    @Override
    public void onBindError(uSDKError error) {

    }

    @Override
    public void prepareBind() {
    }

    @Override
    public void onDeviceOnline() {

    }

    /**
     * Usual order is START, CONNECT, CHECK_QC, CHECK_AUTH, BIND, then CHECK_BIND only on the
     * without-Wi-Fi route.
     */
    public enum QcBindState {NONE, START, CONNECT, CHECK_QC, CHECK_AUTH, BIND, CHECK_BIND}

    // Posts results to the UI thread; only the first success or failure is delivered,
    // and cancelAction runs right before it.
    public static class OnceUiCallback<T> implements IQCBindResultCallback<T> {

        public final IQCBindResultCallback<T> callback;
        public final Runnable cancelAction;
        /**
         * Checked and set only inside posted tasks; isFinished also exposes it to the polling
         * steps.
         */
        public boolean finished;

        public OnceUiCallback(IQCBindResultCallback<T> callback, Runnable cancelAction) {
            this.callback = callback;
            this.cancelAction = cancelAction;
            this.finished = false;
        }

        public final boolean isFinished() {
            return finished;
        }

        @Override
        public void notifyProgress(BindProgress progress, String deviceId, String uplusId) {
            // Progress is not gated by finished, so a progress event can still reach the caller
            // after the result.
            UIPoster.getInstance().post(() -> callback.notifyProgress(progress, deviceId, uplusId));
        }

        @Override
        public void onFailure(uSDKError e) {
            // With a null wrapped callback, results are no-ops and cancelAction never runs either.
            if (callback == null) {
                return;
            }
            UIPoster.getInstance().post(() -> {
                if (finished) {
                    return;
                }
                finished = true;
                if (cancelAction != null) {
                    cancelAction.run();
                }
                callback.onFailure(e);
            });
        }

        @Override
        public void onSuccess(T device) {
            if (callback == null) {
                return;
            }
            UIPoster.getInstance().post(() -> {
                if (finished) {
                    return;
                }
                finished = true;
                if (cancelAction != null) {
                    cancelAction.run();
                }
                callback.onSuccess(device);
            });
        }

        /**
         * Five-argument variant, used by the task with the device name and the QC-route flag.
         */
        @Override
        public void notifyProgress(BindProgress progress, String deviceId, String uplusId, String productId, boolean isQcBind) {
            UIPoster.getInstance().post(() -> callback.notifyProgress(progress, deviceId, uplusId, productId, isQcBind));
        }
    }

}
