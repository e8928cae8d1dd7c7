/*
 * Handles "stopScanAction" by passing this action's callback to the BluetoothStatusManager
 * singleton, which sends the answer. It reads no arguments and makes no adapter check of its own.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

/**
 * "stopScanAction": stops the BLE scan scanBleAction started.
 */
public class StopScanBleAction extends BluetoothBaseAction {
    public static final String ACTION = "stopScanAction";

    public StopScanBleAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        // execute sends no result itself; the answer comes through the callback.
        BluetoothStatusManager.getInstance().stopScan(getCallback());
    }
}
