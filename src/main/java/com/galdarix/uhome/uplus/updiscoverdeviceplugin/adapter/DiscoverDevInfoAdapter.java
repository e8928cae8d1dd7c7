package com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter;

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discovered device as the page reads it: its fields by name (enums by constant name).
 */
public class DiscoverDevInfoAdapter {

    public static JSONObject execute(DiscoverDevInfo discoverDevInfo) throws JSONException {
        return new JSONObject(new Gson().toJson(discoverDevInfo));
    }
}
