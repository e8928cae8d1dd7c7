package com.galdarix.library.common.util;

/**
 * {@link AutoExpirationMap} whose entries all live for the same time and simply drop out when it
 * has passed.
 */
public class GeneralAutoExpiratonMap<K, V> extends AutoExpirationMap<K, V> {

    private final long timeout;

    /**
     * @param timeout life time of each entry in milliseconds
     */
    public GeneralAutoExpiratonMap(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public V put(K k, V v) {
        return put(k, v, timeout);
    }

    @Override
    public void onTimeout(K k, V v) {
    }
}
