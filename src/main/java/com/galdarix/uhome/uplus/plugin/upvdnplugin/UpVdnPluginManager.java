/*
 * Keeps one process-wide manager for the VDN plugin, created lazily on the first getInstance call.
 * init sets the plugin up only once: it starts the plugin log and installs VdnProviderImpl as the
 * provider.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin;

import com.galdarix.uhome.uplus.plugin.upvdnplugin.impl.VdnProviderImpl;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.log.UpVdnPluginLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpVdnPluginManager {

    /**
     * Once this is set true it is never reset, so every init call after the first does nothing.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Stays null until init or setVdnProvider supplies a provider.
     */
    private VdnProvider vdnProvider;
    private UpVdnPluginManager() {
    }

    /**
     * The JVM loads this holder on the first getInstance call, so the instance is built once,
     * lazily, with no explicit lock.
     */
    private static final class Singleton {
        private static final UpVdnPluginManager instance = new UpVdnPluginManager();
    }

    public static UpVdnPluginManager getInstance() {
        return Singleton.instance;
    }

    public VdnProvider getVdnProvider() {
        return vdnProvider;
    }

    public void setVdnProvider(VdnProvider vdnProvider) {
        this.vdnProvider = vdnProvider;
    }

    public synchronized void init() {
        if (isInit.compareAndSet(false, true)) {
            UpVdnPluginLog.initialize();
            // Replaces any provider that setVdnProvider stored before init ran.
            setVdnProvider(new VdnProviderImpl());
        }
    }

}
