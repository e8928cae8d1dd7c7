package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A device list for the pages (see UpDeviceToNebulaAdapter); no list gives an empty array.
 */
public class UpDeviceToJsonArrayAdapter {

    public static JSONArray execute(List<UpDevice> devices) throws JSONException {
        JSONArray array = new JSONArray();
        if (devices != null) {
            for (UpDevice device : devices) {
                if (device != null) {
                    array.put(UpDeviceToNebulaAdapter.execute(device));
                }
            }
        }
        return array;
    }
}
