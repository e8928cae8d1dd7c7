/*
 * Handles the plugin call that asks a device to wake up through the SDK's wakeUpV2. execute
 * validates the deviceId and looks the device up in the device manager singleton, throwing on a
 * blank id or an unknown device, so only a found device gets the request. The asynchronous
 * callback then reports success with no payload or passes the SDK error to the shared failure
 * handler.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class WakeUpV2Action extends BasePluginAction {

    public final static String ACTION = "uSDKDevicWakeUpV2Plugin";


    public WakeUpV2Action(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String url, JSONObject param) {
        String deviceId = JsonUtil.optString(param, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException(param);
        }
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        uSDKDevice device = manager.getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }
        device.wakeUpV2(new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                result();
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                // The error object is handed on as is, and turning it into a failure result is
                // left to the base class.
                invokeExecuteFailureResult(uSDKError);
            }
        });
    }
}
