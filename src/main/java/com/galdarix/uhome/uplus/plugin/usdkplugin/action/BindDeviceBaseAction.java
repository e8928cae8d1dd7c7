/*
 * Base for bind actions: it stores the platform and gives subclasses helpers for final results and
 * change events.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import org.json.JSONObject;

public abstract class BindDeviceBaseAction extends UpPluginAction {

    public BindDeviceBaseAction(PluginPlatform platform) {
        this.setPluginPlatform(platform);
    }

    protected void invokeSuccessResult(Object data) {
        // Success always uses code 000000 with a fixed success text.
        this.onResult(ResultUtil.createJsonResult("000000", "操作成功", data));
    }

    protected void invokeFailureResult(String retCode, String retInfo, JSONObject data) {
        // A null payload is replaced by {"deviceId": ""}, so every failure result carries a
        // deviceId key.
        if (data == null) {
            data = new JSONObject();
            try {
                data.put("deviceId", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.onResult(ResultUtil.createJsonResult(retCode, retInfo, data));
    }

    protected void doChange(JSONObject data) {
        // Logs the action, the payload and the current listener, then forwards the payload to
        // onChanged.
        UsdkPluginLog.logger().info("action = {} doChange = {}, getListener = {}", this.getAction(), data, this.getListener());
        onChanged(data);
    }
}
