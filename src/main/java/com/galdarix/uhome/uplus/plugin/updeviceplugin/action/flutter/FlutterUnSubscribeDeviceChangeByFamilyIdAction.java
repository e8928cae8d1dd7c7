/*
 * Stops family-scoped device-change updates for a Flutter caller. It checks that familyId and the
 * event name are present, then looks up the subscribe action registered for the same plugin
 * platform. It detaches that action only when its cached family equals the requested one. The
 * success result is null when nothing was released, or the array returned by detach.
 * convertJsonArray builds entries in the form {deviceId: true}.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.flutter;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.SubscribeDeviceChangeByFamilyIdAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UnSubscribeDeviceChangeByFamilyIdAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订阅设备
 */
public class FlutterUnSubscribeDeviceChangeByFamilyIdAction extends UnSubscribeDeviceChangeByFamilyIdAction {

    public FlutterUnSubscribeDeviceChangeByFamilyIdAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);
        String familyId = JsonUtil.optString(pParams, "familyId");
        String eventHandler = parseAndSetEventName(pParams);
        Log.logger().info("action = {} familyId = {} eventName = {}", getAction(), familyId, eventHandler);
        // A blank familyId or event name ends the call with an argument failure, and nothing is
        // detached.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(eventHandler)) {
            invokeArgumentFailureResult(pParams);
            return;
        }
        // Subscriptions are kept per plugin platform. When this platform has none, there is
        // nothing to release, so the call still reports success, with null data.
        SubscribeDeviceChangeByFamilyIdAction action = UpPluginDeviceManager.getInstance().getSubscribe(getPluginPlatform());
        if (action == null) {
            invokeSuccessResult(null);
            return;
        }

        // 缓存的家庭与传入的家庭一致时，释放之前订阅
        JSONArray jsonArray = null;
        // A null cached family means no family subscription is held, so the result stays null.
        String cacheFamilyId = action.getCacheFamilyId();
        if (null != cacheFamilyId && UpBaseHelper.equals(action.getCacheFamilyId(), familyId))
            jsonArray = detach(action);
        // Example: with cached family "f1" and requested "f2", nothing is detached and success is
        // reported with null. With "f1" and "f1", the detached array is returned.
        invokeSuccessResult(jsonArray);
    }

    @Override
    public JSONArray convertJsonArray(JSONArray jsonArray, UpDevice device) {
        // For device "d1" the appended entry is {"d1":true}. If put throws a JSONException, it is
        // only printed, and an empty object is appended in its place.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(device.deviceId(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null input starts a new array, so the first call returns a one-element array.
        // Otherwise the given array is extended in place and returned.
        if (null == jsonArray)
            jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        return jsonArray;
    }
}
