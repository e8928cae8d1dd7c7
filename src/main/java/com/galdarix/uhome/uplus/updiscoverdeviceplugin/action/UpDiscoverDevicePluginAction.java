/*
 * Base class for the discover plugin's actions. Its constructor initializes the shared manager, so
 * the provider exists before any execute runs. The result helpers wrap a code, a message and data
 * with ResultUtil. A success result uses code "000000", and a failure result carries null data.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.log.UpDiscoverDevicePluginLog;

import org.json.JSONObject;

public abstract class UpDiscoverDevicePluginAction extends UpPluginAction {

    public UpDiscoverDevicePluginAction(PluginPlatform pluginPlatform) {

        // This runs before setPluginPlatform. init is idempotent, so creating many actions
        // initializes only once.
        UpDiscoverDevicePluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);

    }


    protected void invokeSuccessResult(Object data) {
        onResult(ResultUtil.createJsonResult("000000", "\u6267\u884c\u6210\u529f", data));
    }

    protected void invokeFailureResult(String errorCode, String errorMsg) {
        onResult(ResultUtil.createJsonResult(errorCode, errorMsg, null));
    }

    /**
     * Logs the event, then hands it to onChanged from the base class, which delivers it to
     * subscribers.
     */
    protected void doChange(JSONObject eventData) {
        UpDiscoverDevicePluginLog.logger().info("action = {} doChange = {}, getListener = {}", getAction(), eventData, getListener());
        this.onChanged(eventData);
    }

}
