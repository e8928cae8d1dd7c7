/*
 * Handles getEntireListForResource. It rejects a type that the helper considers an invalid common
 * type. Otherwise it wraps the parsed UpResourceType in a type filter and replies directly with
 * the manager's entire resource list filtered by that type.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.ResTypeFilter;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpGetEntireListAction extends UpResourcePluginAction {

    public static final String ACTION = "getEntireListForResource";

    public UpGetEntireListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpGetEntireListAction execute arguments  = " + arguments);
        String type = JsonUtil.optString(arguments, "type");
        // No separate empty check is made here, unlike the single-resource lookups. An empty or
        // missing type is accepted or rejected only by isInvalidCommonType.
        if (UpResourcePluginHelper.isInvalidCommonType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        // fromText runs only after validation, so it always receives a type string the helper
        // accepted.
        ResTypeFilter.TypeFilter filter = new ResTypeFilter.TypeFilter(UpResourceType.fromText(type));
        // The list is fetched on the calling thread and handed straight to
        // invokeResInfoListSuccess. This action therefore replies with data rather than a bare
        // acknowledgement, and no callback or listener is involved.
        this.invokeResInfoListSuccess(
                UpPluginResourceManager.getInstance()
                        .getResourceManager()
                        .getEntireList(filter));
    }

}
