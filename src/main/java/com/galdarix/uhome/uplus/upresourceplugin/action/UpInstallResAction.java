/*
 * Handles installForResource. It validates name, type and version, looks up the resource info for
 * that exact type, name and version, and starts an install through the manager. Two cases fail
 * with fixed codes instead: 250006 when no info is found, and 250004 when the info is already
 * active. The manager's returned task id and the TaskResult go to startTask. Install outcome and
 * events go through the base-class callback and listener.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.model.TaskResult;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpInstallResAction extends UpResourcePluginAction {

    public static final String ACTION = "installForResource";

    public UpInstallResAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpInstallResAction execute arguments  = " + arguments);
        String type = JsonUtil.optString(arguments, "type");
        String name = JsonUtil.optString(arguments, "name");
        String version = JsonUtil.optString(arguments, "version");
        // Both checks must pass. isInvalidParameters looks at the three strings together, and then
        // the type must also be a valid common type.
        if (UpResourcePluginHelper.isInvalidParameters(name, type, version) || UpResourcePluginHelper.isInvalidCommonType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        UpResourceType resType = UpResourceType.fromText(type);
        UpResourceManager manager = UpPluginResourceManager.getInstance().getResourceManager();
        // Version is part of the lookup, so each version of a named resource has to be requested
        // separately.
        UpResourceInfo res = manager.getResourceInfo(resType, name, version);
        if (null == res) {
            this.onResult(this.createFailureResult("250006", "资源不存在"));
            return;
        }

        // An active info is refused with 250004 instead of being installed again, so a repeated
        // request for the same version fails at this point.
        if (res.isActive()) {
            this.onResult(this.createFailureResult("250004", "资源已安装"));
            return;
        }

        TaskResult task = new TaskResult();
        // Unlike the progress variant, the task id and task go to startTask together. The callback
        // here comes from getResourceCallback rather than installResourceCallback.
        startTask(manager.install(res, getResourceCallback(task), createListener()), task);
    }

}
