/*
 * Picks a DeviceCache implementation for a user from a numeric type. TYPE_PRIMARY gives
 * app.devicecache.DeviceCache, TYPE_SECONDARY gives DeviceCacheImpl, and any other value throws
 * IllegalArgumentException.
 */
package device.cache;

import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;

import app.devicecache.DeviceCacheImpl;

public class CacheFactory {

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    public static DeviceCache<DeviceEntry> create(int type, String user) {
        if (type == TYPE_PRIMARY) {
            return new app.devicecache.DeviceCache(user);
        } else if (type == TYPE_SECONDARY) {
            return new DeviceCacheImpl(user);
        }
        throw new IllegalArgumentException("Unknown type!");
    }
}
