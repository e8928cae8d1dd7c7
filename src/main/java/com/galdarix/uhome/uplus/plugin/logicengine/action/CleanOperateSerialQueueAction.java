/*
 * Plain plugin action rather than an engine action. After the base execute it calls
 * OperateSerialQueueAction's static clean and always answers success, without reading any
 * arguments.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;

import org.json.JSONObject;

/**
 * "cleanOperateSerialQueueForLogicEngine": drops the serial operations still waiting.
 */
public class CleanOperateSerialQueueAction extends UpPluginAction {
    public static final String ACTION = "cleanOperateSerialQueueForLogicEngine";

    public CleanOperateSerialQueueAction(PluginPlatform platform) {
        // Because this is not an engine action, the platform is set directly instead of through a
        // LogicEnginePluginAction constructor.
        setPluginPlatform(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String requestId, JSONObject arguments, Activity activity) {
        super.execute(requestId, arguments, activity);
        OperateSerialQueueAction.clean();
        onResult(createSuccessResult(null));
    }
}
