package com.galdarix.uhome.uplus.plugin.basecore;

/**
 * A plugin manager initialised by PluginActionManager.initialize.
 */
public interface ManagerInitInterface {
    void init();
}
