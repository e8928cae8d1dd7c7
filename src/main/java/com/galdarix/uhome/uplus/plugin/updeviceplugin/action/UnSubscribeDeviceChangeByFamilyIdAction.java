/*
 * Undoes family subscriptions made by SubscribeDeviceChangeByFamilyIdAction on the same platform.
 * It fetches that action from UpPluginDeviceManager and decrements its subscription count. When
 * the count reaches zero, it detaches every cached device, builds a per-device result array and
 * calls releaseCache. Flutter requests must name the cached family id and an event name, while
 * other platforms decrement without checking the family.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnSubscribeDeviceChangeByFamilyIdAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action"
            + ".UnSubscribeDeviceChangeByFamilyIdAction";
    public static final String ACTION = "batchUnsubscribeDeviceChangeForDevice";
    private boolean isFlutterPlatform;

    public UnSubscribeDeviceChangeByFamilyIdAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);

        isFlutterPlatform = pluginPlatform == PluginPlatform.Flutter;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Creates the array when given null, so the first device allocates it. Flutter entries map
     * deviceId to true, and other platforms get a flat object with a fixed success code.
     */
    public JSONArray convertJsonArray(JSONArray immediateResult, UpDevice device) {
        JSONObject immediateItem = new JSONObject();
        try {
            if (isFlutterPlatform) {
                immediateItem.put(device.deviceId(), true);
            } else {
                immediateItem.put("deviceId", device.deviceId());
                immediateItem.put("configState", device.configState());
                immediateItem.put("retCode", "000000");
                immediateItem.put("retInfo", "操作成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (immediateResult == null) {
            immediateResult = new JSONArray();
        }
        immediateResult.put(immediateItem);
        return immediateResult;
    }


    /**
     * Example: a count going from 2 to 1 returns null and detaches nothing, while going from 1 to
     * 0 detaches all cached devices. The result is null if the count stays non-zero or no devices
     * were cached.
     */
    protected JSONArray detach(SubscribeDeviceChangeByFamilyIdAction action) {
        JSONArray immediateResult = null;
        int count = action.decrementAndGet();
        if (count == 0) {
            Map<String, UpDevice> cacheAttachDevice = action.getCacheAttachDevice();
            if (cacheAttachDevice != null && !cacheAttachDevice.isEmpty()) {
                for (UpDevice device : cacheAttachDevice.values()) {
                    if (device != null) {
                        device.detach(action);
                        immediateResult = convertJsonArray(immediateResult, device);
                        Log.logger().debug("action ={}  UpDevice设备解除订阅成功 deviceId={}", getAction
                                (), device.deviceId());
                    }
                }
            }
            // Runs after the loop because releaseCache clears the map iterated above.
            action.releaseCache();
        }

        return immediateResult;
    }


    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        if (isFlutterPlatform) {
            executeFlutter(args);
        } else {
            executeNebula(args);
        }
    }

    private void executeFlutter(JSONObject args) {
        String familyId = JsonUtil.optString(args, "familyId");
        String eventName = parseAndSetEventName(args);
        Log.logger().info("action = {} familyId = {} eventName = {}", getAction(), familyId,
                eventName);
        // TextUtils.isEmpty rejects only null or empty strings, so whitespace-only values pass
        // here.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(eventName)) {
            invokeArgumentFailureResult(args);
        } else {
            SubscribeDeviceChangeByFamilyIdAction action =
                    UpPluginDeviceManager.getInstance().getSubscribe(getPluginPlatform());

            // With no subscribe action registered there is nothing to undo, so it reports success
            // with null.
            if (action == null) {
                invokeSuccessResult(null);
                return;
            }

            JSONArray immediateResult = null;
            // A request for a family other than the cached one succeeds with null and leaves the
            // count unchanged.
            if (action.getCacheFamilyId() != null &&
                    UpBaseHelper.equals(action.getCacheFamilyId(), familyId)) {
                immediateResult = detach(action);
            }
            invokeSuccessResult(immediateResult);
        }
    }

    private void executeNebula(JSONObject args) {
        String familyId = JsonUtil.optString(args, "familyId");
        Log.logger()
                .debug("UnSubscribeDeviceChangeByFamilyIdAction familyId = {}",
                        familyId);

        SubscribeDeviceChangeByFamilyIdAction action =
                UpPluginDeviceManager.getInstance().getSubscribe(getPluginPlatform());

        if (action == null) {
            invokeSuccessResult(null);
            return;
        }

        // On this path the family id is only logged; every call decrements the count.
        JSONArray immediateResult = detach(action);

        invokeSuccessResult(immediateResult);
    }
}
