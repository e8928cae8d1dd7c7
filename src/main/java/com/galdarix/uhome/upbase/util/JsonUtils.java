/*
 * Helper that puts any value into an org.json JSONObject after trying to wrap it.
 */
package com.galdarix.uhome.upbase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 辅助方法。
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * 集合、Map 与数组先转为 JSON 类型再放入；其他值原样放入。
     */
    public static void put(JSONObject jsonObject, String key, Object value) throws JSONException {
        Object wrapped = JSONObject.wrap(value);
        // wrap returns null for values it cannot convert; the raw value is then put as it is.
        jsonObject.put(key, wrapped != null ? wrapped : value);
    }
}
