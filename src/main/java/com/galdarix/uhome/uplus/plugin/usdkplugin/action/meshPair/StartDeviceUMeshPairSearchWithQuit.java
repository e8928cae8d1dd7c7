/*
 * Starts a mesh pair-device search on a device, passing the caller's "quit" and "timeout" values
 * to the SDK, and reports the outcome through onResult. execute looks the device up by "deviceId"
 * and calls startUMeshPairDeviceSearch. The callback answers SUCCESS with an empty object, or the
 * SDK's error code and description. An unknown device gives PARAM_ERROR, and an exception before
 * the call gives EXCEPTION with the exception text.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class StartDeviceUMeshPairSearchWithQuit extends UpPluginAction {
    public static final String ACTION = "startDeviceUMeshPairSearchWithQuit";

    public static final String NAME
            = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.StartDeviceUMeshPairSearchWithQuit";
    public StartDeviceUMeshPairSearchWithQuit(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        // Arguments are logged before the try block, so they are logged even when reading them
        // fails.
        UsdkPluginLog.logger().info("StartDeviceUMeshPairSearchWithQuit arguments {}", args);
        try {
            String deviceId = JsonHelper.optString(args, "deviceId");
            // Both "quit" and "timeout" go to the SDK unchanged; neither is checked here, and what
            // their values mean is up to startUMeshPairDeviceSearch.
            int quit = JsonHelper.optInt(args, "quit");
            int timeOut = JsonHelper.optInt(args, "timeout");

            // Unlike the pairing actions, no "pairDevInfo" is read; the search needs only the
            // device and the two numbers.
            uSDKDevice device = DeviceManager.getInstance().getUsdkDeviceById(deviceId);
            UsdkPluginLog.logger().info("StartDeviceUMeshPairSearchWithQuit device {}", device);

            if (device != null) {
                // Asynchronous: execute returns at once, and onSuccess or onFailure later delivers
                // the result through onResult.
                device.startUMeshPairDeviceSearch(quit, timeOut, new ICallback<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        UsdkPluginLog.logger().info("StartDeviceUMeshPairSearchWithQuit success");
                        onResult(ResultUtil
                                .createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), new JSONObject()));
                    }
                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        UsdkPluginLog.logger().info("StartDeviceUMeshPairSearchWithQuit onFailure {}", uSDKError);
                        // A null SDK error falls back to USDK_ERROR; otherwise the SDK's numeric
                        // code is sent as a string, with its description.
                        String errorCode = PluginError.USDK_ERROR.getErrorCode();
                        String errorMessage = PluginError.USDK_ERROR.getName();
                        if (null != uSDKError) {
                            errorCode = String.valueOf(uSDKError.getCode());
                            errorMessage = uSDKError.getDescription();
                        }
                        onResult(ResultUtil
                                .createJsonResult(errorCode, errorMessage, new JSONObject()));
                    }
                });
            } else {
                onResult(ResultUtil
                        .createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The data is the exception's string form, unlike the empty JSON object sent by the
            // other failure results.
            onResult(ResultUtil
                        .createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
