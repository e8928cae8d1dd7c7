/*
 * Runs BLE network configuration and related device requests through a shared request center, and
 * turns their answers into callbacks. The two configuration calls, sendBleConfig and
 * setSimpleParam, store one process callback and then send through sendBleConfigRequest, which
 * resets the shared counters. While the request runs, the listener added in the constructor
 * records the stage and error ids that ConfigNotifier reports, and it emits progress events as
 * stages change. The final response is resolved against the recorded fallback id and the Bluetooth
 * state, and notifyBindResult posts the outcome to the UI thread and then clears the stored
 * callback. The GATT, register-info and register-confirm calls are one-shot requests whose answers
 * go straight to their own callbacks.
 */
package ble.config2;

import android.text.TextUtils;

import app.config.ConfigListenerAdapter;
import app.config.ConfigNotifier;
import app.mesh.callback.BleConfigParam;
import app.notify.DeviceSearchNotifier;
import app.scanner.ScanDispatcher;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.config.entity.DeviceRegisterInfoV6;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.req.ConfigBLEDeviceReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattConnectReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattDisconnectReq;
import com.galdarix.uhome.config.json.req.GetDeviceRegisterInfoReq;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.json.resp.GetDeviceRegisterInfoResp;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.IRequestTrueResp;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import device.DeviceBleEvent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ble配网管理类
 */
public class BleConfigManager {

    /**
     * Holds one slot only, so each new configuration call replaces the callback of any earlier
     * one; notifyBindResult and reset(true) set it back to null.
     */
    public IProcessCallback<DeviceBleEvent, DeviceInfoRecord> processCallback;

    /**
     * Written only by the ConfigNotifier listener, so it reflects the last reported state or
     * error, not the final result passed to notifyBindResult.
     */
    public uSDKError lastError;

    public BleConfigSender nativeSender;

    /**
     * Holds the last state value reported by the listener. Comparing against it suppresses
     * repeated progress events for the same state, and sendBleConfigRequest resets it to 0 for
     * each new request.
     */
    public AtomicInteger serverErrNo = new AtomicInteger(0);

    /**
     * Holds the error id used when the final response code alone gives no answer. It starts each
     * request at the timeout id, and the listener overwrites it, possibly with 0.
     */
    public AtomicInteger fallbackErrorId = new AtomicInteger(0);

    /**
     * Set while a configuration request is outstanding, so cancelConfig stops the native
     * configuration at most once per request.
     */
    public AtomicBoolean configPending = new AtomicBoolean(false);

    /**
     * These error codes are matched in toErrorConst; each maps the response to a specific error
     * instead of deferring to the fallback id.
     */
    public static final int ERR_CODE_932 = -932;
    public static final int ERR_CODE_933 = -933;
    public static final int ERR_CODE_934 = -934;

    public static final int ERR_CODE_939 = -939;

    public static final int ERR_CODE_937 = -937;

    public static final int ERR_CODE_940 = -940;

    public static final int STAGE_ONE = 1;

    public static final int STAGE_TWO = 2;

    public static final int STAGE_THREE = 3;

    public static final int STAGE_FOUR = 4;

    public static final int STAGE_FIVE = 5;

    /**
     * ble config manager instance holder.
     */
    public static class InstanceHolder {
        public static BleConfigManager instance = new BleConfigManager();

        public static BleConfigManager getInstance() {
            return instance;
        }
    }

    /**
     * get the single instance.
     */
    public static BleConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * construct a {@code BleConfigManager} object.
     */
    public BleConfigManager() {
        nativeSender = BleConfigSender.getInstance();

        ConfigProtocol.registerBle();

        // add listener.
        ConfigNotifier.getInstance().addListener(new ConfigListenerAdapter() {
            @Override
            public void onStateChanged(int type, int state, int error) {
                if (serverErrNo.get() != state && processCallback != null){
                    processCallback.onProcess(new DeviceBleEvent(state));
                }

                // Stage-three reports and the all-zero report leave the fallback id untouched. Any
                // other report stores its error, even 0, so state 2 with error 0 sets it to 0 and
                // a later resolve yields the plain timeout.
                if (state != STAGE_THREE && !(state == 0 && error == 0)) {
                    fallbackErrorId.set(error);
                }
                // Updated after the comparison above, so the progress event fires only on the
                // first report of a new state.
                serverErrNo.set(state);

                // set last error.
                if (state != 0) {
                    lastError = ErrorUtil.ret2Error(state);
                }
                // Runs after the state check, so a nonzero error id wins over a nonzero state when
                // both arrive together.
                if (error != 0) {
                    lastError = ErrorUtil.ret2Error(error);
                }
            }
        });
    }

    /**
     * 发送简化配网协议参数
     */
    public void setSimpleParam(BleConfigParam config, int timeout, TraceNode traceNode, IProcessCallback<DeviceBleEvent, DeviceInfoRecord> callback) {
        // Fails before the callback is stored, so a null config leaves any earlier processCallback
        // in place.
        if (config == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        processCallback = callback;

        BleCfgSetSimpleParamReq request = new BleCfgSetSimpleParamReq();
        request.setNativeSender(nativeSender);
        request.setModule("ble");
        request.setTraceId(traceNode.getTraceId());
        request.setBleDevId(config.getBleDevId());
        request.setDevId(config.getDevId());
        request.setTimeout(timeout);

        sendBleConfigRequest(request, config.getDevId(), config.getDeviceTmpId(), timeout);
    }

    /**
     * 设备端注册获取注册数据.
     *
     * @param bleDevId
     * @param challengeCode1
     * @param traceId
     * @param timeout
     * @param callback
     */
    public void queryDeviceRegisterInfo(
            String bleDevId,
            String challengeCode1,
            String traceId,
            int timeout,
            ICallback<DeviceRegisterInfoV6> callback) {

        GetDeviceRegisterInfoReq request = new GetDeviceRegisterInfoReq();
        request.setModule("ble");
        request.setTraceId(traceId);
        request.setBleDevId(bleDevId);
        request.setChallengeCode1(challengeCode1);
        request.setTimeout(timeout);

        // The wait for the response is one longer than the timeout carried inside the request,
        // giving the device side's own timeout room to answer first.
        sendRequest(request, timeout + 1, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                GetDeviceRegisterInfoResp r = (GetDeviceRegisterInfoResp) resp;
                String challengeCode2 = r.getChallengeCode2();
                String swShortId = r.getSwShortId();
                String deviceRegisterInfo = r.getDeviceRegisterInfo();

                // The challenge code, short id and register info are passed on exactly as read
                // from the response.
                callback.onSuccess(new DeviceRegisterInfoV6(challengeCode2, swShortId, deviceRegisterInfo));
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * cancel the config request.
     */
    public void cancelConfig() {
        // Runs on the message handler thread. compareAndSet lets only one of several cancels, such
        // as a reset and a timeout together, stop the configuration, and after a final response
        // has cleared the flag no stop happens.
        MessageCommunication.newInstance().getHandler().post(
                () -> {
                    if(configPending.compareAndSet(true,false)){
                        nativeSender.stopAllConfig();
                    }
                });
    }

    /**
     * get the config error.
     *
     * @return uSDKError
     */
    public uSDKError getLastError() {
        return lastError;
    }

    public void sendBleConfig(String bleDevId,
                              String devId,
                              String deviceTmpId,
                              String ssid,
                              String bssid,
                              String password,
                              String domain,
                              int port,
                              String country,
                              String token,
                              int timeout,
                              TraceNode traceNode,
                              long timestamp,
                              long bindCode,
                              int bleType,
                              IProcessCallback<DeviceBleEvent, DeviceInfoRecord> callback) {

        // Stored before the request is built, so the invalid-param failure from the catch block
        // below reaches this callback.
        processCallback = callback;

        BleConfigReq request = new BleConfigReq();
        try {
            request.setBleDevId(bleDevId);
            request.setSsid(ssid);
            request.setBssid(bssid);
            request.setPassword(password);
            request.setToken(token);
            request.setTraceId(traceNode.getTraceId());
            request.setNativeSender(nativeSender);
            request.setTimestamp(timestamp);
            request.setBindCode(bindCode);
            request.setBleType(bleType);

            // An empty or null domain sends an empty string and ignores the port; otherwise both
            // are joined, so host with port 443 becomes "host:443".
            if (TextUtils.isEmpty(domain)) {
                request.setDomain("");
            } else {
                request.setDomain(domain + ":" + port);
            }

            request.setCountry(country);

        } catch (Exception e) {
            e.printStackTrace();
            notifyBindResult(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), null);
            return;
        }

        sendBleConfigRequest(request, devId, deviceTmpId, timeout);
    }

    /**
     * 发送连接GATT.
     *
     * @param bleDevId bleDevId
     */
    public void connectGatt(String bleDevId, String protVers, int timeout, ICallback<Void> callback) {
        DeviceBLEGattConnectReq req = new DeviceBLEGattConnectReq();
        req.setModule("ble");
        req.setBleDevId(bleDevId);
        req.setDeviceType(2);
        req.setProtVers(protVers);

        // The answer is reduced to success with no value, or failure with the error derived from
        // the response.
        BleConfigManager.getInstance().sendRequest(req, timeout, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * 发送断开GATT.
     *
     * @param bleDevId
     * @param timeout
     * @param callback
     */
    public void disconnectGatt(String bleDevId, int timeout, ICallback<Void> callback){
        DeviceBLEGattDisconnectReq req = new DeviceBLEGattDisconnectReq();
        req.setModule("ble");
        req.setBleDevId(bleDevId);

        BleConfigManager.getInstance().sendRequest(req, timeout, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if(uSDKError.RET_USDK_OK.sameAs(error)){
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback,error);
            }
        });
    }

    /**
     * 发送设备注册结果.
     */
    public void confirmDeviceRegister(String bleDevId, String traceId, String deviceRegisterResult, int timeout, ICallback<Void> callback) {
        ConfigBLEDeviceReq request = new ConfigBLEDeviceReq();
        request.setModule("ble");
        request.setTraceId(traceId);
        request.setTimeout(timeout);
        request.setBleDevId(bleDevId);
        request.setDeviceRegisterResult(deviceRegisterResult);

        // As in queryDeviceRegisterInfo, the outer wait is one longer than the timeout inside the
        // request.
        sendRequest(request, timeout + 1, resp -> {
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Attaches the native sender before handing off, so callers need not set it on the request
     * themselves.
     */
    public final void sendRequest(BasicReq req, int timeout, IRequestResp resp) {
        req.setNativeSender(nativeSender);
        BusinessCenter.newInstance().sendRequest(req, timeout, resp);
    }

    public void sendBleConfigRequest(BasicReq request, String devId, String deviceTmpId, int timeout) {
        // Resets the shared state before sending, so listener reports from an earlier attempt
        // cannot leak into this request's result. Until the listener reports otherwise, the
        // fallback is the timeout id.
        serverErrNo.set(0);
        fallbackErrorId.set(ErrorConst.ERR_USDK_TIMEOUT.getErrorId());
        configPending.set(true);

        BusinessCenter.newInstance().sendRequest(request, timeout, new IRequestTrueResp() {
            public AtomicBoolean timedOut = new AtomicBoolean(false);

            @Override
            public void onResp(BasicResp basicResp) {
                // An interim timeout response marks this request as timed out and cancels the
                // native configuration. The final outcome still comes through onTrueResp.
                if (basicResp.getErrNo() == ErrorConst.ERR_USDK_TIMEOUT.getErrorId()) {
                    timedOut.set(true);
                    cancelConfig();
                }
            }

            @Override
            public void onTrueResp(BasicResp basicResp) {
                // Clearing the flag here means a cancel issued after the final response no longer
                // stops anything.
                configPending.set(false);

                BleConfigResp resp = (BleConfigResp) basicResp;

                uSDKLogger.d("CFG&BD", "BLE", "ble config .server True errNo is %d", resp.getErrNo());

                ErrorConst error = resolveResult(resp, timedOut.get());

                // 超时时需要检查本地蓝牙是否关闭
                if (error == ErrorConst.ERR_USDK_TIMEOUT) {
                    if (!BluetoothUtils.isBluetoothIsEnable()) {
                        error = ErrorConst.ERR_USDK_BLE_IS_POWER_OFF;
                    }
                }

                // 超时统一报发送配网请求超时
                if (error == ErrorConst.ERR_USDK_TIMEOUT) {
                    error = ErrorConst.ERR_USDK_SEND_CONFIG_REQ_TIMEOUT;
                }

                // Uses the device id from the response whenever it differs from the requested
                // devId; when they are equal, the requested one is kept.
                String deviceId = !StringUtil.equals(devId, resp.getDeviceId()) ? resp.getDeviceId() : devId;

                DeviceInfoRecord result = new DeviceInfoRecord();
                result.setUuid(deviceId);
                result.setUplusId(resp.getUplusId());
                result.setLongProductCode(resp.getProductCode());

                notifyBindResult(error.toError(), result);
            }

            // Resolves in order: success code, then a specific mapped code, then the fallback id
            // from the listener, and finally the plain timeout when that id is 0. For example,
            // -937 after an interim timeout maps to OK in toErrorConst, so the fallback id decides
            // the result.
            public final ErrorConst resolveResult(BleConfigResp resp, boolean timedOut) {
                if (ErrorConst.RET_USDK_OK.getErrorId() == resp.getErrNo()) {
                    return ErrorConst.RET_USDK_OK;
                }

                ErrorConst errorConst = toErrorConst(resp, timedOut);

                if (errorConst != ErrorConst.RET_USDK_OK) {
                    return errorConst;
                }

                int fallbackError = fallbackErrorId.get();
                if (fallbackError == 0) {
                    return ErrorConst.ERR_USDK_TIMEOUT;
                }

                return ErrorConst.getErrorConstById(fallbackError);
            }

            // Returns OK to mean "no specific mapping". Unlisted codes therefore defer to the
            // fallback id. -939 takes its error from the response's separate error field, and -937
            // defers only when the interim timeout was seen.
            public final ErrorConst toErrorConst(BleConfigResp resp, boolean timedOut) {
                int errNo = resp.getErrNo();
                switch (errNo) {
                    case ERR_CODE_940:
                        return ErrorConst.getErrorConstById(errNo);
                    case ERR_CODE_939:
                        return ErrorConst.getErrorConstById(resp.getError());
                    case ERR_CODE_937:
                        return timedOut ? ErrorConst.RET_USDK_OK : ErrorConst.getErrorConstById(errNo);
                    case ERR_CODE_932:
                        return ErrorConst.getErrorConstById(errNo);
                    case ERR_CODE_933:
                        return ErrorConst.getErrorConstById(errNo);
                    case ERR_CODE_934:
                        return ErrorConst.getErrorConstById(errNo);
                    default:
                        return ErrorConst.RET_USDK_OK;
                }
            }
        });
    }

    public final void notifyBindResult(uSDKError error, DeviceInfoRecord result) {

        // Captured now, so the posted task answers this callback even if a later call replaces the
        // field. The task still drops the result if the field has been cleared by then.
        IProcessCallback callback = processCallback;

        if (null == callback) {
            uSDKLogger.w("CFG&BD",
                    "BLE",
                    "startBind callback is null,so give up callback -result:" + error);
        }

        // The bound device id is published on the calling thread, before the UI post, and
        // regardless of whether the bind succeeded.
        if (null != result) {
            if (!TextUtils.isEmpty(result.getUplusId())) {
                syncDeviceId(result.getUplusId());
            }
        }

        UIPoster.getInstance().post(() -> {

            if (callback == null || processCallback == null) {
                uSDKLogger.w("CFG&BD",
                        "BLE",
                        "startBind callback is null,so give up callback -result:" + error);
                return;
            }

            // A success with no result record is turned into an internal failure. This branch
            // returns before the field is cleared.
            if (result == null && error.sameAs(ErrorConst.RET_USDK_OK)) {
                uSDKError err = ErrorConst.ERR_INTERNAL.toError();
                err.setFailureReason("wrong state: result == null");

                callback.onFailure(err);
                return;
            } else {
                if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }

            }

            // Cleared only after a delivered success or failure, so a later call with no new
            // callback is dropped.
            processCallback = null;
        });
    }

    /**
     * reset the manager.
     */
    public void reset(boolean clearCallback) {
        // With false, the stored callback survives, and a pending final response can still reach
        // it after the cancel.
        if (clearCallback) {
            this.processCallback = null;
        }

        cancelConfig();
    }

    /**
     * publish the bound device id.
     *
     * @param deviceId the device id.
     */
    public final void syncDeviceId(String deviceId) {

        // Passes the bound id to both the scan dispatcher and the device search notifier.
        ScanDispatcher.publishBoundDelete(deviceId);
        DeviceSearchNotifier.getInstance().notifyBindResult(deviceId, 7);
    }
}
