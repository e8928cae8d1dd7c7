/*
 * Handles the "resumeDownloadForResource" call. It requires a non-blank "taskId", passes it to the
 * helper to resume that download, and replies with success straight away. Only a blank id is
 * reported as an illegal argument.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

/**
 * 恢复下载
 */
public class UpResumeDownloadAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public final static String ACTION = "resumeDownloadForResource";

    public UpResumeDownloadAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpResumeDownloadAction execute arguments  = " + arguments);
        final String cacheId = JsonUtil.optString(arguments, "taskId");

        // The id comes from the "taskId" argument.
        if (UpBaseHelper.isBlank(cacheId)) {
            invokeIllegalArgument();
            return;
        }

        UpResourcePluginHelper.resumeDownloadTask(cacheId);
        // Success is reported as soon as the helper call returns, with no extra data, and without
        // waiting for the download itself.
        onResult(createSuccessResult(null));
    }
}
