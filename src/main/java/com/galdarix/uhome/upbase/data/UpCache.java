/*
 * Key-value store of strings, booleans and longs; each getter returns its default when the key is
 * absent.
 */
package com.galdarix.uhome.upbase.data;

/**
 * 键值缓存。
 */
public interface UpCache {
    String getString(String key, String defValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);

    long getLong(String key, long defValue);

    void putLong(String key, long value);

    void remove(String key);
}
