/*
 * Shares one UpPluginNetworkHelper through a holder-class singleton; the JVM creates it
 * thread-safely on the first getInstance call, and every caller then receives the same helper.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin;

/**
 * Holds the network helper shared by the network plugin's actions.
 */
public class UpNetworkPluginManager {
    private final UpPluginNetworkHelper upPluginNetworkHelper = new UpPluginNetworkHelper();

    private UpNetworkPluginManager() {
    }

    public static UpNetworkPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    public UpPluginNetworkHelper getUpPluginNetworkHelper() {
        return upPluginNetworkHelper;
    }

    private static class Singleton {
        private static final UpNetworkPluginManager INSTANCE = new UpNetworkPluginManager();
    }
}
