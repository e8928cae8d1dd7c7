/*
 * Creates a trace ID through the plugin manager singleton, always under the fixed "bind"
 * identifier, and returns it as the data of a success result.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;

import org.json.JSONObject;

/**
 * 创建traceId
 */
public class CreateTraceID extends UpPluginAction {
    
    public static final String NAME = CreateTraceID.class.getName();
    public static final String ACTION = "createTraceID";

    /**
     * Fixed identifier passed to createTrace, so every call requests a trace under the same tag.
     */
    private static final String ID = "bind";

    public CreateTraceID(PluginPlatform pluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        // No arguments are read, and the returned ID is sent as-is without any check.
        String traceId = UpUsdkPluginManager.getInstance().createTrace(ID);
        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), traceId));
    }
}
