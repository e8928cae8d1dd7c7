package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener;

import org.json.JSONObject;

/**
 * A classic discovery found a device: {name, mac, bondState, uuids}.
 */
public interface BluetoothDiscoveryListener {
    void onDeviceFound(JSONObject device);
}
