/*
 * Asks the device found under the requested id to subscribe over BLE and reports completion
 * asynchronously. Validation runs first and throws on failure. Once subscribeBLE has been called,
 * execute returns, and the callback later ends the request with an empty result or with the SDK
 * error.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class SubscribeBLEAction extends BasePluginAction {

    public SubscribeBLEAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDevicSubscribeBLEPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args) {
        String deviceId = JsonUtil.optString(args, "deviceId");
        // A missing, empty or whitespace-only id stops the request before any device call.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        device.subscribeBLE(new ICallback<Void>() {
            @Override
            public void onFailure(uSDKError uSDKError) {
                // The SDK error object is passed on as is.
                invokeExecuteFailureResult(uSDKError);
            }

            @Override
            public void onSuccess(Void aVoid) {
                // An empty result signals only that the subscription call succeeded.
                result();
            }
        });
    }
}
