/*
 * Carries out one V2 BLE configuration run: sendConfigRequest sends a ConfigDeviceByBleReq built
 * from ConfigParams through MessageCommunication, and the response only starts the BEGIN_CONNECT
 * step or fails. The rest of the run is driven by MQ topics keyed by deviceName: onInit subscribes
 * ConfigStateListener to the ucom and module state topics and ConfigProgressListener to the
 * progress topic, and registers for Bluetooth state changes; onRelease undoes all of this and
 * cancels. Success is reported when handleModuleState sees the completion code; other module codes
 * either fail at once or become lastError, which buildTimeoutError turns into the timeout error.
 */
package ble.config3;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigDeviceByBleReq;
import com.galdarix.uhome.config.json.req.WithWifi;
import com.galdarix.uhome.config.json.req.WithoutWifi;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceBatchBindHelper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import app.mesh.callback.ConfigStep;
import ble.config.ConfigProgressDTO;
import ble.config.ConfigStateDTO;
import ble.config2.DeviceInfoRecord;

import java.util.Objects;

/**
 * V2通讯配置
 * 请求参数：{@link ConfigParams}
 * 其他异常码参考{@link ErrorConst}
 */
public class BleConfiguratorV2 extends BleConfigurator implements IBtStateNotifier {

    public static final String TAG = "UHomeBLEConfiguratorV2";

    public OnTopicListener stateListener;
    public OnTopicListener progressListener;

    /**
     * Set from each config response: true only for errNo 0.
     */
    public boolean configSuccess; //配置请求是否成功
    /**
     * Copy of !isWithWifi taken when the request is built; handleModuleState uses it to choose
     * which module code means success.
     */
    public boolean withoutWifi;

    /**
     * Starts as the device-connect failure in onInit, becomes the bind timeout once BEGIN_BIND
     * arrives, and is then replaced by module codes; getError returns it and buildTimeoutError
     * reads it.
     */
    public uSDKError lastError;

    /**
     * Last module code that did not signal success.
     */
    public int moduleState;

    /**
     * Latest state message from the target device, of either type.
     */
    public ConfigStateDTO moduleStateMsg;

    /**
     * Set only when a WRITE_OK progress arrives; while it is null, BEGIN_BIND first emits a
     * WRITE_OK step.
     */
    public ConfigStep lastStep = null;

    /**
     * ucom state codes checked in handleUcomState.
     */
    public static final int ERR_CONNECT_FAIL = -932;
    public static final int ERR_GENERIC = -10;
    public static final int ERR_WRITE_FAIL = -934;

    /**
     * Module config state codes; a SECOND_ value is the code's thousands (code / 1000), the
     * group the code belongs to.
     */
    public static final int CODE_INIT = 1000;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2006 = 2006;
    public static final int CODE_2009 = 2009;
    public static final int CODE_4028 = 4028;
    public static final int CODE_4029 = 4029;
    public static final int SECOND_2004 = 2;
    public static final int SECOND_4007 = 4;
    public static final int SECOND_5001 = 5;
    public static final int ERR_CFG_FAIL = -935;
    public static final int ERR_MODULE_RESET = -933;
    public static final int ERR_CFG_ABORT = -940;

    public BleConfiguratorV2(ConfiguratorBuilder builder) {
        super(builder);
    }

    @Override
    public uSDKError getError() {
        return lastError;
    }

    @Override
    public void onStart() {
        requestDeviceConfig();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onInit() {

        ConfigProtocol.registerBle();

        stateListener = new ConfigStateListener();
        // Both state topics share one listener; onModuleState tells ucom (type 1) from module
        // (type 2) messages.
        UHomeMq.instance().subscribeTopic("ucom_config_state_notify", deviceName, stateListener);
        UHomeMq.instance().subscribeTopic("module_config_state_notify", deviceName, stateListener);

        progressListener = new ConfigProgressListener();
        UHomeMq.instance().subscribeTopic("config_progress_notify", deviceName, progressListener);
        BtStateNotifier.getInstance().addNotifier(this);
        // Default for a timeout before any progress: buildTimeoutError then returns this connect
        // failure unchanged.
        lastError = ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError();
        uSDKLogger.d("%s onCreate %s", TAG, deviceName);
    }

    @Override
    public void onRelease() {
        UHomeMq.instance().unsubscribeTopic("ucom_config_state_notify", deviceName, stateListener);
        UHomeMq.instance().unsubscribeTopic("module_config_state_notify", deviceName, stateListener);
        UHomeMq.instance().unsubscribeTopic("config_progress_notify", deviceName, progressListener);
        cancel();

        BtStateNotifier.getInstance().removeNotifier(this);
        uSDKLogger.d("%s onDestroy %s", TAG, deviceName);
    }

    @Override
    public uSDKError checkPrecondition() {

        // bleDevId is required, plus at least one of deviceName and productId.
        boolean ret = TextUtils.isEmpty(bleDevId) || (TextUtils.isEmpty(deviceName) && TextUtils.isEmpty(productId));
        if (ret) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }

        return uSDKError.RET_USDK_OK;
    }

    @Override
    public void timeout() {
        uSDKError error = buildTimeoutError();
        fail(error);
        uSDKLogger.d("%s onTimeout %s", TAG, deviceName);
    }

    public final uSDKError buildTimeoutError() {
        // Codes 1000, 4000–4011, 5000, 40010–40029, 60010–60014 and 60020–60025 become a
        // need-retry-bind error with the code as reason, e.g. a lastError coded 4005 gives reason
        // 4005. Otherwise a connect failure is returned as is, and anything else, including a null
        // lastError, becomes a bind-device timeout keeping lastError's reason code when there is
        // one.
        if (lastError != null &&
                (lastError.getCode() == 1000 ||
                        (lastError.getCode() >= 4000 && lastError.getCode() <= 4011) ||
                        lastError.getCode() == 5000 ||
                        (lastError.getCode() >= 40010 && lastError.getCode() <= 40029) ||
                        (lastError.getCode() >= 60010 && lastError.getCode() <= 60014) ||
                        (lastError.getCode() >= 60020 && lastError.getCode() <= 60025))) {
            uSDKError error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
            error.setReasonCode(lastError.getCode());
            return error;
        }

        if (lastError != null && lastError.sameAs(ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL)) {
            return lastError;
        }
        uSDKError error = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        if (lastError != null) {
            error.setReasonCode(lastError.getReasonCode());
        }
        return error;
    }

    @Override
    public void notifyBtStateChanged(int status) {
        uSDKLogger.d("%s %s bluetooth state changed status = %d, desc = %s", TAG, deviceName, status, IBtStateNotifier.btStateDesc(status));
        // Every reported change ends the run with a power-off error, whatever the new status is.
        uSDKError error = ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError();
        fail(error);
    }

    /**
     * 发送配置请求并处理响应
     */
    public final void requestDeviceConfig() {
        sendConfigRequest(resp -> {
            uSDKLogger.d("%s %s sendConfigDeviceByBleRequest:%s", TAG, deviceName, resp);
            // errNo 0 only means the request was accepted: BEGIN_CONNECT is notified and the
            // outcome comes later from the topics; any other errNo fails through
            // ErrorUtil.ret2Error.
            configSuccess = resp.getErrNo() == 0;
            if (!configSuccess) {
                uSDKError error = ErrorUtil.ret2Error(resp.getErrNo());
                fail(error);
            } else {
                // 开始连接
                notifyStep(ConfigStep.BEGIN_CONNECT);
            }
        });
    }

    /**
     * 向底层发送配置请求
     */
    public final void sendConfigRequest(IRequestResp resp) {
        ConfigParams params = config;
        // With no params nothing is sent and the callback never runs.
        if (params == null) {
            return;
        }

        ConfigDeviceByBleReq configDeviceByBleReq = new ConfigDeviceByBleReq();
        // The protocol version is bleType as decimal text, e.g. 2 becomes "2", and the device MAC
        // field comes from params.deviceId.
        configDeviceByBleReq.setProtoVer(String.valueOf(params.bleType));
        configDeviceByBleReq.setBleDevId(params.bleDevId);
        configDeviceByBleReq.setWifiMAC(params.deviceId);
        configDeviceByBleReq.setBindCode(params.bindCode);
        configDeviceByBleReq.setTimestamp(params.timestamp);
        configDeviceByBleReq.setNativeSender(SDKBaseNativeService.getInstance());
        configDeviceByBleReq.setToken(resolveToken());
        configDeviceByBleReq.setTraceId(params.srNode != null ? params.srNode.getTraceId() : "");

        // isWithWifi picks the payload: with Wi-Fi it carries the network credentials and a fixed
        // timeout of 5; without, it carries randomNum and sessionKey. Both send domain as
        // host:port, e.g. "d" and 8080 give "d:8080", or "" when domain is empty, and put the
        // country in both country fields.
        if (params.isWithWifi) {
            WithWifi withWifi = new WithWifi();
            withWifi.setBssid(params.bssid);
            withWifi.setSsid(params.ssid);
            withWifi.setPassword(params.password);
            withWifi.setTimeout(5);
            withWifi.setCountry(params.country);
            withWifi.setCountryV2(params.country);
            withWifi.setIdentify(SDKRuntime.getInstance().getIdentify());
            if (TextUtils.isEmpty(params.domain)) {
                withWifi.setDomain("");
            } else {
                withWifi.setDomain(params.domain + ":" + params.port);
            }
            configDeviceByBleReq.setWithWifi(withWifi);
        } else {
            WithoutWifi withoutWifi = new WithoutWifi();
            withoutWifi.setRandomNum(params.randomNum);
            withoutWifi.setSessionKey(params.sessionKey);
            if (TextUtils.isEmpty(params.domain)) {
                withoutWifi.setDomain("");
            } else {
                withoutWifi.setDomain(params.domain + ":" + params.port);
            }
            withoutWifi.setCountry(params.country);
            withoutWifi.setCountryV2(params.country);
            withoutWifi.setIdentify(SDKRuntime.getInstance().getIdentify());
            configDeviceByBleReq.setWithoutWifi(withoutWifi);
        }

        // Recorded here because handleModuleState, not the response, decides success and needs the
        // mode.
        this.withoutWifi = !params.isWithWifi;
        // Topics here are keyed by deviceName, so state only records the request's sn.
        state = configDeviceByBleReq.getSn();
        // Sent with a timeout of 5, independent of params.timeout.
        MessageCommunication.newInstance().sendRequest(configDeviceByBleReq, 5, resp);
    }

    /**
     * 底层配置进度事件处理
     */
    public final void onProgress(ConfigProgressDTO msg) {
        // Messages for other devices are dropped; Objects.equals also copes with a null MAC.
        if (!Objects.equals(msg.getWifiMac(), deviceName)) {
            uSDKLogger.d("%s %s configStateChange no the target device %s", TAG, msg.getWifiMac(), deviceName);
            return;
        }

        uSDKLogger.d("%s %s config progress %s", TAG, deviceName, msg);

        ConfigStep progress = msg.getProgress();
        if (progress == ConfigStep.WRITE_OK) {
            lastStep = progress;
        }

        // BEGIN_BIND ends the connection stage, so the default connect failure becomes a bind
        // timeout; a missing WRITE_OK is emitted first so listeners see steps in order, and the
        // timer restarts for the bind stage.
        if (progress == ConfigStep.BEGIN_BIND) {
            if (lastError.sameAs(ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL)) {
                lastError = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
            }
            if (lastStep == null) {
                // 未收到WRITE_OK时先补发WRITE_OK
                notifyStep(ConfigStep.WRITE_OK);
            }
            // deadline is 60 × 1000 = 60000 ms from now, matching the 60 passed to startTimer.
            final int totalBindTime = 60;
            startTimer(totalBindTime);
            deadline = System.currentTimeMillis() + totalBindTime * 1000;
        }
        // Notified after the handling above, so at BEGIN_BIND any filled-in WRITE_OK comes before
        // it.
        notifyStep(progress);
    }

    /**
     * 底层模组状态事件处理
     */
    public final void onModuleState(ConfigStateDTO msg) {
        if (!Objects.equals(msg.getWifiMac(), deviceName)) {
            uSDKLogger.d("%s %s configStateChange no the target device %s", TAG, msg.getWifiMac(), deviceName);
            return;
        }
        // Keeps the latest message; types other than 1 and 2 are stored but not handled.
        if (!msg.equals(moduleStateMsg)) {
            moduleStateMsg = msg;
        }

        int type = msg.getType();
        if (type == 1) {
            handleUcomState(msg);
        } else if (type == 2) {
            handleModuleState(msg);
        }
    }

    /**
     * 处理ucom配置状态
     */
    public final void handleUcomState(ConfigStateDTO msg) {
        uSDKLogger.d("%s %s ucom config state %s", TAG, deviceName, msg);
        int code = msg.getCode();
        // Codes -933, -940 and -10 fail with a config error carrying the code as reason; -932
        // fails as a connect failure only while the run is still running; -934 and -935 fail with
        // a config error; any other ucom code is ignored.
        if (code == ERR_MODULE_RESET || code == ERR_CFG_ABORT || code == ERR_GENERIC) {
            uSDKError error = ErrorConst.ERR_USDK_CFG_ERROR.toError();
            error.setReasonCode(code);
            // 配网失败
            fail(error);
        } else if (code == ERR_CONNECT_FAIL && isRunning()) {
            uSDKError error = ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError();
            error.setReasonCode(code);
            // 连接失败
            fail(error);
        } else if (code == ERR_WRITE_FAIL || code == ERR_CFG_FAIL) {
            uSDKError error = ErrorConst.ERR_USDK_CFG_ERROR.toError();
            error.setReasonCode(code);
            fail(error);
        }
    }

    /**
     * 处理模组配置状态
     */
    public final void handleModuleState(ConfigStateDTO msg) {
        uSDKLogger.d("%s %s module config state %s", TAG, deviceName, msg);

        // Every module message is traced, including the success one.
        TraceBatchBindHelper.traceDIBatchBindModuleState(Trace.createDITrace(), msg.getCode(), msg.getWifiMac());

        int code = msg.getCode();
        // The success code depends on the mode: CODE_BLE_CONNECTED without Wi-Fi, CODE_INIT (1000)
        // with Wi-Fi; the bind result uses deviceName as uuid and the message's uplusId.
        if ((withoutWifi && code == CODE_BLE_CONNECTED) || (!withoutWifi && code == CODE_INIT)) {
            DeviceInfoRecord record = new DeviceInfoRecord();
            record.setUplusId(msg.getUplusId());
            record.setUuid(deviceName);
            notifyBindResult(record);
            return;
        }

        moduleState = code;
        // Codes are judged by their thousands group, e.g. 5002 in group 5 fails, 4007 in group 4
        // fails and 2005 in group 2 fails; any other code, such as 4028 or 4029, only becomes
        // lastError for buildTimeoutError to use at timeout.
        int state_s = msg.getCodeSeconds();
        uSDKError error = ErrorUtil.ret2Error(code);
        if (state_s == SECOND_5001 && code >= 5001 && code <= 5003) {
            fail(error);
        } else if (state_s == SECOND_4007 && code == 4007) {
            fail(error);
        } else if (state_s == SECOND_2004 && isRetryableError(code)) {
            fail(error);
        } else if (code == CODE_4029) {
            lastError = error;
        } else if (code == CODE_4028) {
            lastError = error;
        } else {
            lastError = error;
        }
    }

    /**
     * 判断状态码是否属于需立即失败的错误
     */
    public final boolean isRetryableError(int code) {
        // True for each code from 2004 to 2009 inclusive; handleModuleState fails at once on
        // these.
        return code == CODE_2004
                || code == CODE_2006
                || code == CODE_2009
                || code == 2005
                || code == 2007
                || code == 2008;
    }

    /**
     * 底层配置进度事件监听
     */
    public class ConfigProgressListener implements OnTopicListener {
        @Override
        public void onTopic(String topic, Message msg) {
            // Null messages and payloads that are not ConfigProgressDTO are ignored.
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            if (obj instanceof ConfigProgressDTO) {
                ConfigProgressDTO progress = (ConfigProgressDTO) obj;
                onProgress(progress);
            }
        }
    }

    /**
     * 底层模组状态事件监听
     */
    public class ConfigStateListener implements OnTopicListener {
        @Override
        public void onTopic(String topic, Message msg) {
            // Null messages and payloads that are not ConfigStateDTO are ignored.
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            if (obj instanceof ConfigStateDTO) {
                ConfigStateDTO stateDTO = (ConfigStateDTO) obj;
                onModuleState(stateDTO);
            }
        }
    }

    /**
     * 构建对象
     */
    public static class BleConfiguratorV2Factory extends ConfiguratorBuilder {
        @Override
        public Configurator build() {
            return new BleConfiguratorV2(this);
        }
    }
}
