/*
 * Sends BLE GATT connect and disconnect, register-info and device-config requests to the native
 * layer, and turns each asynchronous response into success or failure on an ICallback. Each
 * request method fills a request object tagged with module "ble" and hands it to sendRequest.
 * sendRequest attaches the native sender and dispatches through a new BusinessCenter with a
 * timeout. Responses are mapped with ErrorUtil.resp2Error, and only a result that matches
 * RET_USDK_OK counts as success. The static block registers the BLE V6 protocol when the class is
 * loaded, so registration is done before any instance can build a request.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.entity.DeviceRegisterInfoV6;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigBLEDeviceReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattConnectReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattDisconnectReq;
import com.galdarix.uhome.config.json.req.GetDeviceRegisterInfoReq;
import com.galdarix.uhome.config.json.resp.GetDeviceRegisterInfoResp;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

/**
 * Stateless wrappers. Each builds a request with module "ble", sends it through sendRequest, and
 * maps the OK or error result to the callback.
 */
public class BleGattClient {

    static {
        ConfigProtocol.registerBLEV6();
    }

    /**
     * Returns a new object on every call; the class holds no fields, so any instance behaves the
     * same.
     */
    public static BleGattClient newInstance() {
        return new BleGattClient();
    }

    public void gattConnect(String bleDevId, String protVers,
                            String dataFormat, int timeout,
                            ICallback<Void> callback) {
        DeviceBLEGattConnectReq req = new DeviceBLEGattConnectReq();
        req.setModule("ble");
        req.setBleDevId(bleDevId);
        req.setDeviceType(2);
        req.setProtVers(protVers);
        req.setDataFormat(dataFormat);

        // The dispatcher waits one unit longer than the caller asked for, so a timeout of 10 is
        // sent as 11.
        sendRequest(req, timeout + 1, resp -> {
            uSDKLogger.d("gattConnect resp: %s", resp);
            uSDKError e = ErrorUtil.resp2Error(resp);
            uSDKLogger.d("gattConnect error: %s", e);
            // The callback type is Void, so success carries null and only the error distinguishes
            // the outcomes.
            if (uSDKError.RET_USDK_OK.sameAs(e)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, e);
            }
        });
    }

    public void gattDisconnect(String bleDevId, int timeout, ICallback<Void> callback) {

        DeviceBLEGattDisconnectReq req = new DeviceBLEGattDisconnectReq();
        req.setModule("ble");
        req.setBleDevId(bleDevId);

        // Unlike the other requests, disconnect passes the caller's timeout through unchanged,
        // with no extra unit.
        sendRequest(req, timeout, resp -> {
            uSDKError e = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(e)) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, e);
            }
        });
    }

    public void getDeviceRegisterInfo(String bleDevId, String challengeCode1,
                                      String traceId, int timeout,
                                      ICallback<DeviceRegisterInfoV6> callback) {
        GetDeviceRegisterInfoReq req = new GetDeviceRegisterInfoReq();
        req.setModule("ble");
        req.setTraceId(traceId);
        req.setBleDevId(bleDevId);
        req.setChallengeCode1(challengeCode1);
        // The request carries the caller's timeout itself, while the dispatcher gets timeout + 1;
        // with 20, the request's own limit of 20 can lapse and report before the dispatcher gives
        // up at 21.
        req.setTimeout(timeout);

        sendRequest(req, timeout + 1, resp -> {
            uSDKError e = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(e)) {
                // The cast is reached only on an OK result, and relies on that response being a
                // GetDeviceRegisterInfoResp.
                GetDeviceRegisterInfoResp registerInfoResp = (GetDeviceRegisterInfoResp) resp;
                String challengeCode2 = registerInfoResp.getChallengeCode2();
                String swShortId = registerInfoResp.getSwShortId();
                String deviceRegisterInfo = registerInfoResp.getDeviceRegisterInfo();
                // The three response strings are copied as-is into DeviceRegisterInfoV6; this and
                // configDevice call the callback directly rather than through CallbackCaller.
                callback.onSuccess(new DeviceRegisterInfoV6(challengeCode2, swShortId, deviceRegisterInfo));
            } else {
                callback.onFailure(e);
            }
        });
    }

    public void configDevice(String bleDevId, String traceId, String deviceRegisterResult, int timeout, ICallback<Void> callback) {
        ConfigBLEDeviceReq req = new ConfigBLEDeviceReq();
        req.setModule("ble");
        req.setTraceId(traceId);
        req.setTimeout(timeout);
        req.setBleDevId(bleDevId);
        // The register result string is forwarded unchanged; as in getDeviceRegisterInfo, the
        // request carries timeout and the dispatcher waits timeout + 1.
        req.setDeviceRegisterResult(deviceRegisterResult);
        sendRequest(req, timeout + 1, resp -> {
            uSDKError e = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(e)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Every request goes through here, so each one gets the SDKBaseNativeService singleton as its
     * native sender before BusinessCenter dispatches it; final keeps subclasses from changing this
     * path.
     */
    public final void sendRequest(BasicReq basicReq, int timeout, IRequestResp requestResp) {
        basicReq.setNativeSender(SDKBaseNativeService.getInstance());
        BusinessCenter.newInstance().sendRequest(basicReq, timeout, requestResp);
    }
}
