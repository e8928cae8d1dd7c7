package com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter;

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The device a page passes back (the form DiscoverDevInfoAdapter gives it); null for no object.
 */
public class JsonObjectToDiscoverDevInfoAdapter {

    public static DiscoverDevInfo execute(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new Gson().fromJson(jsonObject.toString(), DiscoverDevInfo.class);
    }
}
