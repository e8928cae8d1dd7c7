/*
 * Shared base for the storage plugin actions. It initialises the storage manager, reads the
 * storage name argument and logs each call. It also builds the success and failure JSON results
 * that subclasses hand to onResult.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONObject;

public abstract class UpStoragePluginAction<Arguments, ContainerContext> extends UpPluginAction {

    /**
     * The storage manager is initialised before the platform is set, so it is ready before any
     * subclass execute runs.
     */
    public UpStoragePluginAction(final PluginPlatform pluginPlatform) {
        UpPluginStorageManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }


    /**
     * Missing or empty storageName yields whatever JsonUtil.optString returns, and callers test
     * the result with TextUtils.isEmpty.
     */
    protected String getKey(JSONObject args) {
        return JsonUtil.optString(args, "storageName");
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData data) {
        return ResultUtil.createJsonResult("000000", "执行成功", data);
    }

    @Override
    protected JSONObject createFailureResult(String code, String message) {
        return ResultUtil.createJsonResult(code, message, null);
    }

    @Override
    public void execute(String action, JSONObject args, Activity cordova) {
        super.execute(action, args, cordova);
        // Logging runs after the parent execute call and records the action name with the raw
        // arguments.
        UpStoragePluginLogger.logger().debug("execute action:{}, arguments:{}", getAction(), args);
    }

    /**
     * Accepts only the strings 0 and 1; null or any other value gives false.
     */
    protected boolean isOrderTypeInRange(String orderType) {
        return "0".equals(orderType) || "1".equals(orderType);
    }


    protected void invokeParameterFailureResult(JSONObject args) {
        // The Flutter platform gets code 900003 and every other platform gets 000001. The message
        // embeds the full argument JSON.
        onResult(createFailureResult(getPluginPlatform() == PluginPlatform.Flutter ? "900003" : "000001", String.format("参数无效(%s)", args.toString())));
    }

    protected void invokeExecuteFailureResult(JSONObject args) {
        // Uses code 000001 on every platform, the same code non-Flutter callers receive for bad
        // parameters.
        onResult( createFailureResult("000001", String.format("执行失败(%s)", args.toString())));
    }

}
