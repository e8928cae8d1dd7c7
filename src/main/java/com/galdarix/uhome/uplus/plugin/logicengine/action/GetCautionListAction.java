/*
 * Answers with the engine's current cautions as a JSON array built by cautionsToJson, so a null
 * list from the engine still reaches the page as an empty array.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

/**
 * "getCautionListForLogicEngine": the device's current cautions.
 */
public class GetCautionListAction extends LogicEnginePluginAction {
    public static final String ACTION = "getCautionListForLogicEngine";

    public GetCautionListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        // Runs synchronously, so an exception from the engine is caught by the base execute and
        // answered as 900000.
        onResult(createSuccessResult(cautionsToJson(engine.getCautionList())));
    }
}
