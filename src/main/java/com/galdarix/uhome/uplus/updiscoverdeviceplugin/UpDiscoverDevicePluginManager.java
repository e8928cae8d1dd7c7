/*
 * Keeps one shared manager that owns the discovery manager and the device provider used by the
 * discover-plugin actions. The instance is built lazily on the first getInstance call, taking
 * DiscoverManager.getInstance() in its constructor. init() must run before
 * getDiscoverDeviceProvider returns anything but null. It sets up logging, initializes the current
 * discovery manager with AppClient.SEASIA, then installs a DiscoverDeviceProviderImpl.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin;

import com.galdarix.uhome.uplus.updiscoverdevice.AppClient;
import com.galdarix.uhome.uplus.updiscoverdevice.DiscoverManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.impl.DiscoverDeviceProviderImpl;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.log.UpDiscoverDevicePluginLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpDiscoverDevicePluginManager {


    private DiscoverManager discoverManager;
    private DiscoverDeviceProvider discoverDeviceProvider;

    // ensures init() runs only once
    private AtomicBoolean isInit = new AtomicBoolean(false);

    //单例
    private UpDiscoverDevicePluginManager() {
        discoverManager = DiscoverManager.getInstance();
    }

    /**
     * The holder class is loaded only when getInstance first reads it, and JVM class
     * initialization creates exactly one instance across threads.
     */
    private static final class Singleton {
        private static final UpDiscoverDevicePluginManager instance = new UpDiscoverDevicePluginManager();
    }

    public void setDiscoverManager(DiscoverManager discoverManager) {
        this.discoverManager = discoverManager;
    }

    public DiscoverManager getDiscoverManager() {
        return discoverManager;
    }

    public DiscoverDeviceProvider getDiscoverDeviceProvider() {
        return discoverDeviceProvider;
    }

    public void setDiscoverDeviceProvider(DiscoverDeviceProvider discoverDeviceProvider) {
        this.discoverDeviceProvider = discoverDeviceProvider;
    }

    public static UpDiscoverDevicePluginManager getInstance() {
        return UpDiscoverDevicePluginManager.Singleton.instance;
    }

    /**
     * Repeated calls do nothing, and any provider set before the first call is replaced. A manager
     * set through setDiscoverManager beforehand is the one that gets initialized.
     */
    public synchronized void init() {
        if (isInit.compareAndSet(false, true)) {
            UpDiscoverDevicePluginLog.initialize();
            discoverManager.initialize(AppClient.SEASIA);
            setDiscoverDeviceProvider(new DiscoverDeviceProviderImpl());
        }

    }


}
