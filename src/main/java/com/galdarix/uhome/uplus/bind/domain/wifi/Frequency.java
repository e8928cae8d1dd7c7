/*
 * Wi-Fi band of a scan result; APScanner discards G50 entries.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public enum Frequency {
    NONE,
    G24,
    G50
}
