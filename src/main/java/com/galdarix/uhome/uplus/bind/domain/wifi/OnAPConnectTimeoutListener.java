/*
 * Called once when APConnectHolder's loop ends; false unless stop passed true.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public interface OnAPConnectTimeoutListener {
    void onAPConnectTimeout(boolean isConnect);
}
