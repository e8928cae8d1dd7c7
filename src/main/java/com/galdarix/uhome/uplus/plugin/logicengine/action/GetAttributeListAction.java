/*
 * Answers at once, on the calling thread, with the engine's current attribute list converted by
 * attributesToJson. No arguments are read and the engine is not prepared first.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

/**
 * "getAttributeListForLogicEngine": the engine's visible attributes.
 */
public class GetAttributeListAction extends LogicEnginePluginAction {
    public static final String ACTION = "getAttributeListForLogicEngine";

    public GetAttributeListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        onResult(createSuccessResult(attributesToJson(engine.getAttributeList())));
    }
}
