package com.galdarix.library.common.util;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map whose entries expire a fixed time after they were put. Expired entries are
 * dropped lazily, whenever the map is read or written; no timer thread is used.
 */
public class AutoExpirationMapSimple<K, V> extends AbstractMap<K, V> {

    private final long expireMs;
    private final ConcurrentHashMap<K, Stamped<V>> map = new ConcurrentHashMap<>();

    private static final class Stamped<V> {
        final V value;
        final long deadline;

        Stamped(V value, long deadline) {
            this.value = value;
            this.deadline = deadline;
        }
    }

    /**
     * @param expireMs life time of each entry in milliseconds
     */
    public AutoExpirationMapSimple(long expireMs) {
        this.expireMs = expireMs;
    }

    private void purge() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<K, Stamped<V>>> it = map.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().deadline <= now) {
                it.remove();
            }
        }
    }

    @Override
    public V put(K key, V value) {
        purge();
        Stamped<V> old = map.put(key, new Stamped<>(value, System.currentTimeMillis() + expireMs));
        return old == null ? null : old.value;
    }

    @Override
    public V get(Object key) {
        purge();
        Stamped<V> s = map.get(key);
        return s == null ? null : s.value;
    }

    @Override
    public boolean containsKey(Object key) {
        purge();
        return map.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        Stamped<V> s = map.remove(key);
        purge();
        return s == null ? null : s.value;
    }

    @Override
    public int size() {
        purge();
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }

    /**
     * A snapshot of the live entries.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        purge();
        Set<Entry<K, V>> out = new HashSet<>();
        for (Map.Entry<K, Stamped<V>> e : map.entrySet()) {
            out.add(new SimpleImmutableEntry<>(e.getKey(), e.getValue().value));
        }
        return out;
    }
}
