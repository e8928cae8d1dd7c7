/*
 * Wraps the two-argument execute that each uSDK action implements. The platform's execute runs the
 * base handling, then calls it and catches the plugin's own IllegalArgumentException and
 * ApiException, turning them into failure results. Subclasses answer through result, onChangedData
 * and invokeExecuteFailureResult; result and onChangedData pass data through toJson, so plain
 * objects are sent as JSON objects built from their fields by Gson. Other exceptions are not
 * caught here.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import android.app.Activity;

import com.galdarix.uhome.uplog.core.UpLoggerManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Base of the uSDK device actions: execute(action, arguments) does the work; its argument and
 * device errors are answered as failures (900003, the PluginError's code), results and pushes carry
 * their data as JSON.
 */
public abstract class BasePluginAction extends UpPluginAction {
    /**
     * Shared by every subclass and created once when the class loads.
     */
    protected static final Logger log = UpLoggerManager.getInstance().createLogger("UsdkPlugin");
    private static final Gson GSON = new Gson();

    public BasePluginAction(PluginPlatform pluginPlatform) {
        setPluginPlatform(pluginPlatform);
    }

    public abstract void execute(String action, JSONObject args);

    @Override
    public void execute(String pluginUnid, JSONObject arguments, Activity activity) {
        super.execute(pluginUnid, arguments, activity);
        // The caught IllegalArgumentException is the package's own, since the import shadows
        // java.lang's; a java.lang one passes through.
        try {
            execute(pluginUnid, arguments);
        } catch (IllegalArgumentException e) {
            log.warn("{} illegal arguments {}", getAction(), arguments);
            onResult(createFailureResult("900003", "非法参数错误"));
        } catch (ApiException e) {
            log.warn("{} failed: {}", getAction(), e.getMessage());
            // Example: DEVICE_NOT_FOUND answers code 900005 with its info text.
            onResult(createFailureResult(e.getError().getCode(), e.getError().getInfo()));
        }
    }

    protected void result() {
        onResult(createSuccessResult(null));
    }

    protected void result(Object data) {
        onResult(createSuccessResult(toJson(data)));
    }

    protected void onChangedData(Object data) {
        Object json = toJson(data);
        // Only a JSON object is sent as change data; a string, number or boolean becomes null.
        onChanged(createChangedData(getEventName(), json instanceof JSONObject ? (JSONObject) json : null));
    }

    protected void invokeExecuteFailureResult(String info) {
        onResult(createFailureResult("900000", info));
    }

    /**
     * The uSDK's error code and description, as a 900000 failure.
     */
    protected void invokeExecuteFailureResult(uSDKError error) {
        JSONObject data = new JSONObject();
        try {
            // A null error still answers, with usdkCode 0 and an empty usdkInfo.
            data.put("usdkCode", error == null ? 0 : error.getCode());
            data.put("usdkInfo", error == null ? "" : error.getDescription());
        } catch (Exception e) {
            log.warn("usdk error", e);
        }
        // Unlike the string form, this carries the uSDK details in its data and uses a fixed info
        // text.
        onResult(ResultUtil.createJsonResult("900000", "操作失败", data));
    }

    /**
     * Objects become JSON objects by their fields; strings, numbers and booleans stay as they are.
     */
    private static Object toJson(Object data) {
        if (data == null || data instanceof JSONObject || data instanceof String
                || data instanceof Number || data instanceof Boolean) {
            return data;
        }
        try {
            // Gson writes the fields as JSON text that JSONObject reads back; if that text is not
            // an object, the value's toString is sent instead.
            return new JSONObject(GSON.toJson(data));
        } catch (Exception e) {
            return String.valueOf(data);
        }
    }
}
