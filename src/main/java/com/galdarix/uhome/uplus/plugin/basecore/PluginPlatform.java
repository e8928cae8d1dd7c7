package com.galdarix.uhome.uplus.plugin.basecore;

/**
 * The container a plugin call comes from: Flutter pages or the H5 (Nebula) container.
 */
public enum PluginPlatform {
    Flutter,
    Nebula
}
