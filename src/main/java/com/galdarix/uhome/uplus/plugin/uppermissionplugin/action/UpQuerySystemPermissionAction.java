/*
 * Queries system permissions by their raw names. The JSON permission strings are copied into a
 * list and passed to the provider's querySystemPermission. The callback reports each allowed and
 * disallowed name with its granted flag as the success body. Unlike the plugin query, names are
 * not converted or de-duplicated. Empty or missing input and provider errors are answered through
 * invokeFailureResult.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 系统权限查询接口
 **/
public class UpQuerySystemPermissionAction extends UpPermissionPluginAction {

    public static final String ACTION_NAME = "querySystemPermissionForPlugin";

    public UpQuerySystemPermissionAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        UpPermissionPluginLog.logger().debug("UpQuerySystemPermissionAction execute param is {}", params);
        JSONArray permissions = params.optJSONArray("permissions");
        if (permissions != null && permissions.length() > 0) {
            List<String> permissionList = new ArrayList<>();
            // Entries that getString rejects are printed and skipped, so the list can be shorter
            // than the JSON array, and can even be empty when it reaches the provider.
            for (int i = 0; i < permissions.length(); i++) {
                try {
                    String permissionName = permissions.getString(i);
                    permissionList.add(permissionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            UpPermissionPluginManager.getInstance().getPermissionProvider().querySystemPermission(activity, permissionList, new PermissionCallBack() {
                @Override
                public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                    // Stays null if building the array throws, and the success result is then sent
                    // with a null body.
                    JSONArray resultArray = null;
                    try {
                        resultArray = getQueryResultObject(allowed, disAllowed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invokeSuccessResult(resultArray);
                }

                @Override
                public void onError(PermissionError error) {
                    // The integer error code passes through coverCode, so any code whose decimal
                    // form is not six characters long becomes 000001.
                    invokeFailureResult(String.valueOf(error.getErrorCode()), error.getErrorInfo());
                }
            });
            return;
        }
        invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
    }

    /**
     * Builds a fresh array on each call, with allowed names first and then disallowed ones, each
     * group in the provider's order. A name present in both lists yields two entries, one true and
     * one false.
     */
    private JSONArray getQueryResultObject(List<String> allowed, List<String> disAllowed) throws JSONException {
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < allowed.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("name", allowed.get(i));
            obj.put("granted", true);
            resultArray.put(obj);
        }
        for (int i = 0; i < disAllowed.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("name", disAllowed.get(i));
            obj.put("granted", false);
            resultArray.put(obj);
        }
        return resultArray;
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
