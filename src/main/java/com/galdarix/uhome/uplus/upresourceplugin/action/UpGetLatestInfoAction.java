/*
 * Answers a page's request for the newest info of one resource. It reads name and type from the
 * arguments and rejects a blank name or an invalid type as an illegal argument. Otherwise it
 * returns whatever the shared resource manager's getLatestInfo gives for that type and name.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpGetLatestInfoAction extends UpResourcePluginAction {

    public static final String ACTION = "getLatestInfoForResource";


    public UpGetLatestInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        String name = JsonUtil.optString(arguments, "name");
        String type = JsonUtil.optString(arguments, "type");

        // The early return leaves the resource manager untouched on bad input, so
        // UpResourceType.fromText only ever sees a type that passed this check.
        if (UpResourcePluginHelper.isInvalidCommonType(type) || UpBaseHelper.isBlank(name)) {
            this.invokeIllegalArgument();
            return;
        }

        this.invokeResInfoSuccess(
                UpPluginResourceManager.getInstance()
                        .getResourceManager()
                        .getLatestInfo(UpResourceType.fromText(type), name));
    }
}
