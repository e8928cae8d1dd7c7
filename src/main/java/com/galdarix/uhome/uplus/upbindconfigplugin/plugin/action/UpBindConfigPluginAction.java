/*
 * The constructor initializes the UpBindConfigPluginManager singleton before storing the platform,
 * so subclasses can reach its provider in execute. Results are wrapped by ResultUtil into the
 * plugins' JSON result and handed to onResult, while change events go through onChanged.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONObject;

/**
 * Base of the bind config plugin's actions: sets the plugin up and answers in the plugins'
 * result form.
 */
public abstract class UpBindConfigPluginAction extends UpPluginAction {

    public UpBindConfigPluginAction(PluginPlatform pluginPlatform) {
        // Runs for every action built, since each subclass constructor reaches here through
        // super(platform).
        UpBindConfigPluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    protected void invokeSuccessResult(Object data) {
        // Success always carries the code "000000" and a fixed message; data may be null, as the
        // quick-connect actions pass it.
        onResult(ResultUtil.createJsonResult("000000", "\u6267\u884c\u6210\u529f", data));
    }

    protected void invokeFailureResult(String errorCode, String errorMsg) {
        // A failure carries no data, only the caller's code and message.
        onResult(ResultUtil.createJsonResult(errorCode, errorMsg, null));
    }

    protected void doChange(JSONObject eventData) {
        Log.logger().info("action = {} doChange = {}, getListener = {}", getAction(), eventData, getListener());
        this.onChanged(eventData);
    }
}
