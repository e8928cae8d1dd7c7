/*
 * Shared base for the resource plugin actions. Its constructor starts the shared resource manager
 * and attaches the platform, and it builds every JSON reply in one shape: retCode "000000" on
 * success, a caller-chosen code on failure. Subclasses reply once through onResult, either
 * directly or through the list and single-item helpers. Long tasks follow a two-step pattern:
 * startTask replies at once with the task id, then a callback from getResourceCallback reports the
 * outcome as a changed event, or one from installResourceCallback reports it through onResult.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.model.TaskResult;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class UpResourcePluginAction<Arguments, ContainerContext> extends UpPluginAction {

    /**
     * init is called each time any action is constructed, so the manager is initialised before any
     * execute can reach getResourceManager.
     */
    public UpResourcePluginAction(PluginPlatform platform) {
        //初始化插件资源管理
        UpPluginResourceManager.getInstance().init();
        setPluginPlatform(platform);
    }

    /**
     * Subclasses compare deviceNetType with this value; a match waives the typeId requirement.
     */
    public static final String NON_NET_DEVICE = "nonNetDevice";

    /**
     * 成功结果.
     * 注意: <p>retCode(结果码)和retInfo(结果描述)的结构固定</p>
     * <p>extraData结构可变,但通常包含多个关联键值对象</p>
     */
    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData extraData) {
        return ResultUtil.createJsonResult("000000", "操作成功", extraData);
    }

    /**
     * 失败结果.
     * 注意: <p>retCode(结果码)和retInfo(结果描述)的结构固定</p>
     */
    @Override
    protected JSONObject createFailureResult(String retCode, String retInfo) {
        // Failure replies never carry extra data.
        return ResultUtil.createJsonResult(retCode, retInfo, null);
    }

    /**
     * 失败非法参数
     */
    protected void invokeIllegalArgument() {
        // Every argument check in the subclasses reports 250002 through this method.
        onResult(createFailureResult("250002", "非法参数错误"));
    }

    /**
     * 资源列表返回
     */
    protected <ExtraData> void invokeResResultList(UpResourceResult<ExtraData> result, String retCode, String retInfo) {
        // A successful result's extra data is treated as a List<UpResourceInfo>, which fits the
        // list callbacks that call this. A null or unsuccessful result uses the caller's code and
        // message.
        if (result != null && result.isSuccessful()) {
            invokeResInfoListSuccess((List<UpResourceInfo>) result.getExtraData());
        } else {
            onResult(createFailureResult(retCode, retInfo));
        }
    }

    /**
     * 单个资源返回结果
     */
    protected void invokeResInfoSuccess(UpResourceInfo resourceInfo) {
        UpPluginResourceLog.logger().info("invokeResInfoSuccess resourceInfo = {}", resourceInfo);
        JSONObject result;
        try {
            // If conversion throws, the reply becomes 250000 instead, so the caller still gets
            // exactly one reply.
            result = createSuccessResult(UpResourcePluginHelper.convertResInfoToJson(resourceInfo));
        } catch (Exception e) {
            UpPluginResourceLog.logger().error("invokeResInfoSuccess exception:", e);
            result = createFailureResult("250000", "未知错误");
        }
        onResult(result);
    }

    /**
     * 资源列表返回成功
     */
    protected void invokeResInfoListSuccess(List<UpResourceInfo> resourceInfoList) {
        UpPluginResourceLog.logger().info("invokeResInfoListSuccess resourceInfoList = {}", resourceInfoList);
        JSONObject result;
        try {
            // Same fallback as the single-item case: a conversion exception becomes a 250000
            // reply.
            result = createSuccessResult(UpResourcePluginHelper.convertResListToJson(resourceInfoList));
        } catch (Exception e) {
            UpPluginResourceLog.logger().error("invokeResInfoListSuccess exception:", e);
            result = createFailureResult("250000", "未知错误");
        }
        onResult(result);
    }

    /**
     * 获取资源的回调
     */
    protected UpResourceCallback getResourceCallback(TaskResult taskResult) {
        return new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
                // Each prompt action is stored under its own task id in the helper's map.
                UpResourcePluginHelper.putTaskIdPromptMap(action.getTaskId(), action);
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                UpPluginResourceLog.logger().info("getResourceCallback, result:{}", result);
                // The task id is read from taskResult only now, when the result arrives, so it is
                // whatever startTask stored into that same object.
                UpResourcePluginHelper.removeTaskId(taskResult.getTaskId());

                JSONObject test = null;
                // Outcomes are mapped in order: success gives the converted info; extraInfo
                // "100001" gives 250013; anything else, including a null result, gives 250003.
                if (null != result && result.isSuccessful()) {
                    try {
                        test = createSuccessResult(UpResourcePluginHelper.convertResInfoToJson(result.getExtraData()));
                    } catch (Exception e) {
                        UpPluginResourceLog.logger().error("getResourceCallback onResult error:", e);
                        test = createFailureResult("250000", "未知错误");
                    }
                } else if (null != result && "100001".equals(result.getExtraInfo())) {
                    test = createFailureResult("250013", "未查找到资源包");
                } else {
                    test = createFailureResult("250003", "操作失败");
                }

                UpPluginResourceLog.logger().info("getResourceCallback result: {} ", test);

                try {
                    // The outcome is sent as a changed event under getEventName, because startTask
                    // has already used the direct reply for the task id. Exceptions here are only
                    // logged.
                    onChanged(createChangedData(getEventName(), test));
                } catch (Exception e) {
                    UpPluginResourceLog.logger().error("getResourceCallback onChanged exception error:", e);
                }
            }
        };
    }

    /**
     * 安装资源的回调
     */
    protected UpResourceCallback installResourceCallback(TaskResult taskResult) {
        return new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
                UpResourcePluginHelper.putTaskIdPromptMap(action.getTaskId(), action);
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                UpPluginResourceLog.logger().info("installResourceCallback, result:{}", result);
                UpResourcePluginHelper.removeTaskId(taskResult.getTaskId());

                JSONObject test = null;
                if (null != result && result.isSuccessful()) {
                    try {
                        test = createSuccessResult(UpResourcePluginHelper.convertResInfoToJson(result.getExtraData()));
                    } catch (Exception e) {
                        UpPluginResourceLog.logger().error("installResourceCallback install onResult error:", e);
                        test = createFailureResult("250000", "未知错误");
                    }
                } else if (null != result && "100001".equals(result.getExtraInfo())) {
                    test = createFailureResult("250013", "未查找到资源包");
                } else {
                    test = createFailureResult("250003", "操作失败");
                }
                UpPluginResourceLog.logger().info("installResourceCallback result:" + test);
                try {
                    // The qualified this reaches the action's onResult rather than the callback's
                    // own method. The reply reuses test's retCode and retInfo and carries all of
                    // test as extra data; for example, a failure gives {retCode 250003, extra
                    // {retCode 250003, ...}}.
                    UpResourcePluginAction.this.onResult(ResultUtil.createJsonResult(test.getString("retCode"), test.getString("retInfo"), test));
                } catch (Exception e) {
                    UpPluginResourceLog.logger().error("installResourceCallback onChanged exception error:", e);
                }
            }
        };
    }

    /**
     * 创建监听器
     */
    protected UpResourceListener createListener() {
        return new UpResourceListener() {
            @Override
            public void onProgressChanged(UpResourceInfo resourceInfo, String textInfo, int progress) {
                // Progress is only logged; nothing is sent to the caller.
                UpPluginResourceLog.logger().info("UpResourceListener onProgressChanged:" + progress);
            }
        };
    }

    /**
     * 开始任务执行
     */
    protected void startTask(String taskId, TaskResult taskResult) {
        // A blank taskId produces no reply at all, and taskResult keeps no id.
        if (UpBaseHelper.isNotBlank(taskId)) {
            taskResult.setTaskId(taskId);
            JSONObject data;
            try {
                data = new JSONObject();
                data.put("taskId", taskId);
                // The reply puts the id under "taskId" in the extra data with code "000000".
                data = ResultUtil.createJsonResult("000000", "操作成功", data);
            } catch (Exception e) {
                UpPluginResourceLog.logger().error("startTask error:", e);
                data = createFailureResult("250000", "未知错误");
            }
            UpPluginResourceLog.logger().info("startTask taskId = {}", data);
            onResult(data);
        }
    }
}
