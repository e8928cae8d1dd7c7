/*
 * Sends a caller-built one-key connect config request through BusinessCenter and reports the
 * outcome on the callback, adding no fields to the request.
 */
package app.device;

import com.galdarix.uhome.control.local.json.req.ConfigDeviceByOneKeyConnectReq;
import com.galdarix.uhome.control.local.json.resp.ConfigDeviceByOneKeyConnectResp;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class OneKeyConnectManager {

    public static OneKeyConnectManager getInstance() {
        return OneKeyConnectManagerHolder.getInstance();
    }

    public static class OneKeyConnectManagerHolder {
        public static final OneKeyConnectManager INSTANCE = new OneKeyConnectManager();

        public static OneKeyConnectManager getInstance() {
            return INSTANCE;
        }

    }

    public void configDevice(ConfigDeviceByOneKeyConnectReq reqBody, ICallback<Void> callback) {

        BusinessCenter.newInstance().sendRequest(reqBody, resp -> {
            ConfigDeviceByOneKeyConnectResp deviceResp = (ConfigDeviceByOneKeyConnectResp) resp;
            // Only errNo decides the result: non-zero is turned into a uSDKError for the failure
            // callback, and zero gives success with null.
            if (deviceResp.getErrNo() != 0) {
                uSDKError error = ErrorUtil.resp2Error(deviceResp);
                CallbackCaller.failure(callback, error);
            } else {
                CallbackCaller.success(callback, null);
            }
        });


    }

}
