package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi network as the page reads it: name, mac, security and frequency (enum names).
 */
public class WiFiInfoToJSONObjectAdapter {

    public static JSONObject execute(WiFiInfo wiFiInfo) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", wiFiInfo.getName());
        object.put("mac", wiFiInfo.getMac());
        object.put("security", wiFiInfo.getSecurity() == null ? null : wiFiInfo.getSecurity().name());
        object.put("frequency", wiFiInfo.getFrequency() == null ? null : wiFiInfo.getFrequency().name());
        return object;
    }
}
