/*
 * Handles "classicStartPairingByMac" in three steps, each answering and stopping on failure: the
 * "mac" check, the adapter check, then the connect permission. Only after all three does it hand
 * the address to BluetoothClassicManager.createBond, whose callback carries the pairing result.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Pairs with the device at "mac"; the answer comes when the pairing ends.
 */
public class CreateBond extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicStartPairingByMac";

    public CreateBond(PluginPlatform platform) {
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
        // A lower-case or missing address gives a parameter failure before Bluetooth state is
        // looked at.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        // checkAdapter answers 220003 or 220001 itself.
        if (!checkAdapter()) {
            return;
        }
        // Pairing starts only when no runtime permission is needed or the user grants it; a
        // refusal answers 220002.
        withPermission(activity, PERMISSION_CONNECT,
                () -> BluetoothClassicManager.getInstance().createBond(mac, getCallback()));
    }
}
