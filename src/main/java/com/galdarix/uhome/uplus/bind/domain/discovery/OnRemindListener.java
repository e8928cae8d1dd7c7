/*
 * Callback that opens the reminder page for one discovered device.
 */
package com.galdarix.uhome.uplus.bind.domain.discovery;

import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo;

public interface OnRemindListener {

    /**
     * open Remind Page
     */
    void onOpenRemindPage(DiscoveryInfo discoveryInfo);
}
