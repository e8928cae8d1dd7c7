/*
 * Handles reportResourceLoadedForResource. It applies the same three-field and common-type
 * validation as the install actions. It then passes name, type and version to the manager's
 * reportResourceLoaded and replies with success and no data.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpReportResourceLoadedAction extends UpResourcePluginAction {

    public static final String ACTION = "reportResourceLoadedForResource";

    public UpReportResourceLoadedAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpReportResourceLoadedAction execute arguments  = " + arguments);
        String type = JsonUtil.optString(arguments, "type");
        String name = JsonUtil.optString(arguments, "name");
        String version = JsonUtil.optString(arguments, "version");

        // No info lookup comes before the report, so this action does not check that the named
        // version exists or is installed.
        if (UpResourcePluginHelper.isInvalidParameters(name, type, version) || UpResourcePluginHelper.isInvalidCommonType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        // The argument order differs from getResourceInfo: name comes first here, then type, then
        // version.
        UpPluginResourceManager.getInstance()
                .getResourceManager()
                .reportResourceLoaded(name, UpResourceType.fromText(type), version);
        // Success is sent as soon as the report call returns. The reply does not reflect anything
        // the manager did with the report.
        this.onResult(this.createSuccessResult(null));

    }
}
