/*
 * Answers the page's request for the phone's bonded classic devices: once the adapter check
 * passes, BluetoothClassicManager builds the device array and sends it to this action's callback.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Answers the phone's paired devices: [{name, mac, bondState, uuids}].
 */
public class GetBondedDevices extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicGetPairedDevices";

    public GetBondedDevices(PluginPlatform platform) {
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
        // The manager call is not run directly but handed to withPermission with
        // PERMISSION_CONNECT; getCallback supplies the callback that receives the array.
        withPermission(activity, PERMISSION_CONNECT,
                () -> BluetoothClassicManager.getInstance().getBondedDevices(getCallback()));
    }
}
