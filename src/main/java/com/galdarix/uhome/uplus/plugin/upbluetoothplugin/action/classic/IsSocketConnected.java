/*
 * Answers whether BluetoothClassicManager holds a connected RFCOMM socket for one address; it
 * checks the address first, then the adapter, and builds the answer synchronously.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers whether the socket to the device at "mac" is connected, as {"isConnected": true|false}.
 */
public class IsSocketConnected extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicIsConnected";

    public IsSocketConnected(PluginPlatform platform) {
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
        // checkBluetoothAddress accepts only the upper-case colon form, such as 00:11:22:AA:BB:CC;
        // an absent or malformed address ends in the parameter failure before the adapter is
        // checked.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (!checkAdapter()) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // False both when no socket was ever stored for the address and when the stored socket
            // is no longer connected.
            data.put("isConnected", BluetoothClassicManager.getInstance().isConnected(mac));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onResult(createSuccessResult(data));
    }
}
