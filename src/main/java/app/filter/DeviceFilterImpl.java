/*
 * Implements the filter as a thread-safe set of device id strings, so every check depends only on
 * getDevId().
 */
package app.filter;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.base.api.DeviceInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the device ids that were added. A device without an id is never filtered.
 */
public class DeviceFilterImpl implements DeviceFilter2 {

    /**
     * A concurrent key set lets threads add, remove and check at once, and adding the same id
     * twice keeps only one entry.
     */
    public final Set<String> deviceIds = ConcurrentHashMap.newKeySet();

    @Override
    public void add(DeviceInfo deviceInfo) {
        // Null devices and empty ids are skipped, so such devices can never end up filtered.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDevId())) {
            deviceIds.add(deviceInfo.getDevId());
        }
    }

    @Override
    public void remove(DeviceInfo deviceInfo) {
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDevId())) {
            deviceIds.remove(deviceInfo.getDevId());
        }
    }

    @Override
    public boolean isFiltered(DeviceInfo deviceInfo) {
        // Short-circuits so a null device or empty id returns false without touching the set.
        return deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDevId())
                && deviceIds.contains(deviceInfo.getDevId());
    }

    @Override
    public void clear() {
        deviceIds.clear();
    }
}
