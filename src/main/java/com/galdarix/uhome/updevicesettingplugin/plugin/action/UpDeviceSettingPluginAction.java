/*
 * Base class for this plugin's actions: it makes sure the plugin manager is initialized when an
 * action is built and wraps outcomes into the JSON result format handed to onResult.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin.action;

import com.galdarix.uhome.updevicesettingplugin.Log;
import com.galdarix.uhome.updevicesettingplugin.plugin.UpDeviceSettingPluginManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;

import org.json.JSONObject;

public abstract class UpDeviceSettingPluginAction extends UpPluginAction {

    public UpDeviceSettingPluginAction(PluginPlatform pluginPlatform) {
        // Runs before any execute, so the provider installed by init exists before a subclass's
        // execute asks for it.
        UpDeviceSettingPluginManager.getInstance().init();
        this.setPluginPlatform(pluginPlatform);
    }

    /**
     * 成功回调
     *
     * @param result
     */
    protected void invokeSuccessResult(Object result) {
        // Success always uses code 000000 with a fixed message.
        this.onResult(ResultUtil.createJsonResult("000000", "操作成功", result));
    }

    /**
     * 失败回调
     *
     * @param failCode
     * @param failMsg
     */
    protected void invokeFailureResult(String failCode, String failMsg) {
        this.onResult(ResultUtil.createJsonResult(failCode, failMsg, null));
    }

    protected void doChange(JSONObject result) {
        Log.logger().info("action = {} doChange = {}, getListener = {}", this.getAction(), result, this.getListener());
        this.onChanged(result);
    }
}
