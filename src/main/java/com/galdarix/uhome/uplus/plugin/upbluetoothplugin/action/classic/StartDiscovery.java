/*
 * Starts a classic discovery once the adapter check passes, passing the start to withPermission
 * with PERMISSION_SCAN. The answer only tells whether the start was accepted; each found device
 * goes to the listeners registered with BluetoothClassicManager.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Starts a classic discovery; the devices found reach the discovery listeners.
 */
public class StartDiscovery extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicStartSearchingDevice";

    public StartDiscovery(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        if (!checkAdapter()) {
            return;
        }
        // startDiscovery answers 220007 when the adapter refuses the start request.
        withPermission(activity, PERMISSION_SCAN,
                () -> BluetoothClassicManager.getInstance().startDiscovery(getCallback()));
    }
}
