package com.galdarix.library.common.net;

/**
 * Told about changes of the phone's network.
 */
public interface IConnectStatusObserver {

    void onNetworkStateChange(ConnectStatus connectStatus);

    /**
     * Wi-Fi switched on or off; ignored unless overridden.
     */
    default void onWifiStateChange(WifiState state) {
    }
}
