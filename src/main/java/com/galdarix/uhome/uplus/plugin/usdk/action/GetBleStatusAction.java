/*
 * Looks up a device by its id in the uSDKDeviceManager singleton, reads the device's BLE
 * connection status, and reports it as a numeric code inside an UpdateDeviceStatus that is passed
 * to the inherited result method. Bad input is rejected by throwing before any status is read. On
 * the success path, execute calls result exactly once and does so synchronously.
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

public class GetBleStatusAction extends BasePluginAction {

    public GetBleStatusAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDeviceGetBleStatusForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args)   {
        String deviceId = JsonUtil.optString(args, "deviceId");
        log.info("uSDKDeviceGetBleStatusForUSDKPlugin deviceId={}", deviceId);

        // isNullOrBlank rejects a missing, empty or whitespace-only id, and the whole args object
        // is attached to the exception.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        UpdateDeviceStatus updateDeviceStatus = new UpdateDeviceStatus();
        // The id in the reply is copied from the device object, not from the request string.
        updateDeviceStatus.setDeviceId(device.getDeviceId());

        uSDKDeviceStatusConst bleStatus = device.getBleStatus();

        log.info("uSDKDeviceGetBleStatusForUSDKPlugin getBleStatus={}", bleStatus);

        // Each of the four known states maps to a fixed code; for example STATUS_CONNECTED gives
        // 1003. The comparisons are by reference, so a null status matches none of them.
        if(bleStatus == uSDKDeviceStatusConst.STATUS_OFFLINE){
            updateDeviceStatus.setDeviceStatusCode(1001);
        }else if(bleStatus == uSDKDeviceStatusConst.STATUS_CONNECTING){
            updateDeviceStatus.setDeviceStatusCode(1002);
        }else if(bleStatus == uSDKDeviceStatusConst.STATUS_CONNECTED){
            updateDeviceStatus.setDeviceStatusCode(1003);
        }else if (bleStatus == uSDKDeviceStatusConst.STATUS_READY){
            updateDeviceStatus.setDeviceStatusCode(1004);
        }else {
            // Any other status, including null, is reported as 0, so the reply always carries a
            // code.
            updateDeviceStatus.setDeviceStatusCode(0);
        }

        result(updateDeviceStatus);
    }

}
