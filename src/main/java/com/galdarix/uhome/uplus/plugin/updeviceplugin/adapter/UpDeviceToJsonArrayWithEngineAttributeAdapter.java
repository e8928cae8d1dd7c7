/*
 * Builds the same per-device objects as the connection adapter, then adds each device's
 * logic-engine attributes as an array of small objects. A null list gives an empty array, and null
 * devices are skipped.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.logic.model.Attribute;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device list with connections and each device's logic-engine attributes ("engineAttributes":
 * name, value, writable, visible).
 */
public class UpDeviceToJsonArrayWithEngineAttributeAdapter {

    public static JSONArray execute(List<UpDevice> devices) throws JSONException {
        JSONArray array = new JSONArray();
        if (devices == null) {
            // An early return gives [] when there is no list.
            return array;
        }
        for (UpDevice device : devices) {
            if (device == null) {
                continue;
            }
            // The base object already holds the info, attributes, cautions and connection;
            // engineAttributes is added on top of it.
            JSONObject json = UpDeviceToNebulaAdapter.executeWithConnection(device);
            JSONArray engineAttributes = new JSONArray();
            List<Attribute> attributes = device.getEngineAttributeList();
            // A device with no attribute list still gets an empty engineAttributes array, so the
            // key is present for every device.
            if (attributes != null) {
                for (Attribute attribute : attributes) {
                    JSONObject item = new JSONObject();
                    item.put("name", attribute.getName());
                    // If getValue returns null, put removes the key, and that item has only name,
                    // writable and visible.
                    item.put("value", attribute.getValue());
                    item.put("writable", attribute.isWritable());
                    item.put("visible", attribute.isVisible());
                    engineAttributes.put(item);
                }
            }
            json.put("engineAttributes", engineAttributes);
            array.put(json);
        }
        return array;
    }
}
