/*
 * Holds back newly seen configurable devices for a time window before passing them to the
 * subclass's onDeviceFound. matches records when each device id was first seen, and
 * handleConfigDevice drops a device while matches returns true.
 */
package app.discovery;

import com.galdarix.library.common.logger.uSDKLogger;

import actuator.Selector;
import device.ConfigDevInfo;
import softap.parse.DeviceIdUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FilteredDeviceSearch extends BaseSearchCallback implements Selector {

    public final Map<String, ConfigDevInfo> filterCache = new ConcurrentHashMap<String, ConfigDevInfo>();

    @Override
    public boolean matches(ConfigDevInfo scanResult) {
        // Devices whose config version fails this check are never held back: returning false lets
        // handleConfigDevice forward them.
        if (!DeviceIdUtils.supportsWithoutWifi(scanResult.getConfigVer())) {
            return false;
        }
        long current = System.currentTimeMillis();
        ConfigDevInfo info = filterCache.get(scanResult.getDevId());
        // Only the first sighting is stored, so the window runs from that time; clearFilterCache
        // restarts the window for every id.
        if (info == null) {
            scanResult.setTimestamp(current);
            filterCache.put(scanResult.getDevId(), scanResult);
            info = scanResult;
        }
        // A device is held back only while the BLE searcher has no device for its id and fewer
        // than getLevel() ms have passed since its first sighting. Example: with a first sighting
        // at 1000 and getLevel() returning 3000, a scan at 3500 is dropped and a scan at 4200 is
        // forwarded.
        return BleSearcher.getInstance().findDeviceByTmpId(scanResult.getDevId()) == null &&
                current - info.getTimestamp() < getLevel();
    }

    public void clearFilterCache() {
        filterCache.clear();
    }

    @Override
    public final void handleConfigDevice(ConfigDevInfo d) {
        super.handleConfigDevice(d);
        if (matches(d)) {
            uSDKLogger.d("%s search: handle config device filter --> %s",
                    getDeviceTypeName(d), d);
            return;
        }
        onDeviceFound(d);
    }

    @Override
    public int getLevel() {
        // LIMIT seconds, in milliseconds, as it is compared against currentTimeMillis differences.
        return LIMIT * 1000;
    }

    public abstract void onDeviceFound(ConfigDevInfo d);
}
