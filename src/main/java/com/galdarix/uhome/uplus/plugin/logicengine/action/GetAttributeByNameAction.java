/*
 * Looks up an attribute by exact name in the engine's attribute list, synchronously on the calling
 * thread, and answers with the first match as JSON.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;

import org.json.JSONObject;

/**
 * "getAttributeByNameForLogicEngine": one visible attribute ("name"); 900003 when there is none.
 */
public class GetAttributeByNameAction extends LogicEnginePluginAction {
    public static final String ACTION = "getAttributeByNameForLogicEngine";

    public GetAttributeByNameAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) throws Exception {
        String name = JsonUtil.optString(arguments, "name");
        for (Attribute attribute : engine.getAttributeList()) {
            // Attributes without a name are skipped, and the comparison is case-sensitive, so
            // "Temp" does not match "temp".
            if (attribute.getName() != null && attribute.getName().equals(name)) {
                onResult(createSuccessResult(toJson(attribute)));
                return;
            }
        }
        // Reached whenever nothing matched, including when the list is empty.
        onResult(createFailureResult("900003", "非法参数错误"));
    }
}
