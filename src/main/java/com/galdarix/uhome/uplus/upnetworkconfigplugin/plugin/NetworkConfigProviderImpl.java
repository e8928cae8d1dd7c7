/*
 * Forwards each call to the matching protocol config of the Wi-Fi plugin manager's singleton.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnNetworkConnectChangeListener;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnScanCallback;

/**
 * Hands the calls to the network config library (the Wi-Fi plugin's protocol configs).
 */
public class NetworkConfigProviderImpl implements NetworkConfigProvider {

    @Override
    public void addNetworkConnectChangeListener(OnNetworkConnectChangeListener listener) {
        // Connection changes are watched through the common protocol config.
        UpWifiPluginManager.getInstance().getCommonProtocolConfig().addNetworkConnectChangeListener(listener);
    }

    @Override
    public void startBleScan(OnScanCallback callback) {
        // BLE scanning goes through the BLE protocol config, fetched on each call.
        UpWifiPluginManager.getInstance().getBleProtocolConfig().startBleScan(callback);
    }
}
