package com.galdarix.uhome.uplus.bind.domain.discovery;

/**
 * Monitor device Discovery
 */
public interface OnDiscoverListener {

    /**
     * Discovery device change
     * changeType: 0 add, 1 update, 2 remove
     */
    void onDiscoverChanged(int changeType, String disId);
}
