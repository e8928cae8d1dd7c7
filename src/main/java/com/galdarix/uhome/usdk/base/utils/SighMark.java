/*
 * Process-wide registry of arbitrary values keyed by objects and held in a static
 * ConcurrentHashMap. The String variants only delegate to the Object ones.
 */
package com.galdarix.uhome.usdk.base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SighMark {

    static Map<Object, Object> map = new ConcurrentHashMap<>();

    public static void pushMarkWithString(String key, Object obj) {
        pushMarkWithObject(key, obj);
    }

    public static void pushMarkWithObject(Object key, Object obj) {
        // A null key is silently ignored, and ConcurrentHashMap rejects null values.
        if (key == null) {
            return;
        }
        map.put(key, obj);
    }

    public static <T> T getMarkWithObject(Object key, Class<T> cls) {
        Object obj = map.get(key);
        // Returns null both when nothing is stored and when the stored value is not an instance of
        // cls.
        if (obj != null && cls.isInstance(obj)) {
            return cls.cast(obj);
        }
        return null;
    }

    public static <T> T getMarkWithString(String key, Class<T> cls) {
        return getMarkWithObject(key, cls);
    }
}
