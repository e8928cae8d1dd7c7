/*
 * Sends updated router Wi-Fi details for a device to the bind provider and returns the provider's
 * outcome. execute converts the wiFiInfo argument with WifiUtil, reads an optional deviceId and
 * requires a non-empty event name. It then calls updateRouterInfo with itself as the BindCallback.
 * onSuccess returns the whole BindSuccess serialised through Gson, and onFailure returns the
 * provider's code and message. Intermediate bind events are published under the parsed event name.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新路由器信息
 *
 * @package: com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action
 */
public class UpdateRouterInfoAction extends UpBindConfigPluginAction implements BindCallback {

    public static final String ACTION_NAME = "UpdateRouterInfoForBindConfigPlugin";

    private static final String WIFI_INFO = "wiFiInfo";
    private static final String DEVICE_ID = "deviceId";

    public UpdateRouterInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject args, Activity ctx) {
        super.execute(action, args, ctx);
        Log.logger().debug("UpdateRouterInfoAction execute param is {}", args);

        // optJSONObject yields null when wiFiInfo is absent or not an object; conversion runs
        // before the event-name check, so it also happens for calls that are then rejected.
        WiFiInfo wiFiInfo = WifiUtil.convertWiFiInfo(args.optJSONObject(WIFI_INFO));

        String deviceId = null;
        // A missing or JSON-null deviceId, or a getString failure, leaves deviceId null and the
        // update still proceeds.
        try {
            if (args.has(DEVICE_ID) && !args.isNull(DEVICE_ID)) {
                deviceId = args.getString(DEVICE_ID);
            }
        } catch (Exception ignored) {
        }

        String eventName = parseAndSetEventName(args);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // A missing or empty event name rejects the call with 900003 and skips the router update.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误");
            return;
        }

        // No result is sent here; the call stays open until the provider calls onSuccess or
        // onFailure.
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().updateRouterInfo(wiFiInfo, deviceId, this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void onSuccess(BindSuccess success) {
        // success is dereferenced for logging, so a null success throws before any result is sent.
        Log.logger().debug("UpdateRouterInfoAction onSuccess :: deviceId = {}, uplusId = {}",
                success.getDeviceId(), success.getUplusId());

        try {
            Gson gson = new Gson();
            // Gson writes the fields of BindSuccess as a JSON string, which is parsed back into
            // the result object; if either step throws, the exception is printed and no result is
            // sent.
            JSONObject object = new JSONObject(gson.toJson(success));
            invokeSuccessResult(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure bindFailure) {
        Log.logger().debug("UpdateRouterInfoAction onFailure :: retCode = {}, retInfo = {}",
                bindFailure.getRetCode(), bindFailure.getRetInfo());
        invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
    }

    /**
     * 绑定事件信息
     */
    @Override
    public void onEvent(String bindEvent) {
        Log.logger().debug("UpdateRouterInfoAction onBindEvent :: bindEvent = {}", bindEvent);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", bindEvent);
            // Progress events go out under the event name parsed in execute, each carrying only
            // the bindEvent code.
            doChange(createChangedData(getEventName(), object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
