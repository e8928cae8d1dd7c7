package com.galdarix.uhome.uplus.plugin.upstorageplugin.util;

import com.galdarix.uhome.uplus.storage.node.UpTypedNode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the sub nodes read from storage into the JSON the pages read.
 */
public class ConvertUtil {
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";

    /**
     * Each node becomes {"name": full node name, "value": typed value}, in the list's order; a null
     * list gives an empty array.
     */
    public static JSONArray convertListToJsonArray(List<? extends UpTypedNode<?>> nodes) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (nodes == null) {
            return jsonArray;
        }
        for (UpTypedNode<?> node : nodes) {
            JSONObject item = new JSONObject();
            item.put(KEY_NAME, node.getName());
            item.put(KEY_VALUE, node.getTypedValue() == null ? JSONObject.NULL : node.getTypedValue());
            jsonArray.put(item);
        }
        return jsonArray;
    }
}
