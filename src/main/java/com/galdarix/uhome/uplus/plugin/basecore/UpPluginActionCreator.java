/*
 * Factory that builds an UpPluginAction for a given platform, possibly null.
 */
package com.galdarix.uhome.uplus.plugin.basecore;

/**
 * Create the UpPluginAction
 */
public interface UpPluginActionCreator {
    UpPluginAction create(PluginPlatform pluginPlatform);
}
