package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cellular network as the page reads it: its name is the generation ("4G", "common", ...).
 */
public class CellInfoToJSONObjectAdapter {

    public static JSONObject execute(CellInfo cellInfo) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", cellInfo.getName());
        object.put("mac", cellInfo.getMac());
        return object;
    }
}
