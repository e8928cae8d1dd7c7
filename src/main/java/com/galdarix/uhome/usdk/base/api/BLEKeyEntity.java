/*
 * Keeps a process-wide cache of Bluetooth key records keyed by bleDevId, each holding a device id,
 * a temporary id and a MAC. refresh is the write path: it creates and caches a record the first
 * time an id is seen and later merges only non-empty values into it. getBLEKeyEntity and getByMac
 * read the cache and remove drops an entry. Records built directly with of are not cached, and an
 * empty bleDevId never becomes a key.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BLEKeyEntity {
    /**
     * Static and shared across the process; a ConcurrentHashMap lets the unsynchronized lookups
     * run alongside the synchronized refresh and remove.
     */
    private static final Map<String, BLEKeyEntity> bleDevIdKeyCaches = new ConcurrentHashMap<>();

    public static BLEKeyEntity getBLEKeyEntity(String bleDevId) {
        if(TextUtils.isEmpty(bleDevId)) {
            return null;
        } else {
            return bleDevIdKeyCaches.get(bleDevId);
        }
    }

    public static BLEKeyEntity getByMac(String mac) {
        // Linear scan that returns the first cached entry whose MAC matches; if two entries share
        // a MAC, the map's iteration order decides which is returned.
        for(BLEKeyEntity entity : bleDevIdKeyCaches.values()) {
            if(StringUtil.equals(entity.getMac(), mac)) {
                return entity;
            }
        }
        return null;
    }

    public static synchronized BLEKeyEntity refresh(String bleDevId, String deviceId, String deviceTmpId, String mac) {
        BLEKeyEntity keyEntity = getBLEKeyEntity(bleDevId);
        if(keyEntity == null) {
            keyEntity = BLEKeyEntity.of(bleDevId, deviceId, deviceTmpId, mac);
            // With an empty bleDevId the new record is still returned but not stored, so a later
            // lookup by that id finds nothing.
            if (!TextUtils.isEmpty(bleDevId)) {
                bleDevIdKeyCaches.put(bleDevId, keyEntity);
            } else {
                uSDKLogger.d("bleDevId is null");
            }
        } else {
            // Merge rule: a null or empty argument keeps the stored value, so refresh(id, null,
            // null, newMac) changes only the MAC.
            if(!TextUtils.isEmpty(deviceId)) {
                keyEntity.deviceId = deviceId;
            }
            if(!TextUtils.isEmpty(deviceTmpId)) {
                keyEntity.deviceTmpId = deviceTmpId;
            }
            if(!TextUtils.isEmpty(mac)) {
                keyEntity.mac = mac;
            }
        }
        return keyEntity;
    }

    public static synchronized void remove(String bleDevId) {
        if (TextUtils.isEmpty(bleDevId))
            return;
        bleDevIdKeyCaches.remove(bleDevId);
    }

    public static BLEKeyEntity of(String bleDevId, String deviceId, String deviceTmpId, String mac) {
        BLEKeyEntity entity = new BLEKeyEntity();
        entity.bleDevId = bleDevId;
        entity.deviceId = deviceId;
        entity.deviceTmpId = deviceTmpId;
        entity.mac = mac;
        return entity;
    }

    private BLEKeyEntity() {}

    private String bleDevId;
    private String deviceId;
    private String deviceTmpId;
    private String mac;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "{"
            + "bleDevId='" + bleDevId + '\''
            + ", deviceId='" + deviceId + '\''
            + ", deviceTmpId='" + deviceTmpId + '\''
            + ", mac='" + mac + '\''
            + '}';
    }
}
