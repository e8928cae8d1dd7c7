/*
 * Stores arbitrary values under string keys and synchronizes every read and write on the backing
 * map itself. Blank keys are ignored on insert, while null values are stored. getExtras hands out
 * a snapshot copy, so callers can iterate it without holding the lock.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceExtras;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DeviceExtras implements UpDeviceExtras {

    /**
     * The map is also the lock for all access, so any new method that touches it must synchronize
     * on it too.
     */
    private final Map<String, Object> extras = new HashMap<>();


    public DeviceExtras() {
    }


    @Override
    public int getExtrasCount() {
        synchronized (extras) {
            return extras.size();
        }
    }

    @Override
    public Object getExtra(String key) {
        synchronized (extras) {
            return extras.get(key);
        }
    }

    @Override
    public void putExtra(String key, Object value) {
        if (UpDeviceHelper.isBlank(key)) {
            return;
        }
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        synchronized (extras) {
            // The copy is shallow: the map is new, but its values are shared with this object.
            return new HashMap<>(extras);
        }
    }

    @Override
    public void putExtras(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        synchronized (extras) {
            for (String key : map.keySet()) {
                if (UpDeviceHelper.isNotBlank(key)) {
                    this.extras.put(key, map.get(key));
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceExtras that = (DeviceExtras) obj;
        // The other object's snapshot is taken under its own lock before this map is locked. Two
        // threads comparing a and b in opposite order therefore never hold both locks at once.
        Map<String, Object> other = that.getExtras();
        synchronized (extras) {
            return Objects.equals(extras, other);
        }
    }

    @Override
    public int hashCode() {
        // The result is an order-independent sum of value hashes. Keys do not contribute and null
        // values add nothing, so {a=1} and {b=1} hash alike.
        int result = 0;
        Object value;
        for (Map.Entry<String, Object> item : getExtras().entrySet()) {
            value = item.getValue();
            if (null != value) {
                int hashCode;
                if (value instanceof Object[]) {
                    // 很难确定数组的hashCode, 所以在计算之前, 先将数组按顺序排列.
                    Object[] array = ((Object[]) value).clone();
                    // This reorders a copy, never the stored array. Its elements must be mutually
                    // Comparable, otherwise Arrays.sort throws ClassCastException; nulls sort first.
                    Arrays.sort(array, Comparator.nullsFirst((a, b) -> ((Comparable<Object>) a).compareTo(b)));
                    hashCode = Arrays.hashCode(array);
                } else {
                    hashCode = Objects.hashCode(value);
                }
                result += hashCode;
            }
        }
        return result;
    }

}
