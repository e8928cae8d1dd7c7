package com.galdarix.library.common.net;

/**
 * Told when Wi-Fi is switched on or off.
 */
public interface WifiStateObserver {
    void onWifiStateChange(WifiState state);
}
