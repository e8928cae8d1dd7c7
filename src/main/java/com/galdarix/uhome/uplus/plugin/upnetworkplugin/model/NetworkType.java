package com.galdarix.uhome.uplus.plugin.upnetworkplugin.model;

/**
 * The kind of network the phone is connected to; NETWORK_NO when it has none.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_CELL,
    NETWORK_ETHERNET,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
