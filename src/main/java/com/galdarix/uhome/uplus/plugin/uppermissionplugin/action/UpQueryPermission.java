/*
 * Handles the plugin permission query. The JSON permission list is converted to a
 * PermissionPluginRequest, and its permission set is queried through the manager's permission
 * provider. The callback turns the allowed and disallowed lists into an array of name/granted
 * objects and sends it as the success body. Empty or invalid input and provider errors go out
 * through invokeFailureResult. The result fields are instance state: execute resets them and the
 * asynchronous callback fills them in.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.model.PermissionPluginRequest;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.util.PermissionConvert;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpQueryPermission extends UpPermissionPluginAction {

    public static final String ACTION_NAME = "queryPermissionForPlugin";

    /**
     * Both fields are replaced at the start of each valid execute. resultList holds the plugin
     * names already written to resultArray and is used only to skip duplicates.
     */
    private JSONArray resultArray = null;
    private List<String> resultList = null;
    private PermissionConvert convert = PermissionConvert.getInstance();

    public UpQueryPermission(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        UpPermissionPluginLog.logger().debug("UpQueryPermission execute param is {}", params);
        JSONArray permissions = params.optJSONArray("permissions");
        // A missing key, a non-array value or an empty array all fall through to the
        // invalid-parameter failure at the end.
        if (permissions != null && permissions.length() > 0) {
            PermissionPluginRequest permissionPluginRequest = getPermissionPluginRequest(permissions);
            if (permissionPluginRequest == null) {
                invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
                return;
            }
            UpPermissionPluginLog.logger().debug("UpQueryPermission requestSet is {} size is {}", permissionPluginRequest.getPermissionSet(), permissionPluginRequest.getPermissionSet().size());
            // Fresh containers are created before the query starts, because the callback appends
            // to them rather than building its own.
            resultArray = new JSONArray();
            resultList = new ArrayList<>();
            UpPermissionPluginManager.getInstance().getPermissionProvider().queryPermission(activity, permissionPluginRequest.getPermissionSet(), new PermissionCallBack() {
                @Override
                public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                    try {
                        // If building throws a JSONException, the entries added so far are still
                        // sent as a success.
                        getQueryResultObject(allowed, disAllowed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invokeSuccessResult(resultArray);
                }

                @Override
                public void onError(PermissionError error) {
                    // The provider's integer error code goes through coverCode, so unless its
                    // decimal form has six characters it is reported as 000001.
                    invokeFailureResult(String.valueOf(error.getErrorCode()), error.getErrorInfo());
                }
            });
            return;
        }
        invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
    }

    /**
     * Allowed names are written before disallowed ones, so a plugin name that any allowed
     * permission converts to appears once, with granted true. For example, allowed [p1] and
     * disAllowed [p2] that both convert to the same name give a single entry with granted true.
     * Permissions whose converted name is null or empty are dropped.
     */
    private void getQueryResultObject(List<String> allowed, List<String> disAllowed) throws JSONException {
        for (int i = 0; i < allowed.size(); i++) {
            String name = convert.convertPluginPermissionName(allowed.get(i));
            if (!TextUtils.isEmpty(name) && !resultList.contains(name)) {
                resultList.add(name);
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("granted", true);
                resultArray.put(obj);
            }
        }
        for (int i = 0; i < disAllowed.size(); i++) {
            String name = convert.convertPluginPermissionName(disAllowed.get(i));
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
