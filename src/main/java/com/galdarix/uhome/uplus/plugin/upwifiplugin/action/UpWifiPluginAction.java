/*
 * Base class for the Wi-Fi plugin actions. The constructor initializes the plugin manager and
 * attaches the platform. The helper methods turn a code, an info text and optional data into a
 * JSON result and pass it to onResult. Success always uses code "000000" with a fixed message, and
 * failures pass the caller's code through ResultUtil.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpWifiPluginAction extends UpPluginAction {

    public UpWifiPluginAction(PluginPlatform pluginPlatform) {
        UpWifiPluginManager.getInstance().init();
        this.setPluginPlatform(pluginPlatform);
    }

    protected void invokeSuccessResult(Object data) {
        JSONObject result = null;
        if (null == data) {
            // Null data is built by createNullDataJsonResult instead of ResultUtil, writing
            // retCode, retInfo and a retData entry directly.
            result = createNullDataJsonResult("000000", "\u6267\u884c\u6210\u529f");
        } else {
            result = ResultUtil.createJsonResult("000000", "\u6267\u884c\u6210\u529f", data);
        }
        onResult(result);
    }

    protected void invokeFailureResult(String errCode, String errInfo) {
        JSONObject result = ResultUtil.createJsonResult(errCode, errInfo, null);
        onResult(result);
    }

    protected void invokeFailureResult(String errCode, String errInfo, Object data) {
        JSONObject result = ResultUtil.createJsonResult(errCode, errInfo, data);
        onResult(result);
    }

    protected void invokeResult(String errCode, String errInfo) {
        this.invokeResult(errCode, errInfo, null);
    }

    // 仅在成功时返回数据
    protected void invokeResult(String errCode, String errInfo, Object data) {
        // Data is sent only with code "000000"; for example, code "1" with a list sends null data.
        JSONObject result = ResultUtil.createJsonResult(errCode, errInfo,
                !"000000".equals(errCode) ? null : data);
        onResult(result);
    }

    private JSONObject createNullDataJsonResult(String code, String info) {
        JSONObject result = new JSONObject();
        try {
            JsonUtils.put(result,"retCode", code);
            JsonUtils.put(result,"retInfo", info);
            JsonUtils.put(result,"retData", null);
        } catch (JSONException e) {
            // A JSON error is only logged, and the result is returned with whatever keys were
            // already set.
            Log.logger().warn(e.getMessage(), e);
        }
        return result;
    }

}
