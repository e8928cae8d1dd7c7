package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BLE scan result as the page reads it: name, mac, rssi and the raw scan record.
 */
public class BleInfoToJSONObjectAdapter {

    public static JSONObject execute(BleInfo bleInfo) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", bleInfo.getName());
        object.put("mac", bleInfo.getMac());
        object.put("rssi", bleInfo.getRssi());
        object.put("scanRecord", bleInfo.getScanRecord());
        return object;
    }
}
