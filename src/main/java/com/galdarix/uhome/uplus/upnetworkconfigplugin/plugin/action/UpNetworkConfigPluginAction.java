/*
 * Base for every network-config action. The constructor runs the manager's one-time init before
 * storing the platform, so the provider is in place before any execute. Results go out through
 * onResult as JSON built by ResultUtil, with "000000" as the success code. Events go out through
 * onChanged by way of doChange.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.UpNetworkConfigPluginManager;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.util.Log;

import org.json.JSONObject;

public abstract class UpNetworkConfigPluginAction extends UpPluginAction {

    public UpNetworkConfigPluginAction(PluginPlatform platform) {
        UpNetworkConfigPluginManager.getInstance().init();
        setPluginPlatform(platform);
    }

    @Deprecated
    protected void invokeSuccessResult(Object data) {
        JSONObject result = ResultUtil.createJsonResult("000000", "操作成功", data);
        onResult(result);
    }

    @Deprecated
    protected void invokeFailureResult(String errorCode, String message) {
        JSONObject result = ResultUtil.createJsonResult(errorCode, message, null);
        onResult(result);
    }

    protected void invokeResult(String errorCode, String message) {
        invokeResult(errorCode, message, null);
    }

    /**
     * Any code other than "000000" drops the data. For example, invokeResult("900003", "参数错误",
     * list) sends null data.
     */
    protected void invokeResult(String errorCode, String message, Object data) {
        // Data is only passed on for a success code
        if (!"000000".equals(errorCode)) {
            data = null;
        }
        JSONObject result = ResultUtil.createJsonResult(errorCode, message, data);
        onResult(result);
    }

    /**
     * Logs the action, the payload and the current listener, then passes the data unchanged to
     * onChanged.
     */
    protected void doChange(JSONObject data) {
        Log.logger().info("action = {} doChange = {}, getListener = {}", getAction(), data, getListener());
        onChanged(data);
    }

}
