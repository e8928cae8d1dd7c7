/*
 * Resets BLE state held by BluetoothStatusManager and always answers success. There is no argument
 * check and no adapter presence or enabled check, so it runs even with Bluetooth off.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class CleanBleAction extends BluetoothBaseAction {
    public static final String ACTION = "cleanAction";

    public CleanBleAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackId, JSONObject arguments, Activity cordovaInterface) {
        super.execute(callbackId, arguments, cordovaInterface);
        // The success result is sent only after clean returns.
        BluetoothStatusManager.getInstance().clean();
        JSONObject result = createSuccessResult(null);
        onResult(result);
    }

}
