package app.filter;

import com.galdarix.uhome.usdk.base.api.DeviceInfo;

/**
 * Remembers the devices whose update has been passed on, so the same device is not reported
 * again until it is removed.
 */
public interface DeviceFilter2 {

    void add(DeviceInfo deviceInfo);

    void remove(DeviceInfo deviceInfo);

    boolean isFiltered(DeviceInfo deviceInfo);

    void clear();
}
