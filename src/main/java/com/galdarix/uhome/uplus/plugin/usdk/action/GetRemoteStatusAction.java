/*
 * Returns a device's remote connection status, read synchronously from the uSDKDevice registered
 * under the requested id, as an UpdateDeviceStatus with a numeric code. Argument and lookup
 * failures throw exceptions. Otherwise the status is translated through the same offline,
 * connecting, connected, ready table the local and BLE actions use, and the result goes to the
 * inherited result method.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.UpdateDeviceStatus;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.json.JSONObject;

public class GetRemoteStatusAction extends BasePluginAction {

    public GetRemoteStatusAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDeviceGetRemoteStatusForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args)   {
        String deviceId = JsonUtil.optString(args, "deviceId");
        log.info("uSDKDeviceGetRemoteStatusForUSDKPlugin deviceId={}", deviceId);

        // A null, empty or whitespace-only deviceId stops the request with
        // IllegalArgumentException carrying the args.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        UpdateDeviceStatus updateDeviceStatus = new UpdateDeviceStatus();
        // The id comes from the device object, not from the raw request value.
        updateDeviceStatus.setDeviceId(device.getDeviceId());

        uSDKDeviceStatusConst remoteStatus = device.getRemoteStatus();

        log.info("uSDKDeviceGetRemoteStatusForUSDKPlugin remoteStatus={}", remoteStatus);

        // Reference comparisons against the four enum constants; STATUS_CONNECTING, for example,
        // becomes 1002.
        if(remoteStatus == uSDKDeviceStatusConst.STATUS_OFFLINE){
            updateDeviceStatus.setDeviceStatusCode(1001);
        }else if(remoteStatus == uSDKDeviceStatusConst.STATUS_CONNECTING){
            updateDeviceStatus.setDeviceStatusCode(1002);
        }else if(remoteStatus == uSDKDeviceStatusConst.STATUS_CONNECTED){
            updateDeviceStatus.setDeviceStatusCode(1003);
        }else if (remoteStatus == uSDKDeviceStatusConst.STATUS_READY){
            updateDeviceStatus.setDeviceStatusCode(1004);
        } else {
            // Every status not listed above, null included, is sent as 0.
            updateDeviceStatus.setDeviceStatusCode(0);
        }

        result(updateDeviceStatus);
    }

}
