package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import org.json.JSONObject;

/**
 * Argument readers of the H5 helper of the same name, on org.json: absent values give "", the
 * default or an empty object.
 */
public class NebulaHelper {

    public static String optString(JSONObject object, String key) {
        return optString(object, key, "");
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        try {
            String value = object.getString(key);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean optBoolean(JSONObject object, String key, boolean defaultValue) {
        try {
            return object.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONObject optJsonObject(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
