/*
 * Resumes the SDK's Bluetooth LE scanning through UsdkSystemManager and replies at once with a
 * success result.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.usdkplugin.system.UsdkSystemManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BleScanResume extends UpPluginAction {

    public static String ACTION = "bleScanResume";

    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BleScanResume";

    public BleScanResume(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        UsdkSystemManager.bleScanResume();
        // Success is reported without checking any outcome of the resume call. The reply uses the
        // UpPluginErrors success code and text, with an empty JSON array as data.
        onResult(ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.SUCCESS,
                UpPluginErrors.ExtraInfo.SUCCESS,
                new JSONArray()));
    }
}
