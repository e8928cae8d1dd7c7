package com.galdarix.uhome.uplus.logic.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备配置 JSON 的读取工具：缺少的键或类型不符时返回给定的默认值。
 */
public final class UPJSONParser {

    /**
     * 把数组中的一个对象转换为模型。
     */
    public interface UPJSONParserInterface<T> {
        T andThen(JSONObject jsonObject);
    }

    private UPJSONParser() {
    }

    /**
     * A missing key or JSON null gives null.
     */
    public static String optString(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optInt(key, defaultValue);
    }

    public static double optDouble(JSONObject jsonObject, String key, double defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optDouble(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optBoolean(key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONObject(key);
    }

    /**
     * The enum constant named by the text, or the default for a missing key or an unknown name.
     */
    public static <E extends Enum<E>> E optEnum(JSONObject jsonObject, String key, Class<E> cls, E defaultValue) {
        String text = optString(jsonObject, key);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(cls, text);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Each object of the array goes through the parser; null results and non-objects are dropped.
     * A missing key gives the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] optArray(JSONObject jsonObject, String key, UPJSONParserInterface<T> parser, T[] defaultValue) {
        List<T> list = optList(jsonObject, key, parser);
        if (list == null) {
            return defaultValue;
        }
        T[] array = (T[]) Array.newInstance(defaultValue.getClass().getComponentType(), list.size());
        return list.toArray(array);
    }

    /**
     * Like optArray, as a list; null for a missing key.
     */
    public static <T> List<T> optList(JSONObject jsonObject, String key, UPJSONParserInterface<T> parser) {
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            T item = parser.andThen(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The strings of an array (non-strings as their text); null for a missing key.
     */
    public static String[] optStringArray(JSONObject jsonObject, String key) {
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public static List<String> optStringList(JSONObject jsonObject, String key) {
        String[] array = optStringArray(jsonObject, key);
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (String item : array) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * An object whose values are string arrays, e.g. {"mode": ["1", "2"]}; empty for a missing key.
     */
    public static Map<String, String[]> optStringArrayMap(JSONObject jsonObject, String key) {
        Map<String, String[]> map = new LinkedHashMap<>();
        JSONObject object = optJSONObject(jsonObject, key);
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            map.put(name, optStringArray(object, name));
        }
        return map;
    }
}
