/*
 * Subscribes this action to its event through subscriberManager, and registers it with
 * BluetoothClassicManager only when that subscription succeeds. Devices found later reach
 * onDeviceFound and are pushed as changed events. release removes the registration.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BluetoothDiscoveryListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Subscribes the caller to classic discovery and pushes each device found as a changed event
 * under this action's event name.
 */
public class AddDiscoveryListener extends BluetoothClassicBaseAction implements BluetoothDiscoveryListener {
    public static final String ACTION = "classicAddDeviceSearchListener";

    public AddDiscoveryListener(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String event = getEventName();
        // Without an event name or a subscriber manager, the action gives a parameter failure.
        if (!TextUtils.isEmpty(event) && null != subscriberManager.get()) {
            // When subscribeEvent returns false, no discovery listener is added, yet the caller
            // still gets success below.
            if (subscriberManager.get().subscribeEvent(event, this)) {
                BluetoothClassicManager.getInstance().addDiscoveryListener(this);
            }
            // Success is answered at once; devices arrive later and one at a time.
            onResult(createSuccessResult(null));
            return;
        }
        invokeParameterFailureResult(jsonObject);
    }

    @Override
    public void onDeviceFound(JSONObject device) {
        // Each device's JSON is wrapped under the same event name the subscription used.
        onChanged(createChangedData(getEventName(), device));
    }

    @Override
    public void release() {
        super.release();
        // Unregistering after the base release stops further device events to this action.
        BluetoothClassicManager.getInstance().removeDiscoveryListener(this);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
