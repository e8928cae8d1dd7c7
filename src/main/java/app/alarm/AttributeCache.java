/*
 * Caches the latest alarm list, keyed by alarm name, under a sequence number that the base class
 * stores as its version. update and buildAttributeMap drop stale batches. Otherwise
 * fillAttributeMap replaces the whole cache and returns the new entries. getAll hands out a copy,
 * and reset clears both the version state and the map.
 */
package app.alarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeCache extends AbstractShadow<DeviceAlarm> {

    /**
     * Written only by fillAttributeMap, which clears it before refilling. It is concurrent, so
     * getAll can copy it while a refill runs on another thread.
     */
    public final Map<String, DeviceAlarm> attributes = new ConcurrentHashMap<>();


    @Override
    public Map<String, DeviceAlarm> update(List<DeviceAlarm> alerts, int seq, String eventFrom) {
        // eventFrom is not consulted; staleness is decided by seq alone.
        return buildAttributeMap(alerts, seq);
    }

    @Override
    public Map<String, DeviceAlarm> getAll() {
        // Returns a snapshot, so callers can modify the result without touching the cache.
        return new HashMap<>(attributes);
    }

    @Override
    public boolean hasAttributes() {
        return !attributes.isEmpty();
    }

    @Override
    public void reset() {
        super.reset();
        attributes.clear();
    }

    public final Map<String, DeviceAlarm> buildAttributeMap(List<DeviceAlarm> alerts, int seq) {
        // Returns null both for an empty batch and for a stale one, so a null result means nothing
        // was cached.
        if ((alerts == null) || alerts.isEmpty()) return null;

        int older = getVersion();

        HashMap<String, DeviceAlarm> out = new HashMap<>();

        // 序号不小于 20 且落后当前版本不足 20 时视为旧数据，忽略。
        if (seq >= 20) {
            int offset = older - seq;
            // With version 100: seq 90 gives offset 10 and is dropped, and seq 100 gives offset 0
            // and is dropped as a repeat. Seq 101 gives offset -1 and seq 70 gives offset 30, so
            // both are accepted. Any seq below 20 is always accepted.
            if (offset >= 0 && offset < 20) {
                return null;
            }
        }
        fillAttributeMap(seq, alerts, out);
        return out;
    }

    public final void fillAttributeMap(int seq, List<DeviceAlarm> alerts, Map<String, DeviceAlarm> out) {
        setVersion(seq);
        attributes.clear();
        for (DeviceAlarm entry : alerts) {
            String key = entry.getName();
            // Entries with the same name collapse, so the later one in the list wins. A null name
            // makes the concurrent map throw.
            attributes.put(key, entry);
            out.put(key, entry);
        }
    }
}
