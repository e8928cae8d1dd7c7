/*
 * Answers with the engine's initial attribute list, each attribute turned by toJson into {name,
 * value, defaultValue, desc, writable, visible, operationType}; a null list gives an empty array.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

/**
 * "getInitialAttributeListForLogicEngine": the visible attributes as the device config declares them.
 */
public class GetInitialAttributeListAction extends LogicEnginePluginAction {
    public static final String ACTION = "getInitialAttributeListForLogicEngine";

    public GetInitialAttributeListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        onResult(createSuccessResult(attributesToJson(engine.getInitialAttributeList())));
    }
}
