/*
 * Reads a toggle name from the key parameter and asks the provider for its value. It sends one of
 * three replies: a parameter error when the key cannot be read or is empty, a not-configured error
 * when the provider returns null, or success carrying the value unchanged.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.log.UpAppInfoLog;

import org.json.JSONObject;

public class GetFunctionToggleAction extends UpAppInfoPluginAction {
    private static final String TAG = "GetFunctionToggleAction";

    public static final String ACTION = "FunctionToggleActionForAppInfo";

    public GetFunctionToggleAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        String key;
        try {
            key = params.getString("key");
        } catch (Exception e) {
            UpAppInfoLog.logger().error(TAG + " functionToggle error=" + e);
            invokeIllegalEmptyResultFlutter(params == null ? null : params.toString());
            return;
        }
        if (TextUtils.isEmpty(key)) {
            UpAppInfoLog.logger().error(TAG + " functionToggle key is empty!");
            invokeIllegalEmptyResultFlutter(params.toString());
            return;
        }
        Object value = UpAppInfoPluginManager.getInstance().getiProvider().optFunctionToggle(key);

        // A null value gets code 900004. This is distinct from the 900003 sent for bad parameters,
        // so an unset toggle and a bad request produce different replies.
        if (value == null) {
            UpAppInfoLog.logger().debug(TAG + " functionToggle " + key + " is null!");
            invokeFunctionToggleEmptyResult(params.toString());
        } else {
            UpAppInfoLog.logger().debug(TAG + " functionToggle " + key + " is " + value);
            invokeSuccessResult(value);
        }
    }


    /**
     * Reply for a toggle that has no value in the provider; the message embeds the raw params
     * JSON.
     */
    private void invokeFunctionToggleEmptyResult(String msg) {
        onResult(ResultUtil.createJsonResult("900004", "开关参数未配置(" + msg + ")", null));
    }
}
