/*
 * Wi-Fi security kinds; APConnector picks its new-network settings by one.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public enum Security {
    NONE,
    WEP,
    WPA,
    EAP,
    ERROR,
    WPA3
}
