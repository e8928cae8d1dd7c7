package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener;

import org.json.JSONObject;

/**
 * A scan found devices: {devices: [...]}, all found since the last clean.
 */
public interface BleDeviceListChangeListener {
    void onDeviceListChanged(JSONObject list);
}
