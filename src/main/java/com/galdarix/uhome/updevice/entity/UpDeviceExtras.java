/*
 * Holds arbitrary extra values under string keys, one at a time or as a whole map.
 */
package com.galdarix.uhome.updevice.entity;

import java.util.Map;

/**
 * 以字符串为键的附加数据。
 */
public interface UpDeviceExtras {

    int getExtrasCount();

    Object getExtra(String key);

    void putExtra(String key, Object value);

    Map<String, Object> getExtras();

    void putExtras(Map<String, Object> map);
}
