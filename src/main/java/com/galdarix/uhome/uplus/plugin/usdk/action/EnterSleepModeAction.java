/*
 * Puts one device into sleep mode. execute checks deviceId, finds the device and calls
 * enterSleepMode. The outcome is reported later from the SDK callback, through result() on success
 * or through invokeExecuteFailureResult with the SDK error on failure.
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

public class EnterSleepModeAction extends BasePluginAction {
    public static final String ACTION = "uSDKDeviceEnterSleepModePlugin";

    public EnterSleepModeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginName, JSONObject paramJson) {
        String deviceId = JsonUtil.optString(paramJson, "deviceId");
        // Validation failures are thrown at once, before any SDK call, so no callback fires for
        // them.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(paramJson);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        // execute returns as soon as the request is handed to the SDK; nothing is reported until
        // one of the two callbacks below runs.
        device.enterSleepMode(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Success carries no data, so the empty result() form is used.
                result();
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                invokeExecuteFailureResult(uSDKError);
            }
        });
    }
}
