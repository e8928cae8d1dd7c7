/*
 * Runs the BLE security-auth step as an Operation. It copies the device id, timeout, trace id,
 * token, protocol version and data format from a BleConfigParam into a security-auth request, and
 * sends the request through BusinessCenter. On success it returns a BleSecurityAuthDto that holds
 * the device id and uplus id taken from the response. The static block registers the BLE protocol
 * when the class loads.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.DeviceBleSecurityAuthReq;
import com.galdarix.uhome.config.json.resp.DeviceBleSecurityAuthResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.control2.Operation;
import ble.config.BleConfigParam;
import ble.config.BleSecurityAuthDto;

public class BleSecurityAuthHandler implements Operation<BleConfigParam, BleSecurityAuthDto, ICallback<BleSecurityAuthDto>> {
    static {
        ConfigProtocol.registerBle();
    }

    @Override
    public void execute(BleConfigParam config, ICallback<BleSecurityAuthDto> callback) {
        final DeviceBleSecurityAuthReq request = new DeviceBleSecurityAuthReq();

        // Any exception while filling the request, including one thrown by a getter of config, is
        // reported as an invalid parameter, and nothing is sent.
        try {
            request.setNativeSender(SDKBaseNativeService.getInstance());
            request.setBleDevId(config.getBleDevId());
            request.setTimeout(config.getTimeout());
            request.setTraceId(config.getTraceId());
            request.setToken(config.getToken());
            // The device id is sent empty here; the id comes back in the response and is copied
            // into the result.
            request.setDevId("");
            request.setModule("ble");
            request.setProtVers(config.getProtVers());
            request.setDataFormat(config.getDataFormat());

        } catch (Exception e) {
            uSDKLogger.e("Prepare device_ble_security_auth_req error", e);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The same config timeout is used for the request and for the dispatcher, with no extra
        // margin.
        BusinessCenter.newInstance().sendRequest(request, config.getTimeout(), resp -> {
            // This uses resp2ErrorNew and compares with ErrorConst.RET_USDK_OK; any other result
            // is passed to the callback as is.
            uSDKError error = ErrorUtil.resp2ErrorNew(resp);

            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.failure(callback, error);
                return;
            }

            // The cast is reached only on an OK result, and relies on that response being a
            // DeviceBleSecurityAuthResp.
            DeviceBleSecurityAuthResp authResp = (DeviceBleSecurityAuthResp) resp;
            BleSecurityAuthDto authDto = new BleSecurityAuthDto();
            authDto.setDevId(authResp.getDevId());
            authDto.setUplusId(authResp.getUplusId());
            CallbackCaller.success(callback, authDto);
        });
    }

    @Override
    public void onError(String message) {

    }
}
