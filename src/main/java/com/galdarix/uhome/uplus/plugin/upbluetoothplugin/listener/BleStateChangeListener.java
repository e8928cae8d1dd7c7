package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener;

import org.json.JSONObject;

/**
 * The phone's Bluetooth switched: {state: "poweredOn" | "poweredOff" | "resetting"}.
 */
public interface BleStateChangeListener {
    void onStateChanged(JSONObject state);
}
