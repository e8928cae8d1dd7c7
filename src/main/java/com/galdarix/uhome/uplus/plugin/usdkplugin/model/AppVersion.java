package com.galdarix.uhome.uplus.plugin.usdkplugin.model;

/**
 * The app edition the plugin is started for.
 */
public enum AppVersion {
    OUT_SEA_VERSION,
    CHINA_LITE_VERSION
}
