/*
 * Binds a device over BLE from a JSON request and relays progress and the result to the plugin
 * caller. execute converts the discoverDevInfo object into a DiscoverDevInfo with the
 * discover-plugin adapter, reads the timeout, and requires an event name before calling the
 * provider with this object as the BindCallback. While the bind runs, each bind event string is
 * pushed to the caller as a change event under the event name saved in execute. The final outcome
 * comes as a success result, the Gson-serialized BindSuccess, or as a failure carrying the
 * provider's code and message. Log lines use the tag BindDeviceByBlePureAction, not the class
 * name.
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
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter.JsonObjectToDiscoverDevInfoAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceWithBleAction extends UpBindConfigPluginAction implements BindCallback {
    public static final String ACTION_NAME = "BindDeviceWithBleForBindConfigPlugin";

    private static final String DISCOVER_DEV_INFO = "discoverDevInfo";
    private static final String TIMEOUT_INTERVAL = "timeoutInterval";

    public BindDeviceWithBleAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonParams, Activity activity) {
        super.execute(action,jsonParams,activity);
        Log.logger().debug("BindDeviceByBlePureAction execute param is {}", jsonParams);
        // optJSONObject returns null when the key is missing or is not a JSON object, and that
        // null is handed to the adapter.
        final JSONObject oDiscoverDevInfo = jsonParams.optJSONObject(DISCOVER_DEV_INFO);
        final DiscoverDevInfo discoverDevInfo = JsonObjectToDiscoverDevInfoAdapter.execute(oDiscoverDevInfo);
        // The timeout defaults to 0 when it is absent or not numeric.
        final int timeoutInterval = jsonParams.optInt(TIMEOUT_INTERVAL);
        String eventName = parseAndSetEventName(jsonParams);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // Without an event name, the progress events sent from onEvent would have no name to go
        // under, so the request fails with 900003 before any bind starts.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误");
            return;
        }
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindDeviceWithBle(discoverDevInfo,timeoutInterval,this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void onSuccess(BindSuccess bindSuccess) {
        Log.logger().debug("BindDeviceByBlePureAction onSuccess :: deviceId = {}, uplusId = {}", bindSuccess.getDeviceId(), bindSuccess.getUplusId());
        try {
            // If serializing or reparsing the BindSuccess throws, the stack trace is printed and
            // no result reaches the caller.
            invokeSuccessResult(new JSONObject(new Gson().toJson(bindSuccess)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure bindFailure) {
        Log.logger().debug("BindDeviceByBlePureAction onFailure :: retCode = {}, retInfo = {}", bindFailure.getRetCode(), bindFailure.getRetInfo());
        // The failure code and message are passed straight through from the provider.
        invokeFailureResult(bindFailure.getRetCode(),bindFailure.getRetInfo());
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void onEvent(String bindEvent) {
        Log.logger().debug("BindDeviceByBlePureAction onBindEvent :: bindEvent = {}", bindEvent);
        JSONObject object = new JSONObject();
        try {
            // A null bindEvent removes the key, so the caller would receive an empty object.
            object.put("bindEvent",bindEvent);
            // Progress goes out as a change event rather than a result, so further events and the
            // final result can still follow.
            doChange(createChangedData(getEventName(), object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
