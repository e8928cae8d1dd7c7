/*
 * Starts mesh pairing between a device and one pair device described by the caller, with a
 * timeout, and reports the outcome through onResult. execute reads "timeout", "deviceId" and the
 * "pairDevInfo" object, builds an SDK pair-device description from devId, devMac and typeId, and
 * calls startUMeshPair on the device it looks up. The SDK callback answers SUCCESS with an empty
 * object, or the SDK's error code and description. An unknown device gives PARAM_ERROR, and an
 * exception before the call gives EXCEPTION with the exception text.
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
import com.galdarix.uhome.usdk.api.uSDKUMeshPairDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class StartDeviceUMeshPair extends UpPluginAction {
    public static final String ACTION = "startDeviceUMeshPair";
    public static final String NAME
            = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.StartDeviceUMeshPair";
    public StartDeviceUMeshPair(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        try {
            UsdkPluginLog.logger().info("StartDeviceUMeshPair arguments {}", args);
            // The timeout is passed to startUMeshPair unchanged; no range check is made here, and
            // its unit is whatever the SDK method expects.
            int timeOut = JsonHelper.optInt(args, "timeout");
            String deviceId = JsonHelper.optString(args, "deviceId");
            // "pairDevInfo" uses the same field names as the entries in the "MeshPairInfo" array
            // of GetDeviceUMeshPairList.
            JSONObject meshPairInfo = JsonHelper.optJsonObject(args, "pairDevInfo");

            String pairDevId = JsonHelper.optString(meshPairInfo, "devId");
            String devMac = JsonHelper.optString(meshPairInfo, "devMac");
            String typeId = JsonHelper.optString(meshPairInfo, "typeId");

            // A null result means DeviceManager knows no device for this id; the else branch then
            // answers PARAM_ERROR without calling the SDK.
            uSDKDevice device = DeviceManager.getInstance().getUsdkDeviceById(deviceId);
            UsdkPluginLog.logger().info("StartDeviceUMeshPair device {}", device);

            if (device != null) {
                uSDKUMeshPairDeviceInfo.Builder builder = new uSDKUMeshPairDeviceInfo.Builder();
                // The pair-device description is built the same way as in RemoveDeviceUMeshPair;
                // the builder gets the fields exactly as read from the arguments.
                uSDKUMeshPairDeviceInfo uSDKUMeshPairDeviceInfo = builder
                        .deviceId(pairDevId)
                        .mac(devMac)
                        .typeId(typeId)
                        .build();
                // Asynchronous: execute returns as soon as the request is handed to the SDK, and
                // the caller's result arrives later from the callback.
                device.startUMeshPair(uSDKUMeshPairDeviceInfo, timeOut, new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        UsdkPluginLog.logger().info("StartDeviceUMeshPair success");
                        onResult(ResultUtil
                                .createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), new JSONObject()));

                    }
                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        UsdkPluginLog.logger().info("StartDeviceUMeshPair onFailure {}", uSDKError);
                        // A null SDK error falls back to USDK_ERROR's code and name; otherwise the
                        // numeric SDK code is turned into a string, with its description.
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
            // Covers argument reading, lookup and starting the request; the exception text is sent
            // as data instead of a JSON object.
            onResult(ResultUtil
                        .createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
