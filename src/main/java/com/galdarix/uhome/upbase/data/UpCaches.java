/*
 * Process-wide registry that creates each named cache once through a factory and keeps it in a
 * map. setFactory and getCache share one lock.
 */
package com.galdarix.uhome.upbase.data;

import com.galdarix.uhome.upbase.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称取缓存，同名返回同一个实例。未设置工厂时用 AppContext 的 Context 建立。
 */
public final class UpCaches {
    private static final UpCaches INSTANCE = new UpCaches();

    private final Map<String, UpCache> caches = new HashMap<>();
    private UpCacheDroidFactory factory;

    private UpCaches() {
    }

    public static UpCaches getInstance() {
        return INSTANCE;
    }

    public synchronized void setFactory(UpCacheDroidFactory factory) {
        this.factory = factory;
    }

    public synchronized UpCache getCache(String name) {
        UpCache cache = caches.get(name);
        if (cache == null) {
            if (factory == null) {
                // The fallback factory is built on first use, so AppContext must hold a Context
                // before the first getCache unless setFactory was called.
                factory = new UpCacheDroidFactory(AppContext.getContext());
            }
            cache = factory.create(name);
            // A factory set later affects only names that are not yet cached.
            caches.put(name, cache);
        }
        return cache;
    }
}
