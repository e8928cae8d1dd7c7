/*
 * Answers with the engine's business function list, converted by configToJson, so the page sees
 * the same field names that Gson writes for the config objects.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

/**
 * "getDeviceBusinessFunctionListForLogicEngine": the config's valid business functions, in the config's
 * form ({name, cmdPara: {cmdName, businessAttrNameList}}).
 */
public class GetDeviceBusinessFunctionListAction extends LogicEnginePluginAction {
    public static final String ACTION = "getDeviceBusinessFunctionListForLogicEngine";

    public GetDeviceBusinessFunctionListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        // A null list converts to JSONObject.NULL rather than an empty array, and that is what
        // createSuccessResult then receives.
        onResult(createSuccessResult(configToJson(engine.getBusinessFunctionList())));
    }
}
