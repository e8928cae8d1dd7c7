/*
 * Lists the boolean sub-nodes stored under the node named by "storageName" and returns them as a
 * JSONArray. Unlike the double and float variants, it takes no ordering parameter.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.ConvertUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 节点
 */
public class UpGetBooleanSubNodesAction extends UpStoragePluginAction {

    public static final String ACTION = "getBooleanSubNodesForStorage";

    public UpGetBooleanSubNodesAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String module, JSONObject param, Activity activity) {
        super.execute(module, param, activity);
        // A missing "storageName" becomes "", which the empty check rejects with a parameter
        // failure.
        String name = param.optString("storageName", "");
        if (TextUtils.isEmpty(name)) {
            invokeParameterFailureResult(param);
            return;
        }
        JSONArray jsonArray = null;
        try {
            // ConvertUtil turns the storage's list into a JSONArray, and the result is sent only
            // after that conversion completes.
            jsonArray = ConvertUtil.convertListToJsonArray(
                UpPluginStorageManager.getInstance().getStorage().getBooleanSubNodes(name));
            onResult(createSuccessResult(jsonArray));
        } catch (JSONException e) {
            UpStoragePluginLogger.logger().error(
                "UpGetBooleanSubNodesAction decode json error " + e.toString());
            invokeExecuteFailureResult(param);
        }

    }
}
