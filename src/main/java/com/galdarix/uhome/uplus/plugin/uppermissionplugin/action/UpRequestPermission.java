/*
 * Requests permissions for a plugin caller. The JSON list is converted to a
 * PermissionPluginRequest, and the provider's requestPermission is called with the permission set
 * and the immediate flag. Its callback answers in one of two shapes, chosen by the plugin
 * platform. Flutter callers get an object holding isAllowed and separate allowed and disallowed
 * name arrays, and every other platform gets an array of name/granted objects. Both shapes use
 * converted plugin names, with empty names and duplicates removed. Invalid input, a JSON failure
 * while building the result and provider errors all end in invokeFailureResult.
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

public class UpRequestPermission extends UpPermissionPluginAction {

    public static final String ACTION_NAME = "requestPermissionForPlugin";

    private PermissionConvert convert = PermissionConvert.getInstance();

    public UpRequestPermission(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        UpPermissionPluginLog.logger().debug("UpRequestPermission execute param is {}", params);
        JSONArray permissions = params.optJSONArray("permissions");
        // A missing key, a non-array value or an empty array skips the request and reaches the
        // invalid-parameter failure at the end.
        if (permissions != null && permissions.length() > 0) {
            PermissionPluginRequest permissionPluginRequest = getPermissionPluginRequest(permissions);
            if (permissionPluginRequest == null) {
                invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
                return;
            }
            // 申请系统弹框
            UpPermissionPluginLog.logger().debug("UpRequestPermission requestSet is {} size is {} isNeedRequestNow={}",
                    permissionPluginRequest.getPermissionSet(),
                    permissionPluginRequest.getPermissionSet().size(),
                    params.optBoolean("immediate", false));
            // immediate is read from params and defaults to false when absent. It is read twice,
            // once for the log and once for this call, and both reads give the same value.
            UpPermissionPluginManager.getInstance().getPermissionProvider().requestPermission(activity,
                    permissionPluginRequest.getPermissionSet(), params.optBoolean("immediate", false)
                    , new PermissionCallBack() {
                        @Override
                        public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                            UpPermissionPluginLog.logger().debug("UpRequestPermission onResult {}, allowed = {}, disAllowed = {}", isAllowed, allowed, disAllowed);
                            try {
                                // The shape depends only on the platform set in the constructor.
                                // Flutter gets the object form, and any other value, null
                                // included, gets the array form.
                                if (getPluginPlatform() == PluginPlatform.Flutter) {
                                    JSONObject result = getRequestPermissionResultFlutter(isAllowed, allowed, disAllowed);
                                    UpPermissionPluginLog.logger().debug("UpRequestPermission Flutter onResult result is {}", result);
                                    invokeSuccessResult(result);
                                } else {
                                    JSONArray array = getRequestPermissionResultH5(allowed, disAllowed);
                                    UpPermissionPluginLog.logger().debug("UpRequestPermission H5 onResult result is {}", array);
                                    invokeSuccessResult(array);
                                }
                            } catch (JSONException e) {
                                UpPermissionPluginLog.logger().error("UpRequestPermission onResult error", e);
                                // A JSONException while building either shape is answered as an
                                // invalid-parameter failure that carries the original params.
                                invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
                            }
                        }

                        @Override
                        public void onError(PermissionError error) {
                            UpPermissionPluginLog.logger().debug("UpRequestPermission onError {}", error);
                            // The provider's integer code passes through coverCode, so unless its
                            // decimal form has six characters the caller sees 000001 with the
                            // provider's message.
                            invokeFailureResult(String.valueOf(error.getErrorCode()), error.getErrorInfo());
                        }
                    });
            return;
        }
        invokeFailureResult("000001", "非法参数错误".concat(String.format("(%s)", params)));
    }

    /**
     * Disallowed names are collected first, and only when isAllowed is false. An allowed name
     * already in that list is left out, so a denial wins. Example: allowed [p1] and disAllowed
     * [p2] both convert to the same name n, and isAllowed is false; the result is allowed [] and
     * disallowed [n]. When isAllowed is true the disAllowed list is never read, so disallowed is
     * empty. Names are still passed through even when only some of the requested permissions
     * appear in either list.
     */
    private JSONObject getRequestPermissionResultFlutter(boolean isAllowed, List<String> allowed, List<String> disAllowed) throws JSONException {
        JSONObject result = new JSONObject();
        List<String> allowedSet = new ArrayList<>();
        List<String> disAllowedSet = new ArrayList<>();
        //只有在返回异步结果时 isAllowed为false时说明有拒绝的权限
        if (!isAllowed) {
            for (String permission : disAllowed) {
                String name = convert.convertPluginPermissionName(permission);
                if (!TextUtils.isEmpty(name)) {
                    if (!disAllowedSet.contains(name)) {
                        disAllowedSet.add(name);
                    }
                }
            }
        }

        // Each converted name is added once; the ArrayList contains checks keep order of first
        // appearance while removing repeats.
        for (String permission : allowed) {
            String name = convert.convertPluginPermissionName(permission);
            if (!TextUtils.isEmpty(name)) {
                if (!disAllowedSet.contains(name)) {
                    if (!allowedSet.contains(name)) {
                        allowedSet.add(name);
                    }
                }
            }
        }

        result.put("isAllowed", isAllowed);
        result.put("allowed", new JSONArray(allowedSet));
        result.put("disallowed", new JSONArray(disAllowedSet));
        return result;
    }

    /**
     * Uses the opposite precedence to the Flutter form: allowed names are written first. In the
     * same example of p1 allowed and p2 denied both converting to n, the array holds a single
     * entry for n with granted true. Empty converted names are skipped.
     */
    private JSONArray getRequestPermissionResultH5(List<String> allowed, List<String> disAllowed) throws JSONException {
        JSONArray resultArray = new JSONArray();
        List<String> processedList = new ArrayList<>();
        for (int i = 0; i < allowed.size(); i++) {
            String name = convert.convertPluginPermissionName(allowed.get(i));
            if (!TextUtils.isEmpty(name) && !processedList.contains(name)) {
                processedList.add(name);
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("granted", true);
                resultArray.put(obj);
            }
        }
        for (int i = 0; i < disAllowed.size(); i++) {
            String name = convert.convertPluginPermissionName(disAllowed.get(i));
            if (!TextUtils.isEmpty(name) && !processedList.contains(name)) {
                processedList.add(name);
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("granted", false);
                resultArray.put(obj);
            }
        }
        return resultArray;
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
