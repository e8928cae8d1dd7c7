/*
 * Reports a device's local connection status as an UpdateDeviceStatus carrying the device id and a
 * numeric status code. The status is read synchronously from the uSDKDevice found under the
 * requested id. A missing id or an unknown device raises an exception before anything is read;
 * otherwise result is called once with the status object. The status-to-code table is the same as
 * in the BLE and remote status actions in this package.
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

public class GetLocalStatusAction extends BasePluginAction {

    public GetLocalStatusAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDeviceGetLocalStatusForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args)   {
        String deviceId = JsonUtil.optString(args, "deviceId");
        log.info("uSDKDeviceGetLocalStatusForUSDKPlugin deviceId={}", deviceId);

        // Blank or missing ids fail here, before the device manager is touched.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        UpdateDeviceStatus updateDeviceStatus = new UpdateDeviceStatus();
        // getDeviceId() is used instead of the incoming string, so the reply carries the id as the
        // device object reports it.
        updateDeviceStatus.setDeviceId(device.getDeviceId());

        uSDKDeviceStatusConst localStatus = device.getLocalStatus();

        log.info("uSDKDeviceGetLocalStatusForUSDKPlugin localStatus={}", localStatus);

        // Codes run from 1001 to 1004 in the order offline, connecting, connected, ready; for
        // example STATUS_READY yields 1004.
        if(localStatus == uSDKDeviceStatusConst.STATUS_OFFLINE){
            updateDeviceStatus.setDeviceStatusCode(1001);
        }else if(localStatus == uSDKDeviceStatusConst.STATUS_CONNECTING){
            updateDeviceStatus.setDeviceStatusCode(1002);
        }else if(localStatus == uSDKDeviceStatusConst.STATUS_CONNECTED){
            updateDeviceStatus.setDeviceStatusCode(1003);
        }else if (localStatus == uSDKDeviceStatusConst.STATUS_READY){
            updateDeviceStatus.setDeviceStatusCode(1004);
        }else {
            // Unlisted states and a null status both end here with code 0.
            updateDeviceStatus.setDeviceStatusCode(0);
        }

        result(updateDeviceStatus);
    }

}
