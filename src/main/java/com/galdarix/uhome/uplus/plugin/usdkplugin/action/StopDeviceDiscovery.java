/*
 * Stops the configurable-device scan through DiscoverManager and at once answers with code
 * "000000" and an empty JSONArray.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.DiscoverManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停止配置发现
 */
public class StopDeviceDiscovery extends UpPluginAction {

    public static String ACTION = "stopDeviceDiscovery";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopDeviceDiscovery";

    public StopDeviceDiscovery(PluginPlatform mPluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity activity) {
        super.execute(service, arguments, activity);
        // Scan is stopped first, so the reply below only confirms the request.
        DiscoverManager.stopScanConfigurableDevice();
        onResult(ResultUtil.createJsonResult("000000", "操作成功", new JSONArray()));
    }
}
