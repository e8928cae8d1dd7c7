/*
 * Handles installWithProgressForResource. It performs the same validation, lookup, missing check
 * (250006) and active check (250004) as the plain install action. It then installs with a listener
 * that turns each progress callback into a changed event. That event carries a 250010 result whose
 * payload holds the progress number. The returned task id is stored on a TaskResult whose
 * completion callback comes from installResourceCallback, and startTask is not called. isListener
 * returns true, as it does for the other event-sending actions here.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.model.TaskResult;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import org.json.JSONObject;

public class UpInstallWithProgressResAction extends UpResourcePluginAction {

    public static final String ACTION = "installWithProgressForResource";

    public UpInstallWithProgressResAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }


    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);

        // Unlike the plain install action, the incoming arguments are not logged.
        String type = JsonUtil.optString(arguments, "type");
        String name = JsonUtil.optString(arguments, "name");
        String version = JsonUtil.optString(arguments, "version");
        if (UpResourcePluginHelper.isInvalidParameters(name, type, version) || UpResourcePluginHelper.isInvalidCommonType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        UpResourceType resType = UpResourceType.fromText(type);
        UpResourceManager manager = UpPluginResourceManager.getInstance().getResourceManager();
        UpResourceInfo res = manager.getResourceInfo(resType, name, version);
        if (null == res) {
            this.onResult(this.createFailureResult("250006", "资源不存在"));
            return;
        }

        if (res.isActive()) {
            this.onResult(this.createFailureResult("250004", "资源已安装"));
            return;
        }

        TaskResult task = new TaskResult();
        // install returns the task id, and only then is it stored on task. A callback that fires
        // before install returns finds no id on task yet.
        task.setTaskId(manager.install(res, installResourceCallback(task), createProgressListener()));
    }

    /**
     * Only onProgressChanged is overridden. The resource and task id it receives are ignored, and
     * just the integer progress is forwarded.
     */
    protected UpResourceListener createProgressListener() {
        return new UpResourceListener() {

            @Override
            public void onProgressChanged(UpResourceInfo res, String taskId, int process) {
                UpPluginResourceLog.logger().info("UpResourceListener onProgressChanged:" + process);
                refreshProcess(process);
            }
        };
    }

    protected void refreshProcess(int process) {
        // For example, process 40 builds the payload {"progress":40}, which ResultUtil wraps with
        // code 250010. If building the result throws, a 250000 failure result is sent instead, so
        // a changed event goes out either way.
        JSONObject ct = null;
        try {
            ct = new JSONObject();
            ct.put("progress", process);
            ct = ResultUtil.createJsonResult("250010", "下载进度", ct);
        } catch (Exception e) {
            UpPluginResourceLog.logger().error("refreshProcess error:", e);
            ct = this.createFailureResult("250000", "未知错误");
        }

        UpPluginResourceLog.logger().info("refreshProcess = {}", ct);
        // The event is sent under getEventName(), so listeners receive progress under this
        // action's event name rather than in the one-off result.
        this.onChanged(createChangedData(getEventName(), ct));
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
