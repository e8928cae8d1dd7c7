/*
 * Base of the network plugin's actions. It ties each action to its plugin platform, reads the
 * listener "key" from the parameters, and builds results with the SUCCESS or FAILURE extra code. A
 * success result is only built and returned, for the subclass to deliver. A failure result is sent
 * at once through onResult.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;

import org.json.JSONObject;

/**
 * Base of the network plugin's actions: results carry the plugin's codes, and listener actions
 * are keyed by the caller's "key".
 */
public abstract class UpNetworkPluginAction extends UpPluginAction {

    public UpNetworkPluginAction(PluginPlatform pluginPlatform) {
        setPluginPlatform(pluginPlatform);
    }

    /**
     * Reads "key" with the basecore JsonUtil helper.
     */
    protected String getKey(JSONObject params) {
        return JsonUtil.optString(params, "key");
    }

    /**
     * Builds the result without delivering it. The caller must still pass it on.
     */
    protected JSONObject createSuccessResult(String retInfo, JSONObject data) {
        return ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.SUCCESS, retInfo, data);
    }

    /**
     * Builds and delivers the failure in one step.
     */
    protected void invokeFailResult(String retInfo, Object data) {
        onResult(ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.FAILURE, retInfo, data));
    }
}
