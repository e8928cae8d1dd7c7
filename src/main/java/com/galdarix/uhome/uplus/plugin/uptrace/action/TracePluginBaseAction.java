/*
 * Base class for the trace plugin actions. The constructor runs the trace manager's init and
 * stores the platform. The public execute logs the action and its arguments, then passes the
 * shared UpTraceManager and the JSON parameters to the subclass's abstract execute. Subclasses
 * report results through onResult and the helpers here.
 */
package com.galdarix.uhome.uplus.plugin.uptrace.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.uptrace.UpTracePluginManager;
import com.galdarix.uhome.uplus.plugin.uptrace.util.TracePluginLogger;
import com.galdarix.uhome.uplus.uptrace.UpTraceManager;

import org.json.JSONObject;

public abstract class TracePluginBaseAction extends UpPluginAction {

    /**
     * This runs for every action instance, so any setup added to UpTracePluginManager.init will
     * run once per construction.
     */
    public TracePluginBaseAction(PluginPlatform pluginPlatform) {
        UpTracePluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(final ExtraData data) {
        return ResultUtil.createJsonResult("000000", "操作成功", data);
    }

    @Override
    public void execute(String callbackId, JSONObject jsonObjectParam, Activity activity) {
        super.execute(callbackId, jsonObjectParam, activity);
        TracePluginLogger.logger().info("action = {}, argument = {}", getAction(), jsonObjectParam);
        // Any Exception a subclass throws stops here and becomes a single onResult failure with
        // code 999999, so callers still receive a result. Errors that are not Exceptions are not
        // caught.
        try {
            execute(UpTracePluginManager.getInstance().getUpTraceManager(), jsonObjectParam);
        } catch (Exception e) {
            TracePluginLogger.logger().error("action:{}, error info:{} ",getAction(),e);
            invokeUnknownError();
        }
    }

    public abstract void execute(final UpTraceManager upTraceManager,
                                 final JSONObject jsonObjectParam) throws Exception;

    protected void invokeUnknownError() {
        onResult(createFailureResult("999999", "未知错误"));
    }

    /**
     * The whole parameter object goes into the message through %s, so jsonObjectParam must be
     * non-null or toString throws NullPointerException.
     */
    protected void invokeIllegalArgument(JSONObject jsonObjectParam) {
        onResult(createFailureResult("900003", String.format("非法参数错误(%s)", jsonObjectParam.toString())));
    }

}
