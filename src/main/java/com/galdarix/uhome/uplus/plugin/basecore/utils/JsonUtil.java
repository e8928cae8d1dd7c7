/*
 * Helpers over org.json that build a JSONObject from a Map and read typed values, turning failures
 * into defaults. The numeric and boolean readers print the stack trace and return 0 or false when
 * the key is missing or cannot be converted. optString returns an empty string silently, also for
 * an explicit JSON null.
 */
package com.galdarix.uhome.uplus.plugin.basecore.utils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject toJsonObject(Object msg) {
        JSONObject jsonObject = new JSONObject();
        // Any input that is not a Map, including null, yields an empty object.
        if (msg instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) msg;
            Set<?> keys = map.keySet();
            if (keys == null) {
                return jsonObject;
            }

            for (Object key : keys) {
                try {
                    // Keys are cast to String, and putOpt leaves out entries whose value is null.
                    jsonObject.putOpt((String) key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    public static long optLong(JSONObject jsonObject, String key) {

        try {
            // getLong converts numeric strings and truncates doubles, so "12" and 12.9 both give
            // 12.
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float optFloat(JSONObject jsonObject, String key) {

        try {
            return (float) jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static double optDouble(JSONObject jsonObject, String key) {

        try {
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static String optString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            String tempValue = jsonObject.getString(key);
            // getString can turn a JSON null into the text "null", so the raw value is checked
            // against JSONObject.NULL and "" is returned instead.
            if (tempValue != null && !JSONObject.NULL.equals(jsonObject.get(key))) {
                value = tempValue;
            }
        } catch (Exception e) {
            //do nothing
        }
        return value;
    }

    public static boolean optBoolean(JSONObject jsonObject, String key) {

        try {
            // getBoolean also accepts the strings "true" and "false" in any letter case.
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


}
