/*
 * Called by APConnectHolder on each half-second tick off the target SSID.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public interface OnAPConnectHoldListener {
    void onAPConnectHold();
}
