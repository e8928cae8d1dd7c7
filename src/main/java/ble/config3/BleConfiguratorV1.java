/*
 * Carries out one V1 BLE configuration run. sendRequest builds a BleConfigReq from the shared
 * ConfigParams, sends it through BusinessCenter, and hands the final response to the callback from
 * sendConfig, which reports a bind result or a failure. The request's sn is stored in the
 * inherited state field and is the key for subscribing progressListener to
 * "ble_config_progress_notify"; onRelease rebuilds that key from state to unsubscribe. Progress
 * notifications flow into onProgress, which emits ConfigStep changes, can fail early, and keeps
 * lastErrorCode for parseResponse to refine the final error.
 */
package ble.config3;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import app.config.ConfigListenerAdapter;
import app.mesh.callback.ConfigStep;
import ble.config2.BleConfigSender;
import ble.config2.DeviceInfoRecord;

/**
 * V1通讯配置
 * 请求参数:{@link ConfigParams}
 * uSDK内部异常码参考:{@link  ErrorConst}
 */
public class BleConfiguratorV1 extends BleConfigurator {
    public static final String TAG = "UHomeBLEConfiguratorV1";

    /**
     * Response errNo values that parseResponse looks up with lastErrorCode as the second argument;
     * ERR_CFG_TIMEOUT instead looks up the response's second error field.
     */
    public static final int ERR_UCOM_CONNECT_FAIL = -932;
    public static final int ERR_DEVICE_CFG_FAIL = -933;
    public static final int ERR_WRITE_FAIL = -934;
    public static final int ERR_CFG_TIMEOUT = -939;
    public static final int ERR_SESSION_FAIL = -937;
    public static final int ERR_GENERIC = -940;

    /**
     * Most recent progress error kept by onProgress; 0 means none, and then parseResponse's last
     * fallback returns an OK error.
     */
    public int lastErrorCode;
    public BleConfigSender bleSender;

    /**
     * State code of the previous matching progress notification, starting at 0; a step is emitted
     * only when the new state differs, so repeats of one state notify once.
     */
    public int lastState;

    /**
     * stateFromCode maps the three STEP_ codes from 1001 up and STEP_BIND to ConfigSteps, while
     * STATE_BIND has no step and is only checked for early failure in onProgress.
     */
    public static final int STEP_CONNECT = 1001;
    public static final int STEP_CONFIG = 1002;
    public static final int STEP_WRITE_OK = 1003;
    public static final int STATE_BIND = 1;
    public static final int STEP_BIND = 3;

    /**
     * Casts msg.obj to BleConfigProcessNotify without a type check, so each non-null message on
     * this topic must carry one; the sn filter is left to onProgress.
     */
    public OnTopicListener progressListener = (topic, msg) -> {
        if (msg == null) {
            return;
        }
        BleConfigProcessNotify processNotify = (BleConfigProcessNotify) msg.obj;
        int sn = processNotify.getSn();
        int state = processNotify.getState();
        int error = processNotify.getError();
        uSDKLogger.d("%s %s notifyBleConfigProcess %d %d %d", TAG, deviceName, sn, state, error);
        onProgress(sn, state, error);
    };

    public BleConfiguratorV1(ConfiguratorBuilder builder) {
        super(builder);
    }

    @Override
    public uSDKError getError() {
        return null;
    }

    @Override
    public void onStart() {
        sendConfig(bleSender);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onInit() {
        // onStart passes this shared sender to sendConfig, so onInit must run first.
        bleSender = BleConfigSender.getInstance();
        ConfigProtocol.registerBle();
        uSDKLogger.d("%s onCreate %s", TAG, deviceName);
    }

    @Override
    public void onRelease() {
        // For a batch run (isBatch non-zero), or with no config, the shared sender is left
        // running; only a single configured run stops it.
        if (config != null && config.isBatch == 0) {
            stopSender();
        }
        // Matches the subscription only while state still holds the sn set in sendRequest.
        UHomeMq.instance().unsubscribeTopic("ble_config_progress_notify", String.valueOf(state), progressListener);

        uSDKLogger.d("%s onDestroy %s ", TAG, deviceName);
    }

    @Override
    public uSDKError checkPrecondition() {
        // bleDevId is required, plus at least one of deviceName and productId; for example
        // bleDevId "b1" with empty deviceName and productId "p" passes.
        boolean ret = TextUtils.isEmpty(bleDevId) || (TextUtils.isEmpty(deviceName) && TextUtils.isEmpty(productId));
        if (ret) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public void timeout() {
        uSDKLogger.d("%s onTimeout %s", TAG, deviceName);
    }

    /**
     * 发送配置命令
     */
    public final void sendConfig(INativeSender sender) {
        // An OK parse becomes a DeviceInfoRecord for notifyBindResult; any other error ends the
        // run through fail.
        sendRequest(sender, response -> {
            BleConfigResp resp = (BleConfigResp) response;
            uSDKError error = parseResponse(resp);
            if (error.sameAs(uSDKError.RET_USDK_OK)) {
                DeviceInfoRecord record = buildDeviceInfo(resp);
                notifyBindResult(record);
            } else {
                fail(error);
            }
        });
    }

    /**
     * 发送配置命令至底层
     */
    public final void sendRequest(INativeSender sender, IRequestResp response) {

        ConfigParams params = config;
        // With no params nothing is sent or subscribed and the callback never runs.
        if (params == null) {
            return;
        }

        BleConfigReq req = new BleConfigReq();
        req.setBleDevId(params.bleDevId);
        req.setSsid(params.ssid);
        req.setBssid(params.bssid);
        req.setPassword(params.password);
        req.setTraceId(params.srNode != null ? params.srNode.getTraceId() : "");
        req.setTimestamp(params.timestamp);
        req.setBindCode(params.bindCode);
        req.setBleType(params.bleType);
        String token = resolveToken();
        req.setToken(token);
        // The domain is sent as host:port, e.g. domain "d" with port 8080 gives "d:8080"; an empty
        // or null domain is sent as "" whatever the port.
        if (TextUtils.isEmpty(params.domain)) {
            req.setDomain("");
        } else {
            req.setDomain(params.domain + ":" + params.port);
        }
        req.setCountry(params.country);
        req.setNativeSender(sender);

        // Storing the sn before subscribing makes the topic key and onProgress's sn filter refer
        // to this request.
        state = req.getSn();

        UHomeMq.instance().subscribeTopic("ble_config_progress_notify", String.valueOf(state), progressListener);
        uSDKLogger.d("%s %s %d sendBleConfigRequest timeout is %d configReq is %s", TAG, deviceName, state, params.timeout, req.toString());
        // The wait passed down is one less than the configured timeout, e.g. 30 becomes 29.
        BusinessCenter.newInstance().sendRequest(req, params.timeout - 1, response);
    }

    /**
     * 配置进度
     */
    public final void onProgress(int sn, int state, int error) {
        if (sn != this.state) {
            return;
        }
        if (lastState != state) {
            ConfigStep step = stateFromCode(state);
            if (step != null) {
                notifyStep(step);
            }
        }
        // State 3 records the bind-timeout error id for a later failed response to report; state 1
        // fails at once only for errors 60008 and 60002, and other codes there are neither failed
        // nor recorded.
        if (state == STEP_BIND) {
            this.lastErrorCode = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId();
        } else if (state == STATE_BIND) {
            if (!isRetryableCode(error)) {
                uSDKError err = ErrorConst.getErrorConstById(error, error).toError();
                fail(err);
            }
        } else if (state != 0 || error != 0) {
            this.lastErrorCode = error;
        }
        lastState = state;
    }

    /**
     * 除60008和60002外返回true
     */
    public final boolean isRetryableCode(int errorCode) {
        switch (errorCode) {
            case 60008:
            case 60002:
                return false;
            default:
                return true;
        }
    }

    /**
     * Unmapped codes such as 0 or STATE_BIND give null, and onProgress then notifies no step.
     */
    public final ConfigStep stateFromCode(int state) {
        switch (state) {
            case STEP_CONNECT:
                return ConfigStep.BEGIN_CONNECT;
            case STEP_CONFIG:
                return ConfigStep.BEGIN_CONFIG;
            case STEP_WRITE_OK:
                return ConfigStep.WRITE_OK;
            case STEP_BIND:
                return ConfigStep.BEGIN_BIND;
        }
        return null;
    }

    /**
     * Sends state changes through onProgress, so they meet the same sn filter and step logic as
     * topic notifications.
     */
    public class BleProcessListener extends ConfigListenerAdapter {
        @Override
        public void onStateChanged(int sn, int state, int error) {
            BleConfiguratorV1.this.onProgress(sn, state, error);
        }
    }

    /**
     * 构建对象
     */
    public static class BleConfiguratorV1Factory extends ConfiguratorBuilder {
        @Override
        public Configurator build() {
            return new BleConfiguratorV1(this);
        }
    }

    public final uSDKError parseResponse(BleConfigResp resp) {

        // Checks run in order: errNo 0 is success; the five listed codes are looked up with
        // lastErrorCode; ERR_CFG_TIMEOUT looks up the second error field, e.g. errNo -939 with
        // error 60002 looks up 60002; an SDK timeout is explained by Bluetooth power; anything
        // else falls back to lastErrorCode.
        int errorCode = resp.getErrNo();
        int codeV2 = resp.getError();
        uSDKLogger.d("%s %s parseResponse %d %d %d", TAG, deviceName, errorCode, codeV2, lastErrorCode);
        if (errorCode == ErrorConst.RET_USDK_OK.getErrorId()) {
            return uSDKError.RET_USDK_OK;
        }

        if (errorCode == ERR_GENERIC ||
                errorCode == ERR_SESSION_FAIL ||
                errorCode == ERR_WRITE_FAIL ||
                errorCode == ERR_DEVICE_CFG_FAIL ||
                errorCode == ERR_UCOM_CONNECT_FAIL) {

            ErrorConst errConst = ErrorConst.getErrorConstById(errorCode, lastErrorCode);
            return errConst.toError();

        } else if (errorCode == ERR_CFG_TIMEOUT) {

            ErrorConst errConst = ErrorConst.getErrorConstById(codeV2, lastErrorCode);
            return errConst.toError();

        } else if (errorCode == ErrorConst.ERR_USDK_TIMEOUT.getErrorId()) {

            // A timeout while Bluetooth is off is reported as power-off rather than as a request
            // timeout.
            if (!BluetoothUtils.isBluetoothIsEnable()) {
                return ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError();
            }
            return ErrorConst.ERR_USDK_SEND_CONFIG_REQ_TIMEOUT.toError();
        } else {
            if (lastErrorCode != 0) {
                ErrorConst errConst = ErrorConst.getErrorConstById(lastErrorCode, 0);
                return errConst.toError();
            }
            return ErrorConst.RET_USDK_OK.toError();
        }
    }

    public final DeviceInfoRecord buildDeviceInfo(BleConfigResp resp) {
        // The response's deviceId replaces deviceName as uuid when it is non-empty and different,
        // e.g. deviceName "A" and deviceId "B" give "B"; an empty deviceId keeps "A".
        String uuid = deviceName;
        String deviceId = resp.getDeviceId();
        if (!TextUtils.isEmpty(deviceId) && !StringUtil.equals(uuid, deviceId)) {
            uuid = deviceId;
        }
        DeviceInfoRecord info = new DeviceInfoRecord();
        info.setUuid(uuid);
        info.setUplusId(resp.getUplusId());
        info.setNetId(resp.getChannel());
        info.setLongProductCode(resp.getProductCode());
        info.setNetId(SDKUtils.convert2Int(resp.getCompanyId()));
        return info;
    }
}
