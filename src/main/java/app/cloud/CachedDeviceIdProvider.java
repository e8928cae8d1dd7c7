/*
 * Exposes the device ids held in a device cache through DeviceIdSource. Each call builds a new
 * list from the cache's current values, so later cache changes show up on the next call.
 */
package app.cloud;

import app.device.session.DeviceIdSource;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import device.cache.DeviceCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CachedDeviceIdProvider implements DeviceIdSource {

    public DeviceCache<DeviceEntry> cache;

    public CachedDeviceIdProvider(DeviceCache<DeviceEntry> cache) {
        this.cache = cache;
    }

    @Override
    public List<String> getDeviceIds() {
        List<String> ret = new ArrayList<>();
        // A missing cache gives an empty list, not null.
        if (cache == null) {
            return ret;
        }
        Collection<DeviceEntry> devices = cache.values();
        if (devices.isEmpty()) {
            return ret;
        }
        for (DeviceEntry device : devices) {
            ret.add(device.getDevId());
        }
        return ret;
    }
}
