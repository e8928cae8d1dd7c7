/*
 * Handles getLatestListForResource. It validates the type the same way as the entire-list action,
 * then builds a type filter from it. It replies synchronously with the manager's latest list
 * filtered by that type.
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

public class UpGetLatestListAction extends UpResourcePluginAction {

    public static final String ACTION = "getLatestListForResource";

    /**
     * This field is overwritten on every execute, and only execute reads it.
     */
    private String type;

    public UpGetLatestListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity context) {

        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpGetLatestListAction execute arguments  = " + arguments);
        this.type = JsonUtil.optString(arguments, "type");
        // The only validation is isInvalidCommonType, so an empty type passes or fails according
        // to that helper alone.
        if (UpResourcePluginHelper.isInvalidCommonType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        ResTypeFilter.TypeFilter filter = new ResTypeFilter.TypeFilter(UpResourceType.fromText(type));
        // The list comes from getLatestList rather than getEntireList, and it is returned directly
        // in the reply.
        this.invokeResInfoListSuccess(
                UpPluginResourceManager.getInstance()
                        .getResourceManager()
                        .getLatestList(filter));
    }

}
