/*
 * Keeps one shared manager, created on the first getInstance call through a nested holder class;
 * init does nothing.
 */
package com.galdarix.uhome.uplus.plugin.usdk;

public class USDKPluginManager {

    private USDKPluginManager() {
    }

    public static USDKPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final USDKPluginManager INSTANCE = new USDKPluginManager();
    }

    public void init() {
        //Empty implementation.
    }
}
