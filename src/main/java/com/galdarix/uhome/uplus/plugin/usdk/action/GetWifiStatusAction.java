/*
 * Builds an UpdateDeviceStatus for a device's Wi-Fi online state and passes it to result. The
 * numeric code is produced by UsdkHelper.convertToIntFrom. Unlike the other status actions in this
 * package, it registers under ACTION_NAME and converts through the helper instead of an inline
 * table.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.UpdateDeviceStatus;
import com.galdarix.uhome.uplus.plugin.usdk.util.UsdkHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import org.json.JSONObject;

public class GetWifiStatusAction extends BasePluginAction {

    public GetWifiStatusAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION_NAME = "uSDKDeviceGetWifiStatusForUSDKPlugin";
    /**
     * Holds this class's fully qualified name as a string.
     */
    public static final String CLASS_NAME =  "com.galdarix.uhome.uplus.plugin.usdk.action.GetWifiStatusAction";

    @Override
    public void execute(String action, JSONObject args)   {
        String deviceId = JsonUtil.optString(args, "deviceId");

        // TextUtils.isEmpty rejects only null or empty strings, so a whitespace-only id passes
        // this check and goes on to the device lookup.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        UpdateDeviceStatus updateDeviceStatus = new UpdateDeviceStatus();
        // The id placed in the reply is the request string as given, not the one read from the
        // device.
        updateDeviceStatus.setDeviceId(deviceId);
        // The code values come from UsdkHelper rather than from an inline table in this class.
        updateDeviceStatus.setDeviceStatusCode(UsdkHelper.convertToIntFrom(device.getWifiOnlineState()));

        log.info("getWifiStatus status={}", updateDeviceStatus);

        result(updateDeviceStatus);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

}
