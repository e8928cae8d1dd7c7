/*
 * Base for the plugin's actions. Construction initializes the plugin manager before any subclass
 * code runs. The two helpers wrap outcomes in the shared JSON result shape and pass them to
 * onResult.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.UpFaceBookPluginManager;

import org.json.JSONObject;

public abstract class UpFaceBookPluginAction extends UpPluginAction {

    public UpFaceBookPluginAction(PluginPlatform plat) {
        UpFaceBookPluginManager.getInstance().init();
        setPluginPlatform(plat);
    }

    /**
     * Success always uses code 000000 with the given data; failures carry the caller's code and
     * message with null data.
     */
    protected void invokeSuccessResult(Object data) {
        JSONObject result = ResultUtil.createJsonResult("000000", "执行成功", data);
        onResult(result);
    }
    protected void invokeFailureResult(String resultCode, String resultMsg) {
        JSONObject result = ResultUtil.createJsonResult(resultCode,resultMsg,null);
        onResult(result);
    }
}
