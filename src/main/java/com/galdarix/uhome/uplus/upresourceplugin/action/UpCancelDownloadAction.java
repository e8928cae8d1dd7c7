/*
 * Handles cancelDownloadForResource. It reads a taskId from the arguments and rejects a blank one
 * as an illegal argument. Otherwise it asks the helper to cancel that download task and replies
 * with success.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpCancelDownloadAction extends UpResourcePluginAction {

    public static final String ACTION = "cancelDownloadForResource";


    public UpCancelDownloadAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }


    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpCancelDownloadAction execute arguments  = " + arguments);
        String taskId = JsonUtil.optString(arguments, "taskId");
        if (UpBaseHelper.isBlank(taskId)) {
            invokeIllegalArgument();
            return;
        }

        UpResourcePluginHelper.cancelDownloadTask(taskId);
        // Success with no data is sent as soon as the cancel call returns. Nothing here checks
        // whether a task with that id was actually found.
        this.onResult(this.createSuccessResult(null));
    }
}
