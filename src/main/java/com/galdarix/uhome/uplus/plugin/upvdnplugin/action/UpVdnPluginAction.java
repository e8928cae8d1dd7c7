/*
 * Serves as the base class for VDN plugin actions. Building an action first makes sure the VDN
 * manager is initialized and then attaches the platform. Subclasses report outcomes through the
 * invoke helpers, each of which passes a JSON result with a code, an info text and optional data
 * to onResult.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin.action;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.UpVdnPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpVdnPluginAction extends UpPluginAction {

    public UpVdnPluginAction(PluginPlatform pluginPlatform) {
        // init only does work once, so every action instance can safely call it here before the
        // platform is set.
        UpVdnPluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    protected void invokeSuccessResult(Object resultData) {
        // Null data goes through the local builder below instead of ResultUtil.createJsonResult.
        if (resultData == null) {
            onResult(createNullDataJsonResult("000000", "\u6267\u884c\u6210\u529f"));
            return;
        }
        JSONObject result = ResultUtil.createJsonResult("000000", "\u6267\u884c\u6210\u529f", resultData);
        onResult(result);
    }

    protected void invokeUrlEmptyResult(String currentUrl) {
        // The URL is added in parentheses to the end of the info text; for example, an empty
        // currentUrl gives info ending in "()".
        onResult(ResultUtil.createJsonResult("000001", "\u53c2\u6570\u65e0\u6548(" + currentUrl + ")", null));
    }

    protected void invokeFailureResult(String code, String info) {
        onResult(ResultUtil.createJsonResult(code, info, null));
    }

    /**
     * If JsonUtils.put throws, the warning is logged and the object is returned with whatever keys
     * were already put, so the return value is never null.
     */
    private JSONObject createNullDataJsonResult(String code, String info) {
        JSONObject baseJsonObject = new JSONObject();
        try {
            JsonUtils.put(baseJsonObject, "retCode", code);
            JsonUtils.put(baseJsonObject, "retInfo", info);
            JsonUtils.put(baseJsonObject, "retData", null);
        } catch (JSONException e) {
            Log.logger().warn(e.getMessage(), e);
        }
        return baseJsonObject;

    }


}
