/*
 * The network calls the config plugin's actions use.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnNetworkConnectChangeListener;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnScanCallback;

/**
 * What the network config plugin's actions call.
 */
public interface NetworkConfigProvider {
    void addNetworkConnectChangeListener(OnNetworkConnectChangeListener listener);

    /**
     * Results arrive through the callback, not a return value.
     */
    void startBleScan(OnScanCallback callback);
}
