/*
 * Starts a QC bind for a device from a plugin call and relays the bind's progress to the caller.
 * execute reads an optional deviceId and requires a non-empty event name. It answers the call with
 * success at once, then passes itself as the QCBindCallback to the provider's startQCBind. Most
 * callbacks build a JSONObject with a bindEvent code plus details and publish it through doChange.
 * onFailure is the only callback that reports through invokeFailureResult, and isListener
 * returning true marks the action as one that receives these later events.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始QC绑定
 *
 * @package: com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action
 */
public class StartQCBindForBind extends UpBindConfigPluginAction implements QCBindCallback {

    public static final String NAME = "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.StartQCBindForBind";

    public static final String ACTION_NAME = "startQCBindForBind";

    private static final String DEVICE_ID = "deviceId";
    /**
     * Fixed event name under which every change event is published except onBindFailure's, which
     * uses getEventName().
     */
    private static final String EVENT_NAME = "QCBindNewEventListener";

    public StartQCBindForBind(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject args, Activity ctx) {
        super.execute(action, args, ctx);
        Log.logger().debug("StartQCBindForBind execute param is {}", args);

        // Stays null when deviceId is absent or JSON null; any exception from getString is
        // swallowed, so the bind then starts with a null device id.
        String deviceId = null;
        try {
            if (args.has(DEVICE_ID) && !args.isNull(DEVICE_ID)) {
                deviceId = args.getString(DEVICE_ID);
            }
        } catch (Exception ignored) {
        }

        String eventName = parseAndSetEventName(args);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // A missing or empty event name rejects the call with 900003 before any bind work begins.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误");
            return;
        }

        // The call is answered with a null success payload before startQCBind runs, so later
        // progress reaches the caller mainly as change events; the trailing true is handed to the
        // provider unchanged.
        invokeSuccessResult(null);
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().startQCBind(deviceId, ctx, this, true);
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
        JSONObject object = new JSONObject();
        // A null success still publishes an event, with empty strings for both ids; the uplusId is
        // sent under the typeId key.
        String deviceId = success != null ? success.getDeviceId() : "";
        String uplusId = success != null ? success.getUplusId() : "";
        Log.logger().debug("StartQCBindForBind onSuccess :: deviceId = {}, uplusId = {}",
                deviceId, uplusId);
        try {
            object.put("bindEvent", "510001");
            object.put(DEVICE_ID, deviceId);
            object.put("typeId", uplusId);
            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure failure) {
        // failure is dereferenced without a check, so it must be non-null; its code and message
        // become the call's failure result rather than a change event.
        Log.logger().debug("StartQCBindForBind onFailure :: retCode = {}, retInfo = {}",
                failure.getRetCode(), failure.getRetInfo());
        invokeFailureResult(failure.getRetCode(), failure.getRetInfo());
    }

    /**
     * 绑定事件信息
     */
    @Override
    public void onEvent(String bindEvent) {
        Log.logger().debug("StartQCBindForBind onBindEvent :: bindEvent = {}", bindEvent);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", bindEvent);
            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得统一标识和设备型号信息
     */
    @Override
    public void onTypeIdAndModelEvent(String bindEvent, String typeId, String model) {
        Log.logger().debug("StartQCBindForBind onTypeIdAndModelEvent :: bindEvent = {}, typeId = {}, model = {}",
                bindEvent, typeId, model);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", bindEvent);
            object.put("typeId", typeId);
            object.put("model", model);

            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSsidEvent(String bindEvent, String ssid) {
        Log.logger().debug("StartQCBindForBind onSsidEvent :: bindEvent = {}, ssid = {}",
                bindEvent, ssid);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", bindEvent);
            object.put("ssid", ssid);

            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报设备是否在线信息
     */
    @Override
    public void onDeviceOfflineEvent(String bindEvent, String status) {
        Log.logger().debug("StartQCBindForBind onDeviceOfflineEvent :: bindEvent = {}, status = {}",
                bindEvent, status);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", bindEvent);
            object.put("status", status);

            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报绑定失败信息
     */
    @Override
    public void onBindFailure(BindFailure bindFailure) {
        Log.logger().debug("StartQCBindForBind onDeviceIdEvent :: bindFailure = {}", bindFailure);

        JSONObject object = new JSONObject();
        try {
            object.put("bindEvent", "510002");
            // With a null failure the event falls back to code 900000 and a generic failure
            // message.
            String retCode = bindFailure != null ? bindFailure.getRetCode() : "900000";
            String retInfo = bindFailure != null ? bindFailure.getRetInfo() : "操作失败";
            object.put("retCode", retCode);
            object.put("retInfo", retInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // doChange sits outside the try, so after a JSONException the fields added so far are
        // still published; this event goes out under getEventName() rather than
        // QCBindNewEventListener.
        doChange(createChangedData(getEventName(), object));
    }

    /**
     * 获取配置失败信息
     */
    @Override
    public void onConfigFailure(BindFailure failure) {
        Log.logger().debug("StartQCBindForBind onDeviceIdEvent :: bindFailure = {}", failure);

        JSONObject object = new JSONObject();
        try {
            // Config failures are published with bindEvent 530002, not the 510002 used by
            // onBindFailure, and use the same fallback code and message for a null failure.
            object.put("bindEvent", "530002");
            String retCode = failure != null ? failure.getRetCode() : "900000";
            String retInfo = failure != null ? failure.getRetInfo() : "操作失败";
            object.put("retCode", retCode);
            object.put("retInfo", retInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doChange(createChangedData(EVENT_NAME, object));
    }

    /**
     * 获得deviceId
     */
    @Override
    public void onDeviceIdEvent(String bindEvent, String deviceId) {
        Log.logger().debug("StartQCBindForBind onDeviceIdEvent :: bindEvent = {}, deviceId = {}", bindEvent, deviceId);

        JSONObject object = new JSONObject();
        try {
            // The incoming bindEvent is only logged; this event always carries 400001 together
            // with the reported device id.
            object.put("bindEvent", "400001");
            object.put(DEVICE_ID, deviceId);
            doChange(createChangedData(EVENT_NAME, object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
