/*
 * Keeps the older request behaviour. After converting the JSON list to a PermissionPluginRequest,
 * it first queries the permission set and answers from that query. It then separately asks the
 * provider to request the same set with the immediate flag. The answer sent back comes only from
 * the query callback, as an array of name/granted objects with converted, de-duplicated names. The
 * request callback reports neither a result nor an error. Shared instance fields carry the result
 * from execute to the query callback.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.model.PermissionPluginRequest;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.util.ContainerConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpRequestPermissionOld extends UpPermissionPluginAction {
    public static final String ACTION_NAME = "requestPermissionOldForPlugin";

    /**
     * Reset on each valid execute before the query starts. The query callback appends to
     * resultArray and uses resultList to skip names it has already written.
     */
    private JSONArray resultArray = null;
    private List<String> resultList = null;

    public UpRequestPermissionOld(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        UpPermissionPluginLog.logger().debug("UpRequestPermission execute param is {}", params);
        JSONArray permissions = params.optJSONArray("permissions");
        if (permissions != null && permissions.length() > 0) {
            PermissionPluginRequest permissionPluginRequest = getPermissionPluginRequest(permissions);
            if (permissionPluginRequest == null) {
                invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
                return;
            }
            // 先查询权限并返回查询结果
            resultArray = new JSONArray();
            resultList = new ArrayList<>();
            UpPermissionPluginManager.getInstance().getPermissionProvider().queryPermission(activity, permissionPluginRequest.getPermissionSet(), new PermissionCallBack() {
                @Override
                public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                    try {
                        getQueryResultObject(allowed, disAllowed);
                    } catch (JSONException e) {
                        // On a JSONException the entries built so far are still sent as a success.
                        e.printStackTrace();
                    }
                    invokeSuccessResult(resultArray);
                }

                @Override
                public void onError(PermissionError error) {
                    // A query error is the only failure this action reports; the provider's
                    // integer code goes through coverCode on the way out.
                    invokeFailureResult(String.valueOf(error.getErrorCode()), error.getErrorInfo());
                }
            });
            // 申请系统弹框
            UpPermissionPluginLog.logger().debug("UpRequestPermission requestSet is {} size is {} isNeedRequestNow={}",
                    permissionPluginRequest.getPermissionSet(),
                    permissionPluginRequest.getPermissionSet().size(),
                    params.optBoolean("immediate", false));
            // Sent whether or not the query has already answered, with immediate defaulting to
            // false when absent. Its onResult is empty and its onError only logs, so nothing from
            // this request reaches the caller.
            UpPermissionPluginManager.getInstance().getPermissionProvider().requestPermission(activity, permissionPluginRequest.getPermissionSet(),
                    params.optBoolean("immediate", false), new PermissionCallBack() {
                        @Override
                        public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                            //　回调已经在上面处理过 这里不用管
                        }

                        @Override
                        public void onError(PermissionError error) {
                            //  这里没有实际作用，异常的情况已经在鉴权的时候处理过
                            UpPermissionPluginLog.logger().debug("UpRequestPermission onError {}", error);
                        }
                    });
            return;
        }
        invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
    }

    /**
     * Follows the same rules as the plugin query. Allowed names come first, so an allowed name
     * wins over a denied one; empty converted names are dropped; and each name appears once. Names
     * are converted with ContainerConvertUtil, not with the PermissionConvert instance the other
     * actions use.
     */
    private void getQueryResultObject(List<String> allowed, List<String> disAllowed) throws JSONException {
        for (int i = 0; i < allowed.size(); i++) {
            String name = ContainerConvertUtil.convertPluginPermissionName(allowed.get(i));
            if (!TextUtils.isEmpty(name) && !resultList.contains(name)) {
                resultList.add(name);
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("granted", true);
                resultArray.put(obj);
            }
        }
        for (int i = 0; i < disAllowed.size(); i++) {
            String name = ContainerConvertUtil.convertPluginPermissionName(disAllowed.get(i));
            if (!TextUtils.isEmpty(name) && !resultList.contains(name)) {
                resultList.add(name);
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("granted", false);
                resultArray.put(obj);
            }
        }
    }


    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
