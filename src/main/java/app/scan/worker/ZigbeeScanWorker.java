/*
 * Runs a Zigbee device search by sending a bind request over the EventBus and forwarding the
 * replies. The constructor copies the request fields and makes a bind serial number, and
 * checkParams rejects an empty device id or a timeout outside 30 to 600. Start registers for
 * replies and sends the request. Stop sends a request with the same serial and a stopbind flag,
 * then unregisters. Results arrive as events and are published on Scan_Zigbee_Res.
 */
package app.scan.worker;

import app.device.session.DeviceErrorCodes;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.dto.SlaveBindDTO;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;

import device.request2.DeviceRequest;

import java.util.UUID;

/**
 * zigbee设备搜索
 *
 */
public class ZigbeeScanWorker extends ScanWorker {

    /**
     * Both bounds are inclusive: 30 and 600 pass, while 29 and 601 fail.
     */
    public static final int MIN_SCAN_TIME = 30;
    public static final int MAX_SCAN_TIME = 600;

    public final String deviceId;
    public final String bindSn;
    public final String uPlusId;
    public final String productCode;
    public final String traceId;
    public final int scanTime;

    public ZigbeeScanWorker(DeviceErrorCodes params, DeviceRequest request) {
        super(params);

        this.deviceId = request.getDeviceId();
        this.uPlusId = request.getUPlusId();
        this.productCode = request.getProductCode();
        this.traceId = request.getTraceId();
        this.scanTime = request.getTimeout();
        // A random UUID with its hyphens removed, leaving 32 hex characters. It is made once per
        // worker, so the stop request carries the same value as the start request.
        bindSn = UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }

    @Override
    public uSDKError checkParams() {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("input params deviceId empty with zigbee search");
            return err;
        }
        // Example: a timeout of 20 fails with a description ending in "[30, 600] and current is
        // 20".
        if (scanTime < MIN_SCAN_TIME || scanTime > MAX_SCAN_TIME) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("input params scanTime empty with zigbee search, [" + MIN_SCAN_TIME + ", "
                    + MAX_SCAN_TIME + "] and current is " + scanTime);
            return err;
        }

        return null;
    }

    @Override
    public String getName() {
        return "Zigbee";
    }

    @Override
    public uSDKError doStart() {
        // Registered before the request is sent so that replies to it can reach onEventMessage.
        EventBus.getInstance().register(ZigbeeScanWorker.this);
        SlaveBindDTO dto = buildBindDto(deviceId, uPlusId, productCode, traceId, scanTime);
        uSDKLogger.d("start %s", dto);
        EventBus.getInstance().sendEvent(new EventMessage(null, 8193, dto));
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public uSDKError doStop() {
        uSDKLogger.d("ZigbeeScaSWorker onStop");
        // The stop request is sent before unregistering, while this worker is still subscribed to
        // events.
        cancelZigbeeFinding();
        EventBus.getInstance().unregister(ZigbeeScanWorker.this);
        return uSDKError.RET_USDK_OK;
    }

    //  stop device discovery
    public final void cancelZigbeeFinding() {
        uSDKLogger.d("cancel_zigbee_finding");
        // Uses the same event code as the start request. uPlusId and productCode are left empty,
        // and extendInfo carries stopbind set to 1 in place of the timeout.
        SlaveBindDTO param = new SlaveBindDTO();
        param.setDevId(deviceId);
        param.setuPlusId("");
        param.setTraceId(traceId);
        param.setProductCode("");
        param.setBindSn(bindSn);
        JSONObject obj = new JSONObject();
        obj.put("stopbind", "1");
        param.setExtendInfo(obj.toJSONString());

        EventBus.getInstance().sendEvent(new EventMessage(null, 8193, param));
    }

    @Subscribe
    public void onEventMessage(EventMessage message) {
        uSDKLogger.d("onReceiveEventMessage %d %s", message.what, message.obj);
        // Objects with code 8195 are published unchanged on Scan_Zigbee_Res. Objects with code
        // 8194 are cast to SlaveBindDTO and only their error is logged, with null skipped, and any
        // other code is ignored.
        if (message.what == 8195) {
            publishTopic("Scan_Zigbee_Res", message.obj);
        } else if (message.what == 8194) {
            SlaveBindDTO regResult = (SlaveBindDTO) message.obj;
            if (regResult != null) {
                uSDKLogger.d("start zigbee scan with res:%s", regResult.getError());
            }
        }
    }

    /**
     * The bind serial comes from the field rather than a parameter, so every request from this
     * worker shares it.
     */
    public final SlaveBindDTO buildBindDto(String deviceId, String uPlusId, String productCode, String traceId, int scanTime) {
        SlaveBindDTO dto = new SlaveBindDTO();
        dto.setDevId(deviceId);
        dto.setuPlusId(uPlusId);
        dto.setProductCode(productCode);
        dto.setTraceId(traceId);
        dto.setBindSn(bindSn);
        JSONObject obj = new JSONObject();
        // qualetix is stored as a number and timeout as text. For scanTime 120, extendInfo holds
        // qualetix 2 and timeout "120".
        obj.put("qualetix", Integer.valueOf(2));
        obj.put("timeout", "" + scanTime);
        dto.setExtendInfo(obj.toJSONString());
        return dto;
    }
}
