/*
 * Handles the removeBindPLCSlaveDevicesListener action by resolving the device named by deviceId
 * and passing it to PlcBindManager.removePlcDataListener. The result is reported in the same call
 * with no callback, so the caller has its answer before execute returns.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.PlcBindManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveBindPLCSlaveDevicesListener extends UpPluginAction {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveBindPLCSlaveDevicesListener";
    public static final String ACTION = "removeBindPLCSlaveDevicesListener";
    private PluginPlatform platform;

    public RemoveBindPLCSlaveDevicesListener(PluginPlatform pluginPlatform) {
        this.platform = pluginPlatform;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UsdkPluginLog.logger().error("RemoveBindPLCSlaveDevicesListener arguments is {}", args);
        //获取传给app的参数
        String deviceId = JsonHelper.optString(args, "deviceId");
        // A deviceId that DeviceManager does not know leaves usdkDevice null.
        uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
        if(usdkDevice == null){
            // An unknown device is reported with the USDK_ERROR code and an empty JSONObject, and
            // no listener removal is tried.
            onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),PluginError.USDK_ERROR.getName(), new JSONObject()));
            return;
        }
        // This method has no try block, so an exception from the lookup or the removal leaves
        // execute instead of becoming an onResult. Once removePlcDataListener returns, success is
        // reported with an empty JSONArray.
        PlcBindManager.removePlcDataListener(usdkDevice);
        onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(), PluginErrorCode.SUCCESS.getName(), new JSONArray()));
    }
}
