/*
 * Subscribes a page to device list changes and answers at once with null data. The shared listener
 * is attached to the device manager, with false as the second argument, only when subscribeEvent
 * returns true for the list key. Each new list is posted to the main thread, converted to a JSON
 * array under retDevInfo and pushed under the call's event name.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the page to changes of the device list: each new list is pushed under the call's
 * event name as {retDevInfo: [devices]}. One list listener serves all subscriptions of a page.
 */
public class SubscribeNewDeviceListChangeAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeNewDeviceListChangeAction";
    public static final String ACTION = "subscribeDeviceListChangeForDevice";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final UpDeviceCenter.Listener listener = devices -> mainHandler.post(() -> {
        JSONObject data = new JSONObject();
        try {
            data.put("retDevInfo", UpDeviceToJsonArrayAdapter.execute(devices));
        } catch (JSONException e) {
            Log.logger().warn("SubscribeNewDeviceListChangeAction list", e);
        }
        // If the conversion throws, the push still happens, with an empty object and no
        // retDevInfo.
        doChange(createChangedData(getEventName(), data));
    });

    public SubscribeNewDeviceListChangeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        // The list key is one fixed constant, so every call of this action shares the same key.
        if (subscriberManager.get().subscribeEvent(SubscribeListenerId.SUBSCRIBE_NEW_DEVICE_LIST_CHANGE, listener)) {
            UpPluginDeviceManager.getInstance().getDeviceManager().attach(listener, false);
        }
        // The answer does not carry the current list; the list reaches the page only with a
        // change.
        invokeSuccessResult(null);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
