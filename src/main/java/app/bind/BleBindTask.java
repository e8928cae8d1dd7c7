/*
 * Binds a device over BLE: it sends Wi-Fi credentials and server settings to the device through
 * the config manager, then asks the cloud for the bind result. startBind wraps the caller's
 * callback, registers for cloud device state and calls config; config then starts the full config
 * run and registers for network search events. During the run, progress is posted, and either a
 * bind-stage event or config success starts one bind-result query. A send-config timeout after the
 * bind stage is not treated as fatal. release undoes the registrations, and filterError swaps in
 * an error derived from the last reported bind status.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.cloud.handler.CloudStateCallback;
import com.galdarix.uhome.control.cloud.handler.DeviceStateNotifier;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.config.pair.BindStatus2;
import app.discovery.NetworkSearchService;
import app.mesh.callback.DeviceConfigManager;
import app.mesh.callback.ErrorAwareCallback;
import app.report.DeviceFinder;
import app.report.ErrorMapper;
import ble.config2.BleConfigManager;
import ble.config2.DeviceInfoRecord;
import device.DeviceBleEvent;
import app.cloud.DeviceSdkFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleBindTask extends BaseBindTask implements CloudStateCallback, BindErrorFilter, ISearchListener {
    /**
     * Device error codes that mapError turns into the retry-bind timeout error, keeping the
     * original code as the reason code. The list is filled once in the static block.
     */
    public static final List<Integer> RETRYABLE_ERROR_CODES = new ArrayList<>();
    public static final int PROTOCOL_VERSION_1 = 1;
    public static final int PROTOCOL_VERSION_2 = 2;

    public ConfigurableDevice configurableDevice;
    /**
     * Guards the one-time 10-second deadline extension in checkBindingDelay, so repeated events
     * extend it at most once per task.
     */
    public final AtomicBoolean delayScheduled = new AtomicBoolean();
    public BLEBindInfo bleBindInfo;
    //只保存最后一次上报的绑定状态
    public BindStatus2 bindStatus;
    /**
     * Wall-clock start of the config run, set in config. It feeds the bind-result query and,
     * without bind-code support, the elapsed time passed in onDeviceOnline.
     */
    public long bindStartTime;

    static {
        RETRYABLE_ERROR_CODES.add(60010);
        RETRYABLE_ERROR_CODES.add(60012);
        RETRYABLE_ERROR_CODES.add(60013);
        RETRYABLE_ERROR_CODES.add(60020);
    }

    public BleBindTask(BLEBindInfo info) {
        super(info);
        bleBindInfo = info;
        setSupportDeviceBind(true);
        configurableDevice = bleBindInfo.getConfigurableDevice();
        // The bind-code flow applies only to protocol versions above 1. It decides whether config
        // sends the token or a bind code with a timestamp.
        setSupportBindCode(configurableDevice.getProtocolVers() > PROTOCOL_VERSION_1);
        setNeedGetBindCode(isSupportBindCode());
        setDeviceIds(configurableDevice.getDevId(), configurableDevice.getDeviceTempID(), null);
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // config receives only this wrapper, not the caller's callback.
        IBindCallback<DeviceWrapper> destroySafe = new WeakBindCallback(this, callback);
        DeviceStateNotifier.getInstance().addListener(this);
        // The ids are reset from the device before each start, because config success overwrites
        // them with the uuid and uplus id that the device returns.
        setDeviceIds(configurableDevice.getDevId(), configurableDevice.getDeviceTempID(), null);
        queryBindTimestamp(configurableDevice.getDevId(), configurableDevice.getDeviceTempID());
        config(destroySafe);
    }


    @Override
    public void config(IBindCallback<DeviceWrapper> callback) {
        TraceNode traceNode = createTraceNode();
        bindStartTime = System.currentTimeMillis();
        // With bind-code support the device gets the current time, the bind code and the token
        // "0". Without it, both numbers are 0 and the session token is sent.
        long bindTimestamp = isSupportBindCode() ? System.currentTimeMillis() : 0;
        long bindCode = isSupportBindCode() ? getBindCode() : 0;
        // Set once the device reports the bind stage. After that, a send-config timeout no longer
        // fails the bind, because the outcome comes from the cloud query.
        AtomicBoolean bindTimeout = new AtomicBoolean(false);
        String token = isSupportBindCode() ? "0" : SDKRuntime.getInstance().getToken();
        DeviceConfigManager.getInstance().startFullConfig(
                configurableDevice.getBleDevId(),
                getDevId(),
                getDeviceTmpId(),
                bleBindInfo.getSsid(),
                bleBindInfo.getBssid(),
                bleBindInfo.getPassword(),
                SDKRuntime.getInstance().getUplugDomain(),
                SDKRuntime.getInstance().getUplugPort(),
                SDKRuntime.getInstance().getCountry(),
                token,
                (int) (getRemainTime() / 1000),
                super.getSRNode(),
                bindTimestamp,
                bindCode,
                configurableDevice.getProtocolVers(),
                new IProcessCallback<DeviceBleEvent, DeviceInfoRecord>() {
                    // Non-null once a bind-result query has started. queryResult checks it so that
                    // the bind-stage event and config success together start only one query.
                    public ICallback<DeviceWrapper> queryCallback;

                    @Override
                    public void onProcess(DeviceBleEvent arg) {
                        // Reaching the bind stage starts the cloud query before config finishes,
                        // and marks later timeouts as ignorable.
                        if (STATE_BIND == arg.getStateCode()) {
                            queryResult();
                            bindTimeout.set(true);
                        }
                        BindProgress progress = toBindProgress(arg.getStateCode());
                        if (progress != null) {
                            postProgress(callback, progress);
                        }
                        // Only events whose secondary code is 2 update bindStatus, which
                        // filterError later uses to choose the final error.
                        if (2 == arg.getStateCodeSeconds()) {
                            //上报绑定阶段
                            BleBindTask.this.onStateChanged(
                                    arg.getStateCodeSeconds(), arg.getStateCode());
                        }
                        checkBindingDelay(arg);
                    }

                    @Override
                    public void onSuccess(DeviceInfoRecord result) {
                        recordConfigResult(0, traceNode);
                        // Adopts the ids reported by the device and clears the temporary id before
                        // querying, so the query uses the device's ids.
                        BleBindTask.this.setDeviceIds(result.getUuid(), "", result.getUplusId());
                        queryResult();
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        recordConfigResult(error.getCode(), traceNode);
                        // For example, a send-config timeout after STATE_BIND (1003) was seen goes
                        // to queryResult. The same timeout before that point, or any other error,
                        // releases the device finder and fails with the result of mapError.
                        if (error.sameAs(ErrorConst.ERR_USDK_SEND_CONFIG_REQ_TIMEOUT) && bindTimeout.get()) {
                            //超时的错误码先忽略
                            queryResult();
                        } else {
                            DeviceFinder.getInstance().release();
                            DeviceFinder.getInstance().removeRemoteWait(getDevId());
                            callback.onFailure(mapError(error));
                        }
                    }

                    // Keeps one query callback per config run; a second call only logs a warning.
                    public final void queryResult() {
                        if (queryCallback != null) {
                            uSDKLogger.w("Ble bind: query bind result already running!");
                            return;
                        }
                        queryCallback = createBindTask(callback);
                        // Polls for the bind result using the remaining time budget, the bind code
                        // (0 without support), the bind start time and the last bind timestamp.
                        DeviceFinder.getInstance().retryQueryBindResult(
                                getDevId(),
                                getDeviceTmpId(),
                                bindCode,
                                1,
                                getRemainTime(),
                                getSRNode(),
                                isSupportBindCode(),
                                bindStartTime,
                                getLastBindTimestamp(),
                                queryCallback);
                    }
                });
        // Registered after config starts, so that device add and update events reach
        // handleDeviceInfo. release removes it again.
        NetworkSearchService.getInstance().addSearchListener(this);
    }

    @Override
    public uSDKError checkState() {
        // The parent checks (Bluetooth, token, bind info) run first, and any non-OK result is
        // returned unchanged.
        uSDKError error = super.checkState();
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }
        ConfigurableDevice device = bleBindInfo.getConfigurableDevice();
        if (device == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            invalid.setFailureReason("ConfigurableDevice is null!");
            invalid.put("ConfigurableDevice is null!");
            invalid.put("ConfigurableDevice", "");
            return invalid;
        }
        // The config type is a bit mask, and the BLE bit must be set. A mask without it fails here
        // even if other bits are set.
        if ((ConfigType.BLE.getMask() & device.getConfigType()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not BLE device!");
            uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            invalid.setFailureReason("ConfigurableDevice is not BLE device!");
            invalid.put("ConfigurableDevice is not BLE device!");
            invalid.put("mConfigTypeCode", "" + device.getConfigType());
            return invalid;
        }
        if (ConfigStatus.CONFIG_ABLE != device.getConfigStatus()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigStatus not CONFIG_ABLE:" + device.getConfigStatus());
            uSDKError invalid = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            invalid.setFailureReason("device can not config~");
            return invalid;
        }
        int protocolVers = device.getProtocolVers();
        // Only protocol versions 1 and 2 are accepted; the constructor enables the bind-code path
        // for version 2.
        if (protocolVers != PROTOCOL_VERSION_1 && protocolVers != PROTOCOL_VERSION_2) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter protocolVers :" + protocolVers);
            uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            invalid.setFailureReason("illegal parameter protocolVers " + protocolVers);
            invalid.put("illegal parameter protocolVers " + protocolVers);
            invalid.put("protocolVers", "" + protocolVers);
            return invalid;
        }
        String ssid = bleBindInfo.getSsid();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            invalid.setFailureReason("ssid=" + ssid);
            invalid.put("illegal parameter ssid " + ssid);
            invalid.put("ssid", ssid);
            return invalid;
        }
        String password = bleBindInfo.getPassword();
        // The error records only the password length, not the password itself.
        if (BaseDeviceBinder.validateIllegalPassword(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password");
            uSDKError invalid = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            invalid.setFailureReason("password length=" + password.length());
            invalid.put("mPassword", "length=" + password.length());
            return invalid;
        }
        // The timeout must lie in 30 to 180 inclusive. For example, 29 or 181 falls through to the
        // invalid-timeout error below, while 30 goes on to the port and bssid checks.
        if (bleBindInfo.getTimeout() >= 30 && bleBindInfo.getTimeout() <= 180) {
            int uplugPort = SDKRuntime.getInstance().getUplugPort();
            if (uplugPort < 0) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter port : " + uplugPort);
                uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                invalid.setFailureReason("port = " + uplugPort);
                invalid.put("illegal parameter port :" + uplugPort);
                invalid.put("mainGatewayPort", "" + uplugPort);
                return invalid;
            }
            String bssid = bleBindInfo.getBssid();
            // An empty bssid is allowed; otherwise it must be exactly 12 characters long, so a
            // 17-character value fails.
            if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter bssid : " + bssid);
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("bssid = " + bssid);
                error.put("illegal parameter bssid : " + bssid);
                error.put("bssid", "" + bssid);
            }
            // Returns the bssid error if one was set, otherwise the OK result from the parent
            // checks.
            return error;
        }
        uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bleBindInfo.getTimeout());
        uSDKError invalid = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        invalid.setFailureReason("timeout=" + bleBindInfo.getTimeout());
        invalid.put("illegal parameter timeout :" + bleBindInfo.getTimeout());
        invalid.put("mTimeout", "" + bleBindInfo.getTimeout());
        return invalid;
    }

    public final BleCallbackWrapper createBindTask(IBindCallback<DeviceWrapper> callback) {
        return new BleCallbackWrapper(callback);
    }

    @Override
    public void prepareBind() {
        TraceNode node;
        if (bleBindInfo == null) {
            // Without bind info, a trace node is created with no parameters. In both cases the
            // node becomes the SR node, which later trace nodes use as their parent.
            node = TraceFactory.getSingleInstance().bindDeviceByBLESRWithNoIpm(null);
        } else {
            ConfigurableDevice configurableDevice = bleBindInfo.getConfigurableDevice();
            // A missing configurable device yields an empty name and extend info, the task's own
            // dev id and an rssi of 0.
            String name = configurableDevice != null ? configurableDevice.getName() : "";
            String extendInfo = "";
            if (configurableDevice != null) {
                extendInfo = configurableDevice.getExtendInfo() == null ? "" : configurableDevice.getExtendInfo().toString();
            }

            node = TraceFactory.getSingleInstance().bindDeviceByBLESR(
                    configurableDevice == null ? getDevId() : configurableDevice.getDevId(),
                    bleBindInfo.getSsid(),
                    bleBindInfo.getPassword(),
                    bleBindInfo.getBssid(),
                    bleBindInfo.getTimeout(),
                    getRssi(configurableDevice),
                    bleBindInfo.getAppCsNode(),
                    name,
                    extendInfo
            );
        }
        setSRNode(node);
    }

    /**
     * Creates a child trace node for the config stage under the SR node. recordConfigResult logs
     * the config outcome against it.
     */
    public final TraceNode createTraceNode() {
        return TraceFactory.getSingleInstance().bindDeviceByBLECS(
                configurableDevice.getDevId(),
                super.getSRNode());
    }

    @Override
    public void onDeviceAdd(String domain, DeviceInfo info) {
        handleDeviceInfo(info);
    }

    @Override
    public void onDeviceUpdate(String domain, DeviceInfo info) {
        handleDeviceInfo(info);
    }

    @Override
    public void onDeviceDel(String domain, DeviceInfo info, int cause) {
    }

    public final uSDKError mapError(uSDKError error) {
        int code = error.getCode();
        // For example, code 60012 becomes the retry-bind timeout error with reason code 60012.
        // Codes not in the list pass through unchanged.
        if (RETRYABLE_ERROR_CODES.contains(code)) {
            error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
            error.setReasonCode(code);
        }
        return error;
    }

    public final void checkBindingDelay(DeviceBleEvent event) {
        // compareAndSet ensures that only the first qualifying event extends the deadline and sets
        // the finder's retry delay, both by 10 seconds.
        if (isNeedBindingDelay(event.getStateCode()) && delayScheduled.compareAndSet(false, true)) {
            long delay = 10;
            extendDeadline(delay, TimeUnit.SECONDS);
            DeviceFinder.getInstance().setRetryDelay(delay, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStateChanged(int s1, int s2) {
        // Overwrites any earlier status, so filterError sees only the latest state code.
        bindStatus = ErrorMapper.errorTypeOf(s2);
        uSDKLogger.d("Ble bind: notify bind state: %d, stateCode: %d", s1, s2);
    }

    @Override
    public boolean shouldHandle(String devId) {
        // Returns true only for the configured device's id, and nothing is handled when the
        // configurable device is null.
        return configurableDevice != null && configurableDevice.getDevId().equals(devId);
    }

    public final void handleDeviceInfo(DeviceInfo info) {
        String devId = info.getDevId();
        // Events for other devices are logged and ignored; for the target device, Wi-Fi
        // notification is opened.
        if (!devId.equals(getDevId())) {
            uSDKLogger.w("Ble bind: added device %s is not the target %s", devId, getDevId());
            return;
        }
        NetworkSearchService.getInstance().openWifiNotify(getDevId());
    }

    @Override
    public void onBindError(uSDKError error) {
        // The channel defaults to "local" when the error carries no "prot" entry.
        String channel = (String) error.getExtendedInfo().get("prot");
        if (channel == null || channel.isEmpty()) {
            channel = "local";
        }

        int code = error.getCode();
        int reasonCode = error.getReasonCode();
        String scode = error.getExtended("args_scode");
        // A positive reason code is reported; otherwise the "args_scode" extended value is used.
        String reason = reasonCode > 0 ? String.valueOf(reasonCode) : scode;
        boolean isDeviceStartUserBind = false;
        error.put("isDeviceStartUserBind", String.valueOf(isDeviceStartUserBind));
        // Serialized after the put, so the extended info sent with the trace includes the flag.
        String extendInfo = JSON.toJSONString(error.getExtendedInfo());

        TraceFactory.getSingleInstance().bindDeviceByBLESS(
                code,
                reason,
                getDevId(),
                getSRNode(),
                channel,
                extendInfo);
    }

    public final void recordConfigResult(int result,TraceNode parentTraceNode){
        TraceFactory.getSingleInstance().bindDeviceByBLECR(result,configurableDevice.getDevId(),parentTraceNode);
    }

    public int getRssi(ConfigurableDevice configurableDevice) {
        if (configurableDevice != null) {
            // Prefers the info held by the device manager for this device's ids and falls back to
            // the scanned device's own info. The rssi is 0 when neither exists.
            UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoById(configurableDevice.getDeviceTempID(), configurableDevice.getDevId(), configurableDevice.getWifiMac());
            ConfigurableDeviceInfo configurableDeviceInfo;
            if (uHomeDeviceInfo != null) {
                configurableDeviceInfo = uHomeDeviceInfo.getConfigurableInfo();
            } else
                configurableDeviceInfo = configurableDevice.getDeviceInfo();
            return configurableDeviceInfo == null ? 0 : configurableDeviceInfo.getRssi();
        }
        return 0;
    }

    @Override
    public void onDeviceOnline() {
        // Without a cloud user, no status query is made.
        DeviceSdkFacade observer = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (observer == null) {
            return;
        }
        // Asks the cloud for the device status with the bind code, or 0 without bind-code support.
        // In that case it also passes the time elapsed since bindStartTime, for example 4500 ms
        // after config started.
        observer.queryDeviceStatus(
                getDevId(),
                isSupportBindCode() ? getBindCode() : 0,
                1,
                5,
                getTraceId(),
                getLastBindTimestamp(),
                !isSupportBindCode() ? System.currentTimeMillis() - bindStartTime : 0,
                null);
    }

    @Override
    public void release() {
        // Undoes the listener registrations made in startBind and config, and resets the BLE
        // config manager.
        DeviceStateNotifier.getInstance().removeListener(this);
        NetworkSearchService.getInstance().removeSearchListener(this);
        BleConfigManager.getInstance().reset(true);
    }

    @Override
    public uSDKError filterError(uSDKError error) {
        // Falls back to the original error when the last bind status maps to no error.
        uSDKError filtered = ErrorMapper.typeToError(bindStatus);
        return filtered != null ? filtered : error;
    }

    /**
     * Bridges the device finder's query callback to the bind callback, and getError exposes the
     * BLE config manager's last error.
     */
    public static class BleCallbackWrapper implements ErrorAwareCallback<DeviceWrapper> {
        public final IBindCallback<DeviceWrapper> callback;

        public BleCallbackWrapper(IBindCallback<DeviceWrapper> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(DeviceWrapper wrapper) {
            callback.onSuccess(wrapper);
        }

        @Override
        public void onFailure(uSDKError e) {
            callback.onFailure(e);
        }

        @Override
        public uSDKError getError() {
            return BleConfigManager.getInstance().getLastError();
        }
    }
}
