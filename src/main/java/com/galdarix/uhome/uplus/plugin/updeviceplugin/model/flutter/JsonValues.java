/*
 * Recursively converts nested maps and collections into JSONObject and JSONArray. Numbers,
 * booleans and strings are kept, and anything else becomes its text.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps and collections of the models as org.json values (null as JSONObject.NULL).
 */
final class JsonValues {
    private JsonValues() {
    }

    /**
     * A value org.json refuses (a NaN or infinite number) becomes its text.
     */
    static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, so a null key becomes "null" and keys
                // with the same text overwrite each other. Each value is converted before it is
                // put.
                put(object, String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Items keep the collection's iteration order.
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // Any other object, such as an enum, becomes its toString text.
        return String.valueOf(value);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            try {
                // The retry stores text. The key is non-null and a String value passes org.json's
                // number check, which is why a second failure is treated as impossible.
                object.put(key, String.valueOf(value));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }
}
