/*
 * Handles "classicCancelSearching". After the adapter check, it hands the cancel to
 * BluetoothClassicManager, whose callback sends the answer. Unlike connecting or pairing, it asks
 * for no permission.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Stops the classic discovery classicStartSearchingDevice started.
 */
public class CancelDiscovery extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicCancelSearching";

    public CancelDiscovery(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        // checkAdapter has already answered the failure, so no second result is sent.
        if (!checkAdapter()) {
            return;
        }
        // The result comes through the callback, not from execute.
        BluetoothClassicManager.getInstance().cancelDiscovery(getCallback());
    }
}
