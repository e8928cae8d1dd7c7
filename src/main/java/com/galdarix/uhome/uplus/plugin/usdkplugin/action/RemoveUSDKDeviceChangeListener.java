/*
 * Handles the removeUSDKDeviceChangeListener action by resolving deviceId to a uSDKDevice and
 * having DeviceManager remove the listener it keeps for that device, keyed by both the device
 * object and its id. The reply is SUCCESS, NO_DEVICE for an unknown id, or PARAM_ERROR if anything
 * throws, each with an empty JSONArray. The logic matches RemoveDeviceStatusChangeListener under a
 * different action key.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 删除之前设置的uSDKDeviceListener
 */

public class RemoveUSDKDeviceChangeListener extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveUSDKDeviceChangeListener";
    public static final String ACTION = "removeUSDKDeviceChangeListener";


    public RemoveUSDKDeviceChangeListener(PluginPlatform pluginPlatform) {
        // Stores the platform in the base class; this class has no fields of its own.
        super.setPluginPlatform(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            String deviceId = JsonUtil.optString(args, "deviceId");
            UsdkPluginLog.logger().info("removeUSDKDeviceChangeListener deviceId is {}", deviceId);
            uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
            if(usdkDevice != null){
                // Reached only with a resolved device, so the manager never gets null for the
                // device argument from here.
                DeviceManager.getInstance().removeDeviceListener(usdkDevice, deviceId);
                onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                        PluginErrorCode.SUCCESS.getName(), new JSONArray()));
            }else{
                // An unknown id is reported as NO_DEVICE, and nothing is removed.
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(),
                        PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }

        } catch (Exception e) {
            // Every exception in the try block, including one from the removal itself, is reported
            // as PARAM_ERROR.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.PARAM_ERROR.getCode(),
                    PluginErrorCode.PARAM_ERROR.getName(), new JSONArray()));
        }

    }



}
