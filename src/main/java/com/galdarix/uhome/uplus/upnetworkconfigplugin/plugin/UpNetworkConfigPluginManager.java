/*
 * Holds one process-wide manager that sets up the wifi SDK and the provider that every
 * network-config action calls into. init flips an atomic flag before doing any work, so only the
 * first caller runs the SDK init and installs the provider, and any later call returns at once
 * without touching either.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpNetworkConfigPluginManager {

    /**
     * Stays null until init or the setter assigns it; actions read it through
     * getNetworkConfigProvider.
     */
    private NetworkConfigProvider networkConfigProvider;

    private AtomicBoolean isInit = new AtomicBoolean(false);

    private UpNetworkConfigPluginManager() {
    }

    public NetworkConfigProvider getNetworkConfigProvider() {
        return networkConfigProvider;
    }

    public void setNetworkConfigProvider(NetworkConfigProvider networkConfigProvider) {
        this.networkConfigProvider = networkConfigProvider;
    }

    public static UpNetworkConfigPluginManager getInstance() {
        return UpNetworkConfigPluginManager.Singleton.instance;
    }

    public void init() {
        //已经初始化，直接返回
        if (isInit.compareAndSet(false, true)) {
            //Sdk初始化
            UpWifiPluginManager.getInstance().init();
            //实现类
            setNetworkConfigProvider(new NetworkConfigProviderImpl());
        }
    }

    //Java内部类实现单例，懒加载
    private static final class Singleton {
        private static final UpNetworkConfigPluginManager instance = new UpNetworkConfigPluginManager();
    }
}
