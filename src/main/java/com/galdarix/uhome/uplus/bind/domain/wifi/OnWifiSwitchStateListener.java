/*
 * WifiConnectReceiver calls this on every network-state broadcast it receives.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public interface OnWifiSwitchStateListener {
    void onWifiStatusChanged();
}
