/*
 * Static helpers for the resource plugin: checks on types and parameters, conversion of
 * UpResourceInfo objects into org.json objects and arrays, and a process-wide map from task id to
 * a pending prompt action. A task's prompt is stored with putTaskIdPromptMap while it waits for
 * the container. cancelDownloadTask and resumeDownloadTask each remove the prompt before using it,
 * so only one of them can answer a given stored action. When no prompt is stored, both fall back
 * to the plugin's resource manager.
 */
package com.galdarix.uhome.uplus.upresourceplugin.util;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源插件的参数检查、资源信息转 JSON，以及待用户确认（提示）的任务。
 */
public final class UpResourcePluginHelper {

    /**
     * Prompt actions waiting for the container's answer, by task id.
     */
    private static final Map<String, UpResourcePrompter.PromptAction> TASK_PROMPTS = new ConcurrentHashMap<>();

    private UpResourcePluginHelper() {
    }

    /**
     * @return 类型文本不是已知的资源类型时为 true（空文本为全部资源）。
     */
    public static boolean isInvalidCommonType(String type) {
        // fromText returning null is what marks the text as unknown.
        return UpResourceType.fromText(type) == null;
    }

    /**
     * @return 通用资源列表不支持的类型（无效类型或设备配置）时为 true。
     */
    public static boolean isInvalidNormalResType(String type) {
        // Device config is known to fromText but is excluded here, so the normal list accepts
        // every other known type.
        return isInvalidCommonType(type) || UpResourceType.fromText(type) == UpResourceType.DEVICE_CONFIG;
    }

    /**
     * @return 设备资源列表不支持的类型时为 true。
     */
    public static boolean isInvalidDeviceResType(String type) {
        return isInvalidCommonType(type);
    }

    /**
     * @return 任一参数为空时为 true。
     */
    public static boolean isInvalidParameters(String... params) {
        // Stops at the first blank value; with no arguments the loop does not run and the result
        // is false.
        for (String param : params) {
            if (UpBaseHelper.isBlank(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null info gives null rather than an empty object; org.json leaves out any key whose value
     * is put as null.
     */
    public static JSONObject convertResInfoToJson(UpResourceInfo info) throws JSONException {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("name", info.getName());
        json.put("type", info.getType());
        json.put("version", info.getVersion());
        json.put("link", info.getLink());
        json.put("hashStr", info.getHashStr());
        json.put("path", info.getPath());
        json.put("indexPath", info.getIndexPath());
        json.put("model", info.getModel());
        json.put("typeId", info.getTypeId());
        json.put("prodNo", info.getProdNo());
        json.put("typeCode", info.getTypeCode());
        json.put("active", info.isActive());
        json.put("preset", info.isPreset());
        json.put("serverLatest", info.isServerLatest());
        json.put("hideStatusBar", info.isHideStatusBar());
        return json;
    }

    public static JSONArray convertResListToJson(List<UpResourceInfo> infoList) throws JSONException {
        // A null or empty list gives an empty array, and null entries are skipped rather than
        // converted.
        JSONArray array = new JSONArray();
        if (infoList != null) {
            for (UpResourceInfo info : infoList) {
                if (info != null) {
                    array.put(convertResInfoToJson(info));
                }
            }
        }
        return array;
    }

    public static void putTaskIdPromptMap(String taskId, UpResourcePrompter.PromptAction action) {
        // Null ids or actions are ignored; a second action for the same id replaces the first.
        if (taskId != null && action != null) {
            TASK_PROMPTS.put(taskId, action);
        }
    }

    /**
     * Drops the stored prompt without calling cancel or resume on it.
     */
    public static void removeTaskId(String taskId) {
        if (taskId != null) {
            TASK_PROMPTS.remove(taskId);
        }
    }

    /**
     * 取消任务：等待确认的任务取消其提示，然后取消下载。
     */
    public static void cancelDownloadTask(String taskId) {
        // Removing the prompt before cancelling it means a later resume for the same id no longer
        // finds it.
        UpResourcePrompter.PromptAction action = TASK_PROMPTS.remove(taskId);
        if (action != null) {
            action.cancel();
        }
        // The manager is asked to cancel whether or not a prompt was pending; its boolean result
        // is only logged.
        boolean cancelled = UpPluginResourceManager.getInstance().getResourceManager().cancel(taskId);
        UpPluginResourceLog.logger().info("cancelDownloadTask taskId={}, cancelled={}", taskId, cancelled);
    }

    /**
     * 继续等待确认的任务。
     */
    public static void resumeDownloadTask(String taskId) {
        // A pending prompt is answered with resume; only when no prompt is stored does the manager
        // resume the task by id.
        UpResourcePrompter.PromptAction action = TASK_PROMPTS.remove(taskId);
        if (action != null) {
            action.resume();
        } else {
            UpPluginResourceManager.getInstance().getResourceManager().resume(taskId);
        }
    }
}
