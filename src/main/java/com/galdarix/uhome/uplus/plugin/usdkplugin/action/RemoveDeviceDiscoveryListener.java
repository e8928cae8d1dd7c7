/*
 * Removes the device-discovery listener that UpUsdkPluginManager holds under this instance's
 * platform name, then reports success right away. The name comes from
 * UsdkPluginUtils.getPlatformName, so each instance only touches the listener of the platform it
 * was built with.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;

import org.json.JSONObject;

/**
 * 移除当前平台的设备发现监听
 *
 */
public class RemoveDeviceDiscoveryListener extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveDeviceDiscoveryListener";
    public static final String ACTION = "removeDeviceDiscoveryListener";

    /**
     * Set once in the constructor; its name is the key that selects which discovery listener is
     * removed.
     */
    private PluginPlatform platform;

    public RemoveDeviceDiscoveryListener(PluginPlatform pluginPlatform){
        this.platform = pluginPlatform;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UsdkPluginLog.logger().info("RemoveDeviceDiscoveryListener platform is {}", platform);
        // Nothing is returned from the removal to check, so the reply below is the same whether or
        // not a listener was registered under this name.
        UpUsdkPluginManager.getInstance().removeDiscoverListener(UsdkPluginUtils.getPlatformName(platform));
        // Uses a literal success code and message in place of the PluginErrorCode constants, with
        // an empty JSONObject as data.
        onResult(ResultUtil.createJsonResult("000000", "操作成功", new JSONObject()));
    }
}
