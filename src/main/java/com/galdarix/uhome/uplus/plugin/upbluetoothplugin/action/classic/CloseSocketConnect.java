/*
 * Checks the "mac" argument and asks BluetoothClassicManager to close that device's socket, with
 * the callback carrying the answer. It makes no adapter check and asks for no permission.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Closes the socket to the device at "mac"; a device without one succeeds too.
 */
public class CloseSocketConnect extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicCloseConnection";

    public CloseSocketConnect(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String mac = JsonUtil.optString(jsonObject, "mac");
        // The address must be upper case and colon-separated, as in "00:11:22:AA:BB:CC"; lower
        // case or a missing value gives a parameter failure.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        // The manager answers through the callback.
        BluetoothClassicManager.getInstance().closeConnection(mac, getCallback());
    }
}
