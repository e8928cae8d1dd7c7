/*
 * Keeps one shared UpStorage for the storage plugin's actions and starts the plugin logger once. A
 * lazily created holder-class singleton hands out the storage. The storage can be injected through
 * setStorage; if it is still null when getStorage is called, it is fetched from UpStorageInjection
 * and kept.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin;

import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpPluginStorageManager {

    private UpStorage upStorage;
    private AtomicBoolean hasInit = new AtomicBoolean(false);

    private UpPluginStorageManager() {
    }

    public static UpPluginStorageManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final UpPluginStorageManager INSTANCE = new UpPluginStorageManager();
    }

    public void setStorage(UpStorage upStorage) {
        this.upStorage = upStorage;
    }

    public UpStorage getStorage() {
        if (upStorage == null) {
            upStorage = UpStorageInjection.INSTANCE.getStorage();
        }
        return upStorage;
    }

    public void init() {
        // getAndSet flips the flag and returns its old value in one step, so only the first init
        // call reaches initLog, and repeated calls return at once.
        if (hasInit.getAndSet(true)) {
            return;
        }
        UpStoragePluginLogger.initLog();
    }
}
