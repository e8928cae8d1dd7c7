/*
 * WifiConnectReceiver calls this on a change from connected to not connected.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public interface OnDisconnectListener {
    void onWifiDisconnect();
}
