/*
 * Shared base for the system plugin actions; every subclass constructor goes through it, which
 * initialises the UpSystemPluginManager singleton and stores the platform before any execute call.
 * Results are built with ResultUtil.createJsonResult from a code, an info text and optional data,
 * then delivered through the inherited onResult. An action picks a helper by outcome: success, H5
 * or Flutter illegal argument, failure, or unsupported. The code and text pairs come from
 * UpSystemConstant.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.model.UpSystemConstant;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpSystemPluginAction extends UpPluginAction {

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData data) {
        return ResultUtil.createJsonResult(
                UpSystemConstant.SUCCESS_CODE, UpSystemConstant.SUCCESS_INFO,  data);
    }

    public UpSystemPluginAction(PluginPlatform pluginPlatform) {
        // Runs on every action construction, so the manager's init is called once per action
        // instance.
        UpSystemPluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    protected void invokeSuccessResult(Object result){
        JSONObject jsonCallback = ResultUtil.createJsonResult(
                UpSystemConstant.SUCCESS_CODE,
                UpSystemConstant.SUCCESS_INFO,
                result);
        onResult(jsonCallback);
    }

    protected void invokeIllegalEmptyResultH5(String args, Object result){
        // The info text is ILLEGAL_PARAM followed by the arguments in brackets; for example, args
        // {"secure":1} gives ILLEGAL_PARAM + "({"secure":1})".
        JSONObject jsonCallback = ResultUtil.createJsonResult(
                UpSystemConstant.ILLEGAL_ARGUMENT_CODE_H5,
                UpSystemConstant.ILLEGAL_PARAM + "(" + args + ")",
                result);
        onResult(jsonCallback);
    }

    protected void invokeIllegalEmptyResultFlutter(String args, Object result){
        // Same message as the H5 variant; only the code differs.
        JSONObject jsonCallback = ResultUtil.createJsonResult(
                UpSystemConstant.ILLEGAL_ARGUMENT_CODE_FLUTTER,
                UpSystemConstant.ILLEGAL_PARAM + "(" + args + ")",
                result);
        onResult(jsonCallback);
    }


    protected void invokeFailureResult(Object result){
        JSONObject jsonCallback = ResultUtil.createJsonResult(
                UpSystemConstant.FAILURE_CODE,
                UpSystemConstant.FAILURE_INFO,
                result);
        onResult(jsonCallback);
    }

    protected void invokeUnSupportFailureResult(Object result){
        JSONObject jsonCallback = ResultUtil.createJsonResult(
                UpSystemConstant.SYSTEM_UN_SUPPORT_CODE,
                UpSystemConstant.SYSTEM_UN_SUPPORT_PARAM,
                result);
        onResult(jsonCallback);
    }

    protected JSONObject genDataObj(String key, Object val) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws a JSONException, it is logged and the empty object is still returned.
            jsonObject.put(key, val);
        } catch (JSONException e) {
            UpSystemLog.logger().error("genDataObj err:" + e.getMessage());
        }
        return jsonObject;
    }

    protected String getKey(JSONObject parameters) {
       return JsonUtil.optString(parameters,"key");
    }
}
