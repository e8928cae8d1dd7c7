/*
 * WifiConnectReceiver reports the SSID here on a change to connected.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public interface OnConnectListener {
    void onWifiConnect(String ssid);
}
