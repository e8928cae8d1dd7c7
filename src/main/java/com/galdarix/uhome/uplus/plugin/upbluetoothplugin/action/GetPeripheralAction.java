/*
 * Asks BluetoothStatusManager for the peripheral list and lets it answer through the action
 * callback.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class GetPeripheralAction extends BluetoothBaseAction {

    public static final String ACTION = "getPeripheralAction";

    public GetPeripheralAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackId, JSONObject arguments, Activity cordovaInterface) {
        super.execute(callbackId, arguments, cordovaInterface);
        // No argument or adapter checks run, so the call reaches the manager even when Bluetooth
        // is off or unavailable.
        BluetoothStatusManager.getInstance().getPeripheral(getCallback());
    }

}
