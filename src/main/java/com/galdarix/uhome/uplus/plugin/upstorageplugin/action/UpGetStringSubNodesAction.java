/*
 * Lists the string sub-nodes of a storage folder as a JSON array; unlike the int and long variants
 * it takes no order flag, so the list comes back in whatever order storage supplies.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.ConvertUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGetStringSubNodesAction extends UpStoragePluginAction {

    /** 获取目录下的子键的插件的事件名 */ public static final String ACTION = "getStringSubNodesForStorage";
    
    public UpGetStringSubNodesAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);

        // A missing storageName falls back to the empty string, which the following check rejects
        // with a parameter failure.
        String folderName = params.optString("storageName","");
        if (TextUtils.isEmpty(folderName)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        try {
            // A JSONException from ConvertUtil turns into an execute failure instead of a partial
            // result.
            this.onResult(this.createSuccessResult(ConvertUtil.convertListToJsonArray(UpPluginStorageManager.getInstance().getStorage().getStringSubNodes(folderName))));
        } catch (JSONException e) {
            UpStoragePluginLogger.logger().error("UpGetStringSubNodesAction decode json error "+e.toString());
            this.invokeExecuteFailureResult(params);
        }
    }
}
