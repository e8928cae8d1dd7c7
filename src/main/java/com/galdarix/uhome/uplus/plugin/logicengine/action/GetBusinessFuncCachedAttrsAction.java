/*
 * Reads the engine's cached business-function attributes synchronously and answers with a JSON
 * array built in list order.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "getBusinessFunctionCachedAttributesForLogicEngine": the attributes of the started business
 * function's command, [{name, value}]; empty when none is started.
 */
public class GetBusinessFuncCachedAttrsAction extends LogicEnginePluginAction {
    public static final String ACTION = "getBusinessFunctionCachedAttributesForLogicEngine";

    public GetBusinessFuncCachedAttrsAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        // An empty source list still yields a success result carrying an empty array.
        JSONArray array = new JSONArray();
        for (DeviceAttribute attribute : engine.getBusinessFunctionCachedAttributes()) {
            // JSONObject.put removes a key whose value is null, so an attribute with a null value
            // appears with only its name.
            array.put(new JSONObject().put("name", attribute.getName()).put("value", attribute.getValue()));
        }
        onResult(createSuccessResult(array));
    }
}
