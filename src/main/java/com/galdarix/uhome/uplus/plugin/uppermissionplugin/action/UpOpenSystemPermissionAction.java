/*
 * The "openSystemPermissionForPlugin" action. It checks that a permission name was given, then
 * asks the shared permission provider to open that system switch. When the provider answers, it
 * replies with a JSON object holding the name and whether the switch is granted. A provider error
 * is passed back as a failure carrying the library's code and text.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uppermission.callback.SinglePermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 开启系统权限接口：打开名为 permission 的系统开关（如蓝牙、定位），回复其是否已开启
 **/
public class UpOpenSystemPermissionAction extends UpPermissionPluginAction {

    public static final String ACTION_NAME = "openSystemPermissionForPlugin";

    public UpOpenSystemPermissionAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        // The base action's execute runs first, before the parameters are checked.
        super.execute(action, params, activity);
        UpPermissionPluginLog.logger().debug("UpOpenSystemPermissionAction execute param is {}", params);
        // optString gives "" for a missing key. Missing and empty both fail with code "000001",
        // and the parameters are appended to the message, e.g. "非法参数错误({})".
        String permission = params.optString("permission");
        if (permission.isEmpty()) {
            invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
            return;
        }
        // The reply comes later, through the callback, not from this method.
        UpPermissionPluginManager.getInstance().getPermissionProvider().openSystemPermission(activity, permission, new SinglePermissionCallBack() {
            @Override
            public void onResult(boolean isAllowed) {
                JSONObject result = new JSONObject();
                // If a put fails, the error is logged and the object is still sent as a success,
                // possibly without "name" or "granted".
                try {
                    result.put("name", permission);
                    result.put("granted", isAllowed);
                } catch (JSONException e) {
                    UpPermissionPluginLog.logger().error("UpOpenSystemPermissionAction onResult error", e);
                }
                invokeSuccessResult(result);
            }

            @Override
            public void onError(PermissionError error) {
                // The library's numeric error code becomes the string retCode.
                invokeFailureResult(String.valueOf(error.getErrorCode()), error.getErrorInfo());
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
