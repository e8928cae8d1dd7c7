/*
 * A process-wide singleton, created lazily by the holder class, that holds the bind config
 * provider. init sets up BindConfigManager and installs the default provider once, whether it is
 * called many times or from several threads. Until then getBindConfigProvider returns null. A
 * provider set before init is overwritten when init runs.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin;

import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the bind config plugin's actions reach: the provider of the binds.
 */
public class UpBindConfigPluginManager {

    private BindConfigProvider bindConfigProvider;
    // ensures init() runs only once
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    private UpBindConfigPluginManager() {
    }

    private static final class Singleton {
        private static final UpBindConfigPluginManager instance = new UpBindConfigPluginManager();
    }

    public static UpBindConfigPluginManager getInstance() {
        return Singleton.instance;
    }

    public void init() {
        if (isInit.compareAndSet(false, true)) {
            BindConfigManager.getInstance().init();
            bindConfigProvider = new BindConfigProviderImpl();
        }
    }

    public BindConfigProvider getBindConfigProvider() {
        return bindConfigProvider;
    }

    public void setBindConfigProvider(BindConfigProvider bindConfigProvider) {
        this.bindConfigProvider = bindConfigProvider;
    }
}
