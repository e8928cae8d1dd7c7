/*
 * Answers synchronously whether the adapter is running a classic discovery, reading the flag from
 * BluetoothClassicManager and sending it through onResult.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers whether a classic discovery runs, as {"status": true|false}.
 */
public class IsDiscovering extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicIsSearching";

    public IsDiscovering(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        // When checkAdapter reports false, the method stops here and builds no status.
        if (!checkAdapter()) {
            return;
        }
        JSONObject data = new JSONObject();
        // If the put ever threw, the answer would still be a success, carrying an empty object.
        try {
            data.put("status", BluetoothClassicManager.getInstance().isDiscovering());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onResult(createSuccessResult(data));
    }
}
