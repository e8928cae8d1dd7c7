/*
 * Reads and writes a device's BLE mesh settings through MQTT-style business requests on a single
 * shared instance. The set path checks the range of ttl, relay and report, resolves the target
 * address from the device list, and then calls sendMeshConfig. The fetch path checks the id,
 * requires a mesh device, and sends the device id with its element address. Both paths wrap the
 * caller's callback with CallbackCaller.makeProxyCallback, and both treat a parsed payload with
 * retCode "00000" as success.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import app.binding.CloudControlClient;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.req.MqttBusinCommonReq;
import com.galdarix.uhome.control.cloud.json.resp.MqttBusinCommonResp;
import com.galdarix.uhome.control.cloud.json.resp.bean.BaseMqttPayload;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class uSDKBLEMeshNetManager {

    private uSDKBLEMeshNetManager() {
    }

    public static uSDKBLEMeshNetManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * The instance is created when SingletonHolder is first loaded, and getInstance returns it
     * through get.
     */
    public static class SingletonHolder {
        public static final uSDKBLEMeshNetManager INSTANCE = new uSDKBLEMeshNetManager();

        public static uSDKBLEMeshNetManager get() {
            return INSTANCE;
        }
    }

    /**
     * The same sender instance is attached to every request this manager builds.
     */
    public final CloudControlClient nativeSender = CloudControlClient.getInstance();

    /**
     * Does no range checking itself; it relies on setBLEMeshConfigWithDeviceId for that. A value
     * of -1 means "leave unset" for ttl, rly and rprt. For example, addr=5, ttl=3, rly=0, rprt=-1
     * gives the payload addr=5, ttl=3, relay=false with no dataRpt key.
     */
    public final void sendMeshConfig(final String devId, final int addr, final int ttl, final int rly, final int rprt, final ICallback<Integer> callback) {
        MqttBusinCommonReq.Builder requestBuilder = new MqttBusinCommonReq.Builder("M2M", "167");
        requestBuilder.setNativeSender(nativeSender);
        requestBuilder.setTimeout(5);
        requestBuilder.add2Payload("addr", addr);
        // An empty or null devId leaves devId out of the payload, which matches the 0xFFFF default
        // address used in the set path.
        if (!TextUtils.isEmpty(devId)) {
            requestBuilder.add2Payload("devId", devId);
        }
        if (ttl != -1) {
            requestBuilder.add2Payload("ttl", ttl);
        }
        // Only 1 maps to true; any other value that is not -1 gives false.
        if (rly != -1) {
            requestBuilder.add2Payload("relay", rly == 1);
        }
        if (rprt != -1) {
            requestBuilder.add2Payload("dataRpt", rprt == 1);
        }
        // The builder timeout of 5 and the value 7 passed here are separate settings.
        MessageCommunication.newInstance().sendRequest(requestBuilder.build(), 7, (resp) -> {
            MqttBusinCommonResp response = (MqttBusinCommonResp) resp;
            BaseMqttPayload payload = response.parsePayload(String.class);

            // If the payload does not parse, the error is built from the whole response and the
            // retCode check is skipped.
            if (payload == null) {
                uSDKLogger.d("sendBLEMeshConfig payload is null! devId=%s, resp=%s", devId, resp);
                callback.onFailure(ErrorUtil.resp2Error(resp));
                return;
            }
            // On success the callback receives the integer id of RET_USDK_OK, not data from the
            // response.
            if ("00000".equals(payload.getRetCode())) {
                uSDKLogger.d("sendBLEMeshConfig success! content=%s", payload.getContent());
                callback.onSuccess(ErrorConst.RET_USDK_OK.getErrorId());
            } else {
                uSDKLogger.d("sendBLEMeshConfig failure! devId=%s, resp=%s", devId, resp);
                callback.onFailure(ErrorUtil.resp2Error(resp));
            }
        });
    }

    public void fetchBLEMeshConfigWithDeviceId(String deviceId, ICallback<String> callback) {
        final ICallback<String> proxy = (ICallback<String>) CallbackCaller.makeProxyCallback(callback, ICallback.class);

        // One error object is shared by the checks below; each one sets its own description before
        // failing.
        final uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();

        if (TextUtils.isEmpty(deviceId)) {
            error.setDescription("DevId can't be empty!");
            proxy.onFailure(error);
            return;
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        // A device that is only a group is rejected here, although the set path accepts groups.
        if (device == null || !device.isMeshDevice()) {
            error.setDescription("Can't find mesh device  by devId<" + deviceId + ">!");
            proxy.onFailure(error);
            return;
        }

        MqttBusinCommonReq.Builder requestBuilder = new MqttBusinCommonReq.Builder("M2M", "168");
        requestBuilder.setNativeSender(nativeSender);
        requestBuilder.setTimeout(5);
        requestBuilder.add2Payload("devId", deviceId);
        // The element address comes from the local device object, not from the caller.
        requestBuilder.add2Payload("addr", device.getBleMeshElementAddr());

        MessageCommunication.newInstance().sendRequest(requestBuilder.build(), 7, (resp) -> {
            MqttBusinCommonResp response = (MqttBusinCommonResp) resp;
            BaseMqttPayload payload = response.parsePayload(String.class);

            if (payload == null) {
                uSDKLogger.d("fetchBLEMeshConfig payload is null! devId=%s, resp=%s", deviceId, resp);
                proxy.onFailure(ErrorUtil.resp2Error(resp));
                return;
            }
            // A parsed payload whose retCode is "00000" counts as success, and the caller receives
            // the raw payload string from the response.
            if (!"00000".equals(payload.getRetCode())) {
                uSDKLogger.d("fetchBLEMeshConfig failure! devId=%s, resp=%s", deviceId, resp);
                proxy.onFailure(ErrorUtil.resp2Error(resp));
                return;
            }
            uSDKLogger.d("fetchBLEMeshConfig success! content=%s", payload.getContent());
            proxy.onSuccess(response.getPayload());
        });
    }

    public void setBLEMeshConfigWithDeviceId(String devId, final int ttl, final int rly, final int rprt, ICallback<Integer> callback) {
        final ICallback<Integer> proxy = (ICallback<Integer>) CallbackCaller.makeProxyCallback(callback, ICallback.class);

        final uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();

        // -1 passes each of these three range checks because it means "not set". So ttl ranges
        // over -1..15 and relay and report over -1..1; for example ttl=16 or rly=2 fails.
        if (ttl < -1 || ttl > 15) {
            error.setDescription("TTL out of range [0, 15]!");
            proxy.onFailure(error);
            return;
        }

        if (rly < -1 || rly > 1) {
            error.setDescription("Relay parameter error!");
            proxy.onFailure(error);
            return;
        }

        if (rprt < -1 || rprt > 1) {
            error.setDescription("ReportSwitch parameter error!");
            proxy.onFailure(error);
            return;
        }

        // At least one setting must be given, so ttl=rly=rprt=-1 is rejected.
        if (ttl == -1 && rly == -1 && rprt == -1) {
            error.setDescription("TTL/Relay/ReportSwitch can't all not set!");
            proxy.onFailure(error);
            return;
        }

        // This default is used only when devId is empty.
        int addr = 0xFFFF;

        if (!TextUtils.isEmpty(devId)) {
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(devId);

            // Unlike fetch, a group device is accepted here as well as a mesh device.
            if (device == null || (!device.isMeshDevice() && !device.isGroup())) {
                error.setDescription("Can't find mesh device by devId<" + devId + ">!");
                proxy.onFailure(error);
                return;
            }

            addr = device.getBleMeshElementAddr();
        }

        // The proxy is passed on, so sendMeshConfig's callbacks also go through it.
        sendMeshConfig(devId, addr, ttl, rly, rprt, proxy);
    }
}
