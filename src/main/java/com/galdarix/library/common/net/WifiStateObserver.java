package com.galdarix.library.common.net;

/**
 * Told when Wi-Fi is switched on or off.
 */
public interface WifiStateObserver extends IConnectStatusObserver {
    @Override
    void onWifiStateChange(WifiState state);

    /**
     * Other network changes are ignored.
     */
    @Override
    default void onNetworkStateChange(ConnectStatus connectStatus) {
    }
}
