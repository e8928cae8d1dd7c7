/*
 * Keeps the one UpResourceManager that the plugin's actions use. The manager is created lazily
 * through UpResourceInjection unless one was set beforehand. init runs the plugin's log setup once
 * per process.
 */
package com.galdarix.uhome.uplus.upresourceplugin;

import com.galdarix.uhome.uplus.plugin.basecore.ManagerInitInterface;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpPluginResourceManager implements ManagerInitInterface {

    /**
     * Stays null until setResourceManager runs or getResourceManager is first read. A value set
     * before that first read means UpResourceInjection.provideManager is not called.
     */
    private UpResourceManager resourceManager;

    private AtomicBoolean hasInit = new AtomicBoolean(false);

    private UpPluginResourceManager() {
    }

    public static UpPluginResourceManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final UpPluginResourceManager INSTANCE = new UpPluginResourceManager();
    }

    public void setResourceManager(UpResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public UpResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = UpResourceInjection.provideManager();
        }
        return resourceManager;
    }

    @Override
    public void init() {
        // getAndSet returns the previous flag and sets it at the same time. Only the first init
        // call reaches the log setup, and every later call returns at once.
        if (hasInit.getAndSet(true)) {
            return;
        }
        UpPluginResourceLog.initialize();
    }
}
