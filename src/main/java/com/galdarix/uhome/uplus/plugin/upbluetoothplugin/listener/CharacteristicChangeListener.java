package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener;

import org.json.JSONObject;

/**
 * A notified characteristic changed: {peripheralUUID, serviceUUID, characteristicUUID, value}.
 */
public interface CharacteristicChangeListener {
    void onValueChanged(JSONObject value);
}
