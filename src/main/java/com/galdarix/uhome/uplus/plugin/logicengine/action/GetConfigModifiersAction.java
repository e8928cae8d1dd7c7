/*
 * Answers with the modifiers of the engine's device config, serialized through Gson into org.json
 * values by configToJson, so the page sees the same field names the config objects carry.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import java.util.Collections;

import org.json.JSONObject;

/**
 * "getConfigModifiersForLogicEngine": the device config's modifiers, in the config's form
 * ({priority, trigger, actions}); empty when it has none.
 */
public class GetConfigModifiersAction extends LogicEnginePluginAction {
    public static final String ACTION = "getConfigModifiersForLogicEngine";

    public GetConfigModifiersAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        // Left null, this would come back from configToJson as JSONObject.NULL, so it is swapped
        // for an empty list, which serializes to [].
        Object modifiers = engine.getDeviceConfig().getModifiers();
        onResult(createSuccessResult(configToJson(modifiers == null ? Collections.emptyList() : modifiers)));
    }
}
