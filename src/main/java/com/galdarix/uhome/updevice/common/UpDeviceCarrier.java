/*
 * Groups items in lists under string keys behind one lock, so put, get and clear never interleave.
 */
package com.galdarix.uhome.updevice.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按键分组保存对象（如父设备下的子设备）。get 返回副本，没有时为空列表。
 */
public class UpDeviceCarrier<T> {

    private final Map<String, List<T>> map = new HashMap<>();

    public synchronized void put(String key, T item) {
        // Null keys or items are dropped silently; the same item put twice appears twice in its
        // group.
        if (key == null || item == null) {
            return;
        }
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(item);
    }

    public synchronized List<T> get(String key) {
        List<T> list = map.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void clear(String key) {
        // Removes the whole group, so a later get for the key returns an empty list.
        map.remove(key);
    }
}
