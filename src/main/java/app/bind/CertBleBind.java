/*
 * Binds a pure-BLE device in three stages: a config operation runs a security auth with the
 * device, the device ids it returns are registered, and the device is then bound through the
 * binding manager. prepareBind creates the trace node whose id sendConfigInfo reads.
 * sendConfigInfo stores authTraceNode, which bindWithCallback later passes on, so these steps
 * depend on running in that order. A failed auth with either retry code is resent while at least
 * five seconds remain. Any other failure, or Bluetooth being off, ends the bind through the
 * callback.
 */
package app.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import app.cloud.ConnectState;
import app.cloud.DeviceSdkFacade;
import app.binding.CloudControlService;
import app.control2.Operation;
import ble.config.BleConfigParam;
import ble.config.BleSecurityAuthDto;
import app.mesh.callback.DeviceConfigManager;

public class CertBleBind extends BaseBindTask {

    public PureBLEBindInfo bindInfo;
    /**
     * Set by prepareBind; sendConfigInfo falls back to an empty trace id while this is still null.
     */
    public TraceNode bindTraceNode;
    /**
     * Created in sendConfigInfo when the auth starts; the auth result reports and bindWithCallback
     * both hang off this node.
     */
    public TraceNode authTraceNode;
    /**
     * Failure codes after which sendConfigWithRetry resends the same request instead of failing,
     * but only if enough time remains.
     */
    public static final int RETRY_CODE_A = -404;

    public static final int RETRY_CODE_B = -23102;

    public CertBleBind(PureBLEBindInfo pureBLEBindInfo) {
        super(pureBLEBindInfo);
        // Marks this task in the base class as not supporting device bind.
        setSupportDeviceBind(false);
        bindInfo = pureBLEBindInfo;
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // Reports connect progress and goes straight into the auth exchange, because this class
        // has no separate connect step.
        postProgress(callback, BindProgress.CONNECT_DEVICE);
        sendConfigInfo(callback);
    }

    @Override
    public uSDKError checkState() {
        // The base result is kept only if every local check passes; each failed check below
        // returns its own error instead, and an offline cloud replaces the base result.
        uSDKError error = super.checkState();
        if (bindInfo.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("ConfigurableDevice is null!");
            myError.put("ConfigurableDevice is null!");
            myError.put("ConfigurableDevice", "");
            return myError;
        }
        // configType is a bit mask, and the device qualifies only if the PURE_BLE bit is set; a
        // config type of 0 always fails here.
        if ((ConfigType.PURE_BLE.getMask() & bindInfo.getConfigurableDevice().getConfigType()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not PURE_BLE device!");
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("ConfigurableDevice is not BLE device!");
            myError.put("ConfigurableDevice is not BLE device!");
            myError.put("mConfigTypeCode", bindInfo.getConfigurableDevice().getConfigType() + "");
            return myError;
        }
        if (bindInfo.getConfigurableDevice().getConfigStatus() != ConfigStatus.CONFIG_ABLE) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is in triggerConfigurable!");
            uSDKError myError = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            myError.setFailureReason("ConfigurableDevice is not in CONFIG_ABLE!");
            return myError;
        }
        int timeout = bindInfo.getTimeout();
        // Timeout is in seconds and must lie in 30..180 inclusive, so 30 and 180 pass while 29 and
        // 181 fail.
        if (timeout < 30 || timeout > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo.getTimeout());
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("timeout=" + bindInfo.getTimeout());
            myError.put("illegal parameter timeout :" + bindInfo.getTimeout());
            myError.put("mTimeout", bindInfo.getTimeout() + "");
            return myError;
        }

        // A blank token returns at once, before the cloud state is looked at.
        if (StringUtil.isBlank(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            error = ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError();
            error.setFailureReason("cloud connect fail =" + CloudControlService.getInstance().getCloudState());
        }
        return error;
    }

    public final void sendConfigInfo(IBindCallback<DeviceWrapper> callback) {
        String traceId = bindTraceNode == null ? "" : bindTraceNode.getTraceId();
        ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        String bleDeviceId = configurableDevice.getBleDevId();
        String token = SDKRuntime.getInstance().getToken();
        // Remaining time in milliseconds is truncated to whole seconds; for example, 45800 ms
        // becomes 45.
        int remainTime = (int) (getRemainTime() / 1000);
        // The auth trace starts before the request so that its node exists for result reporting
        // and for the later bind.
        authTraceNode = startSecurityAuth(token, traceId, remainTime);

        BleConfigParam param = new BleConfigParam();
        param.setBleDevId(bleDeviceId);
        param.setTraceId(traceId);
        param.setToken(token);
        param.setTimeout(remainTime);
        param.setDataFormat(configurableDevice.getDataFormat());
        param.setProtVers(String.valueOf(configurableDevice.getProtocolVers()));

        postProgress(callback, BindProgress.SEND_CONFIG_INFO);
        // One query request per bind; every retry reuses this same operation object.
        Operation<BleConfigParam, BleSecurityAuthDto, ICallback<BleSecurityAuthDto>> operation = DeviceConfigManager.getInstance().newQueryRequest();
        sendConfigWithRetry(operation, token, authTraceNode, param, callback);
    }

    public final void sendConfigWithRetry(Operation<BleConfigParam, BleSecurityAuthDto, ICallback<BleSecurityAuthDto>> operation,
                                     String token,
                                     TraceNode traceNode,
                                     BleConfigParam param,
                                     IBindCallback<DeviceWrapper> callback) {
        operation.execute(param, new ICallback<BleSecurityAuthDto>() {
            @Override
            public void onSuccess(BleSecurityAuthDto bleSecurityAuthDto) {
                reportSecurityAuthResult(0, token, traceNode);
                // The device id and U+ id come from the auth response, not from the scanned
                // device.
                createAndRegisterDevice(bleSecurityAuthDto.getDevId(), bleSecurityAuthDto.getUplusId(), callback);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                // Bluetooth being off takes priority over the reported error code, and this case
                // is never retried.
                if (!BluetoothUtils.isBluetoothIsEnable()) {
                    reportSecurityAuthResult(ErrorConst.ERR_USDK_BLE_NOT_OPEN.getErrorId(), token, traceNode);
                    CallbackCaller.failure(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
                    return;
                }
                int code = uSDKError.getCode();
                // Retries happen only for the two retry codes and only while at least 5 whole
                // seconds remain. With 7300 ms left the request is resent with timeout 7; with
                // 4900 ms left the value is 4 and the original error is reported. The loop ends on
                // success, a different code or the time floor.
                if (code == RETRY_CODE_A || code == RETRY_CODE_B) {
                    int remainTime = (int) (getRemainTime() / 1000);
                    if (remainTime >= 5) {
                        param.setTimeout(remainTime);
                        sendConfigWithRetry(operation, token, traceNode, param, callback);
                        return;
                    }
                }
                // Any other code, or a retry code with too little time left, is sent to the trace
                // and to the caller with the original error.
                reportSecurityAuthResult(code, token, traceNode);
                CallbackCaller.failure(callback, uSDKError);
            }
        });
    }

    @Override
    public void prepareBind() {
        //创建无线配网阶段同步返回final阶段单元
        ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        // The node built here becomes the SR node that the auth trace and error reports later
        // attach to.
        bindTraceNode = TraceFactory.getSingleInstance().bleCertBindSR(getSecurityVersion(configurableDevice),
                configurableDevice.getDevId(),
                configurableDevice.getUplusId(),
                bindInfo.getTimeout(),
                bindInfo.getAppCsNode());
        setSRNode(bindTraceNode);
    }

    @Override
    public void onDeviceOnline() {
        DeviceSdkFacade sdk = uSDKDeviceManager.getSingleInstance().getCloudUser();
        //查询设备状态
        if (sdk != null) {
            // Without bind code support, 0 is sent in place of a bind code; when there is no cloud
            // user, nothing is queried.
            long bindCode = isSupportBindCode() ? getBindCode() : 0;
            sdk.queryDeviceStatus(getDevId(), bindCode, 1, 5, getTraceId(), null);
        }
    }

    @Override
    public void onBindError(uSDKError error) {
        //错误上报
        int code = error.getCode();
        ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        // Reports the failure code against the SR node that prepareBind created.
        TraceFactory.getSingleInstance().bleCertBindSS(code,
                getSecurityVersion(configurableDevice),
                configurableDevice.getDevId(),
                getSRNode(),
                error.getExtendedString());
    }

    public final void createAndRegisterDevice(String devId, String uplusId, IBindCallback<DeviceWrapper> callback) {
        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
        ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        String tid = configurableDevice.getDeviceTempID();
        // The BLE device id serves as the bind key, and the temp id from scanning is kept next to
        // the cloud ids.
        String bindKey = configurableDevice.getBleDevId();
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(devId, uplusId, bindKey, tid);
        setDeviceIds(devId, tid, uplusId);
        uSDKDevice device = deviceRegistry.createDevice(devId, tid, "", uplusId);
        // The device is added to the registry as a BLE device before the bind request, so the
        // wrapper handed to binding refers to a registered device.
        deviceRegistry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_BLE);
        DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDevice(device);
        wrapper.setDeviceName("");
        postProgress(callback, BindProgress.BIND_DEVICE);

        bindWithCallback(wrapper, callback);
    }

    @Override
    public void bindWithCallback(DeviceWrapper deviceWrapper, ICallback<DeviceWrapper> callback) {
        uSDKDeviceInfo device = deviceWrapper.getDevice();
        // The remaining time is passed here in milliseconds, whereas the config request carried
        // seconds.
        DeviceBindingManager.getInstance().bindDeviceWithRetry(device.getDeviceId(),
                device.getDeviceTmpId(),
                device.getUplusId(),
                0,
                0,
                getRemainTime(),
                authTraceNode,
                callback);
    }

    /**
     * timeout is the whole-seconds value from sendConfigInfo, and the new node is parented to the
     * SR node.
     */
    public final TraceNode startSecurityAuth(String token, String traceId, int timeout) {
        return TraceFactory
                .getSingleInstance()
                .setSecurityAuthCS(
                        bindInfo.getConfigurableDevice().getDevId(),
                        token,
                        traceId,
                        timeout,
                        getSRNode());
    }

    public final void reportSecurityAuthResult(int error, String token, TraceNode traceNode) {
        // error 0 reports success; any other value is a uSDK error code or the id of
        // ERR_USDK_BLE_NOT_OPEN.
        TraceFactory.getSingleInstance().setSecurityAuthCR(error,
                bindInfo.getConfigurableDevice().getDevId(),
                token,
                traceNode);
    }

    /**
     * Builds base info from three ids, leaving out the temp id that createAndRegisterDevice
     * supplies.
     */
    public final com.galdarix.uhome.usdk.api.DeviceBaseInfo2 createDeviceInfo(String devId, String uplusId, String bindKey) {
        return new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(devId, uplusId, bindKey);
    }

    public final int getSecurityVersion(ConfigurableDevice configurableDevice) {
        // Passes the device info's raw security version through DeviceInfo.getSecurityVersion to
        // get the int used in trace reports.
        return DeviceInfo.getSecurityVersion(configurableDevice.getDeviceInfo().getSecurityVersion());
    }
}
