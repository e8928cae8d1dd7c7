/*
 * Handles the removeMeshPair action, which asks the gateway device named by deviceId to drop its
 * mesh pairing with the device named by slaveDeviceId. The gateway is resolved through
 * DeviceManager, and removeUMeshPair is called on it with the slave id. The caller gets SUCCESS or
 * USDK_ERROR later from the callback, or NO_DEVICE at once when the gateway id is unknown.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网关解绑子设备
 *
 */
public class RemoveMeshPair extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveMeshPair";
    public static final String ACTION = "removeMeshPair";


    public RemoveMeshPair(PluginPlatform pluginPlatform) {
        // Stores the platform in the base class.
        super.setPluginPlatform(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        String deviceId = JsonUtil.optString(args, "deviceId");
        // The slave id is passed to the SDK as read and is not checked here; only the gateway id
        // is looked up.
        String slaveDeviceId = JsonUtil.optString(args, "slaveDeviceId");
        UsdkPluginLog.logger().info("RemoveMeshPair deviceId is {}", deviceId);
        UsdkPluginLog.logger().info("RemoveMeshPair slaveDeviceId is {}", slaveDeviceId);

        uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
        if(usdkDevice != null){
            // The unpairing finishes asynchronously, so execute returns first and the result comes
            // from one of the callback methods.
            usdkDevice.removeUMeshPair(slaveDeviceId, new ICallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The string given to onSuccess is only logged, and the caller gets an empty
                    // JSONArray.
                    UsdkPluginLog.logger().info("RemoveMeshPair success {}",s);
                    onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                            PluginErrorCode.SUCCESS.getName(), new JSONArray()));
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    UsdkPluginLog.logger().info("RemoveMeshPair error {}",uSDKError);
                    // The code is always the plugin's USDK_ERROR code, never the SDK's own code.
                    // The message is the error object's full toString, or "usdk error" when the
                    // error is null.
                    String msg = "usdk error";
                    if(uSDKError!=null){
                        msg = uSDKError.toString();
                    }
                    onResult(ResultUtil.createJsonResult(PluginErrorCode.USDK_ERROR.getCode(),msg, new JSONArray()));
                }
            });
        }else{
            // Not wrapped in a try block, so an exception from the lookup or the SDK call leaves
            // execute instead of producing a result.
            onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(),
                    PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
        }
    }


}
