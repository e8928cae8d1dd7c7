/*
 * Turns a device list into a JSON array of page objects, each carrying its connection state,
 * through UpDeviceToNebulaAdapter.executeWithConnection.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A device list for the pages with each device's connection.
 */
public class UpDeviceToJsonArrayWithConnectionAdapter {

    public static JSONArray execute(List<UpDevice> devices) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list gives an empty array. Null entries are skipped, so [d1, null, d2] gives two
        // objects.
        if (devices != null) {
            for (UpDevice device : devices) {
                if (device != null) {
                    array.put(UpDeviceToNebulaAdapter.executeWithConnection(device));
                }
            }
        }
        return array;
    }
}
