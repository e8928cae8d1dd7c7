/*
 * Handles the "uninstallForResource" call. It looks up the resource named by type, name and
 * version, and checks that it exists and is active. It then starts an uninstall task through the
 * resource manager. The immediate reply from startTask carries the task id. The final outcome
 * arrives later through getResourceCallback as a changed event.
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

/**
 * 删除资源
 */
public class UpUninstallResAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public final static String ACTION = "uninstallForResource";

    public UpUninstallResAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpUninstallResAction execute arguments  = " + arguments);

        final String resType = JsonUtil.optString(arguments, "type");
        final String resId = JsonUtil.optString(arguments, "name");
        final String resVersion = JsonUtil.optString(arguments, "version");

        // Either check failing gives 250002: the helper's check of the three strings together, or
        // its check of the type.
        if (UpResourcePluginHelper.isInvalidParameters(resId, resType, resVersion) || UpResourcePluginHelper.isInvalidCommonType(resType)) {
            invokeIllegalArgument();
            return;
        }

        UpResourceType resourceType = UpResourceType.fromText(resType);
        UpResourceManager resourceManager = UpPluginResourceManager.getInstance().getResourceManager();
        // The lookup needs type, name and version together.
        UpResourceInfo resourceInfo = resourceManager.getResourceInfo(resourceType, resId, resVersion);

        // A missing resource gives 250006 before any task starts.
        if (resourceInfo == null) {
            onResult(createFailureResult("250006", "资源不存在"));
            return;
        }

        // A resource that exists but is not active gives 250005, and nothing is uninstalled.
        if (!resourceInfo.isActive()) {
            onResult(createFailureResult("250005", "资源未安装"));
            return;
        }

        TaskResult taskResult = new TaskResult();
        // The same taskResult is shared by the callback and startTask, so the callback can later
        // find the id that startTask stores in it.
        String taskId = resourceManager.uninstall(resourceInfo, getResourceCallback(taskResult));
        // If the returned id is blank, startTask sends nothing, and only the callback's later
        // event can report the outcome.
        startTask(taskId, taskResult);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
