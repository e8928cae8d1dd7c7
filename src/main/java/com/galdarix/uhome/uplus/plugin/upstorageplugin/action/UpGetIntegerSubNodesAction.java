/*
 * Lists the integer sub-nodes under a storage folder and returns them as a JSON array; the folder
 * name and order flag are validated before storage is queried, and a conversion failure becomes an
 * execute failure instead of a result.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.ConvertUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;
import com.galdarix.uhome.uplus.storage.UpOrderedType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGetIntegerSubNodesAction extends UpStoragePluginAction {

    /** 获取目录下的子键的插件的事件名 */
    public static final String ACTION = "getIntegerSubNodesForStorage";
    
    public UpGetIntegerSubNodesAction (PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);

        String folderName = params.optString("storageName","");
        // The order flag is read as text, so a JSON number 1 arrives as "1"; when the flag is
        // absent it becomes "0".
        String orderType = params.optString("orderedType","0");
        UpStoragePluginLogger.logger().debug("UpGetIntegerSubNodesAction , name = "+folderName + " order = "+orderType);
        // A missing folder name, or a flag that isOrderTypeInRange rejects, ends with a parameter
        // failure before storage is touched.
        if (TextUtils.isEmpty(folderName) || !this.isOrderTypeInRange(orderType)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        UpOrderedType orderedType;
        // Only "0" maps to ascending; every other flag that passed the range check maps to
        // descending.
        if (TextUtils.equals(orderType,"0")) {

            orderedType = UpOrderedType.ASC;
        }else {
            orderedType = UpOrderedType.DESC;
        }

        try {
            this.onResult(this.createSuccessResult(ConvertUtil.convertListToJsonArray(UpPluginStorageManager.getInstance().getStorage().getIntSubNodes(folderName,orderedType))));
        } catch (JSONException e) {
            UpStoragePluginLogger.logger().error("UpGetIntegerSubNodesAction decode json error "+e.toString());
            this.invokeExecuteFailureResult(params);
        }
    }
}
