package com.galdarix.library.common.net;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi adapter states, mirroring WifiManager's WIFI_STATE_* values.
 */
public enum WifiState {
    STATE_DISABLING(WifiManager.WIFI_STATE_DISABLING),
    STATE_DISABLED(WifiManager.WIFI_STATE_DISABLED),
    STATE_ENABLING(WifiManager.WIFI_STATE_ENABLING),
    STATE_ENABLED(WifiManager.WIFI_STATE_ENABLED),
    STATE_UNKNOWN(WifiManager.WIFI_STATE_UNKNOWN);

    private final int systemState;

    WifiState(int systemState) {
        this.systemState = systemState;
    }

    /**
     * The state for a WifiManager.WIFI_STATE_* value, STATE_UNKNOWN for any other.
     */
    public static WifiState valueOfSystem(int state) {
        for (WifiState s : values()) {
            if (s.systemState == state) {
                return s;
            }
        }
        return STATE_UNKNOWN;
    }
}
